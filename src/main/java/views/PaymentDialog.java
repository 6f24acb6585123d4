/*
 * A dialog without a title, with yes and no buttons whose clicks go to one listener.
 */
package views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyviro.R;

/**
 * Asks the responder whether the payment was received; the buttons go to the listener.
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {

	private OnDialogClickListener mDialogClick;

	public PaymentDialog(Activity a) {
		super(a);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_dialog);
		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not btnYes counts as no; only the two buttons have this listener.
		if (v.getId() == R.id.btnYes)
			mDialogClick.yesButtonPress();
		else
			mDialogClick.noButtonPress();
	}

	/** Must be set before show(). */
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		mDialogClick = listener;
	}

	public interface OnDialogClickListener {
		void yesButtonPress();

		void noButtonPress();
	}
}
