/*
 * Shows one of two static image byte arrays full screen: the front picture when frontPic is true,
 * otherwise the back picture. onCreate reads these static fields once, so they have to be set
 * before the activity is created.
 */
package cyviro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseObject;

import helper.Utils;

public class ImageViewerActivity extends Activity {

	ImageView img_ImageViewer;
	public static ParseObject rateObject;
	/**
	 * Static, so frontPic keeps its value from one launch to the next until it is changed.
	 */
	static boolean frontPic = false, isImage;
	static byte[] dataFront, dataBack;

	public Activity c;
	public Dialog d;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer_activity);

		img_ImageViewer = (ImageView) findViewById(R.id.img_ImageViewer);

		if (frontPic) {
			// A missing array still goes to the loader as null after a toast, so the view is
			// always given something to show.
			if (dataFront == null) {
				Toast.makeText(getBaseContext(),
						"Image has some problem, please try again later",
						Toast.LENGTH_LONG).show();
				Utils.loadProfileImage(ImageViewerActivity.this, null,
						img_ImageViewer);
				isImage = false;
			} else {
				Utils.loadProfileImage(ImageViewerActivity.this, dataFront,
						img_ImageViewer);
				isImage = false;
			}
		} else {
			if (dataBack == null) {
				Toast.makeText(getBaseContext(),
						"Image has some problem, please try again later",
						Toast.LENGTH_LONG).show();
				isImage = false;
				Utils.loadProfileImage(ImageViewerActivity.this, null,
						img_ImageViewer);
			} else {
				Utils.loadProfileImage(ImageViewerActivity.this, dataBack,
						img_ImageViewer);
				isImage = false;
			}
		}
	}
}
