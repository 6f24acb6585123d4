/*
 * Activity that shows the bitmap held in the static bitmaped field; it is read only once in
 * onCreate, so callers must set it before starting the activity.
 */
package views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyviro.R;

public class SampleImageViewer extends Activity {

	public static Bitmap bitmaped;

	ImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample_imageview);
		imgView = (ImageView) findViewById(R.id.imgSampleImageView);
		imgView.setImageBitmap(bitmaped);
	}

}
