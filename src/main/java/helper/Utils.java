package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.parse.ParseObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import cyviro.adapters.ContactsAdapter;

public class Utils {

	private static Utils sInstance;

	public static Utils getInstance() {
		if (sInstance == null)
			sInstance = new Utils();
		return sInstance;
	}

	/**
	 * Keeps the rates whose "isMetro" flag equals metro; a rate without the flag counts as not metro.
	 */
	public ArrayList<ParseObject> filterRatesByMetro(ArrayList<ParseObject> rates, boolean metro) {
		ArrayList<ParseObject> result = new ArrayList<ParseObject>();
		for (ParseObject rate : rates) {
			if (rate.getBoolean("isMetro") == metro)
				result.add(rate);
		}
		return result;
	}

	// ---- dates and times: labels as the pickers write them ("h:mma" lower case, "M/d/yyyy")

	/** The default "later" time of the booking screens: one hour from now. */
	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR, 1);
		return new SimpleDateFormat("h:mma").format(c.getTime()).toLowerCase();
	}

	public static String getCurrentTimeUtil() {
		return new SimpleDateFormat("h:mma").format(new Date()).toLowerCase();
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("M/d/yyyy").format(new Date());
	}

	public static Date currentDateTime() {
		return new Date();
	}

	/** month is 0-based, as the pickers and Calendar give it. */
	public static Date sendRequestDateAndTime(int year, int day, int month, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * True for a moment from one hour from now up to, not including, three months after that.
	 * month is 0-based; seconds come from the clock, so the default (now + 1 hour, same minute) passes.
	 */
	public static boolean isDateValid(int day, int month, int year, int hour, int minute) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.HOUR, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.MONTH, 3);
		Calendar picked = Calendar.getInstance();
		picked.set(year, month, day, hour, minute);
		return !picked.before(from) && picked.before(to);
	}

	// ---- images: bytes shown in the view, or the placeholder when there are none

	private static Bitmap load(byte[] data, ImageView view, int placeholder) {
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
			view.setImageResource(placeholder);
		else
			view.setImageBitmap(bitmap);
		return bitmap;
	}

	public static Bitmap loadProfileImage(Context context, byte[] data, ImageView view) {
		return load(data, view, R.drawable.defaultface);
	}

	public static void loadCircleProfileImage(Context context, byte[] data, ImageView view) {
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			view.setImageResource(R.drawable.defaultface);
			return;
		}
		RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
		round.setCircular(true);
		view.setImageDrawable(round);
	}

	public static void loadECGImage(Context context, byte[] data, ImageView view) {
		load(data, view, R.drawable.ecg);
	}

	public static void loadCardFrontImage(Context context, byte[] data, ImageView view) {
		load(data, view, R.drawable.medicalinsurancefrontside);
	}

	public static void loadCardBackImage(Context context, byte[] data, ImageView view) {
		load(data, view, R.drawable.medicalinsurancebackside);
	}

	public static void loadCabImage(Context context, byte[] data, ImageView view) {
		load(data, view, R.drawable.cabdriver);
	}

	public static void loadTaxiImage(Context context, byte[] data, ImageView view) {
		load(data, view, R.drawable.taxicab);
	}

	/** 0: the profile placeholder while loading, for empty urls and failures; below 0: none. */
	public static DisplayImageOptions getImageLoadingOptions(int placeholder) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
		if (placeholder >= 0) {
			int res = placeholder == 0 ? R.drawable.defaultface : placeholder;
			builder.showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res);
		}
		return builder.build();
	}

	public static void setImageAlpha(ImageView view, float alpha) {
		view.setImageAlpha((int) alpha);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		return ContactsAdapter.calculateInSampleSize(options, reqWidth, reqHeight);
	}

	public static float getPercentageWidth(Context context, int percent) {
		return context.getResources().getDisplayMetrics().widthPixels * percent / 100f;
	}

	// ---- files

	/** Writes the bitmap as a JPEG named after the view into the app's private "imageDir". */
	public static String saveToInternalStorage(Bitmap bitmap, Context context, View view) throws IOException {
		File file = new File(context.getDir("imageDir", Context.MODE_PRIVATE), "image_" + view.getId() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	public static void galleryAddPic(String path, Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/** Copies everything; both streams stay open. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}

	public static void copyFile(File src, File dst) throws IOException {
		copyToFile(new FileInputStream(src), dst);
	}

	/** Copies everything into dst; both streams are closed, also when the copy fails. */
	public static void copyToFile(InputStream in, File dst) throws IOException {
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static byte[] readFileToByteArray(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	// ---- chat, phone numbers, device state

	/** The same name for both users whichever order they come in. */
	public static String getUniqueChannel(String userA, String userB) {
		return userA.compareTo(userB) < 0 ? userA + "_" + userB : userB + "_" + userA;
	}

	/** "+91 98-76 543" gives "00919876543", the form ContactsSetting stores. */
	public static String getFormatedNumber(String number) {
		return number.replaceAll("\\s+", "").replace("+", "00").replace("-", "").trim();
	}

	public static boolean getGpsStatus(LocationManager manager, Context context) {
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isInternetAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SafeVarargs
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	// ---- views

	public static void hideKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Makes a list inside a scroll view as tall as all its rows; no adapter, no change. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(0, 0);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
