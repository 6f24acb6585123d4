/*
 * Dialog with a caller-given title and input hint. Submit passes the typed text to the registered
 * OnDialogClickListener, and both buttons close the dialog. setOnDialogClickListener must be
 * called before submit, since onClick calls mDialogClick without a null check.
 */
package views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyviro.R;

public class RideDialogBox extends Dialog implements
		android.view.View.OnClickListener {

	public Dialog d;
	public Button yes, no;
	public Activity c;
	public TextView txt_dia;
	public EditText editKms;
	public String title;
	public String hint;

	public RideDialogBox(Activity a, String title, String hint) {
		super(a);
		this.c = a;
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.km_dialog);
		yes = (Button) findViewById(R.id.btnSubmitStart);
		no = (Button) findViewById(R.id.btnCancelRequest);
		txt_dia = (TextView) findViewById(R.id.txt_dia);
		editKms = (EditText) findViewById(R.id.editTextKms);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		// Concatenating with "" turns a null title or hint into the text "null" instead of
		// throwing.
		txt_dia.setText("" + title);
		editKms.setHint("" + hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmitStart:
			// The text is passed on as typed, with no check, so it may be empty.
			String st = editKms.getText().toString();
			mDialogClick.editTextField(st);
			break;
		case R.id.btnCancelRequest:
			dismiss();
			break;
		default:
			break;
		}
		// Reached by both buttons, so the dialog always closes after a click, and after the
		// callback on submit.
		dismiss();
	}

	/** The callback */
	private OnDialogClickListener mDialogClick;

	/** Sets the callback that receives the entered text */
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		mDialogClick = listener;
	}

	/** Callback for the entered text */
	public interface OnDialogClickListener {
		void editTextField(String selectedFaculty);
	}

}
