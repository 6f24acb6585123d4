/*
 * Static helpers for the chat screens. They show throttled in-app popups for chat and notification
 * messages, build media file paths, and compress images. They also convert dates to and from
 * scaled UTC second counts, and keep the local Channel and Conversation tables in step with PubNub
 * subscriptions. Both popup methods share one static dialog and one last-shown time in Prefs, so a
 * popup from either one suppresses the other for three seconds. Group and request chats follow the
 * same order: a Channel row upsert, then a Conversation upsert, then a PubNub subscribe or
 * unsubscribe. Each database helper here opens its own CyviRoDBHelper, and several of them wrap
 * their writes in its read or write locks.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cyviro.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pubnub.api.Pubnub;

import dal.CyviRoDBHelper;

import entities.Channel;
import entities.Contact;
import entities.ContactLocal;
import entities.ContactPhoneBook;
import entities.Conversation;
import entities.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cyviro.activities.GroupChatActivity;
import cyviro.activities.NotificationsActivity;
import cyviro.activities.RC4;
import cyviro.framework.BaseActivity;

import pubnub.PubnubUtil;

public class ChatUtils {


	/**
	 * Pattern shared by GetUTCdatetimeAsString and StringDateToDate; both sides must use the same
	 * pattern or the round trip in GetUTCdatetimeAsDate fails to parse.
	 */
	final static String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Single toast reused by showMessageToast; it is created with the Context of the first call
	 * and kept for all later calls.
	 */
	static Toast sTOAST;
	/**
	 * The one popup dialog shared by showChatMessage and showNotificationMessage; each new popup
	 * dismisses whatever this still holds before replacing it.
	 */
	static Dialog mDialogToast;

	/**
	 * Source of the PubNub client used by unsubscribeFromChannel.
	 */
	public static LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();
	public static Pubnub sPUBNUB;

	
	/**
	 * Shared PubNub helper used to subscribe, load history and initialize the client in the
	 * request-chat and kick-out paths.
	 */
	public static PubnubUtil pubnubUtil = PubnubUtil.getInstance();
		
	
	/**
	 * When true, tapping a notification popup only dismisses it instead of opening
	 * NotificationsActivity.
	 */
	public static  boolean notOpenNotification;

	/**
	 * Inputs read by showNotificationMessage: type picks the layout, channel is the text shown,
	 * and msgs is only printed; they must be set before that call.
	 */
	public static String msgs;

	public static String channel;

	public static String type;

	public static String encrypt(String message) {
		return "";
	}
	
	/**
	 * Turns ASCII hex digits into bytes, two characters per byte, e.g. the bytes of "0aFF" give
	 * {0x0A, (byte)0xFF} which is {10, -1}. An odd length throws before any work; a non-hex pair
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("hello");

		byte[] b2 = new byte[b.length / 2];

		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}

		return b2;
	}

	

	
	/**
	 * Builds an AES key straight from the string's bytes and decrypts with the provider's default
	 * AES transformation; the key string must encode to 16, 24 or 32 bytes or init throws, and
	 * every failure propagates to the caller.
	 */
	public static byte[] decryptSMS(String secretKeyString, byte[] encryptedMsg)
			throws Exception {
		// generate AES secret key from the user input string
		Key key = generateKey(secretKeyString);

		// get the cipher algorithm for AES
		Cipher c = Cipher.getInstance("AES");

		// specify the decryption mode
		c.init(Cipher.DECRYPT_MODE, key);

		// decrypt the message
		byte[] decValue = c.doFinal(encryptedMsg);

	return decValue;
	}
	
	private static Key generateKey(String secretKeyString) throws Exception {
		// generate secret key from the user input string
		Key key = new SecretKeySpec(secretKeyString.getBytes(), "AES");

		// return the secret key
		return key;
	}
	/**
	 * Base64-decodes the message and runs the bytes through RC4 keyed by a fixed string, decoding
	 * the result as UTF-8. Any failure is printed and leaves the empty string as the result.
	 */
	public static String decrypt(String message) {
		String mChannel = "";
		String keyLocation = "ABCDEFG";

		String passwordEditText = keyLocation;
		RC4 rc4 = null;
		try {
			rc4 = new RC4(passwordEditText);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		try {
			byte[] decodedByte = Base64.decode(message, Base64.DEFAULT);
			mChannel = new String(rc4.make(decodedByte), "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return mChannel;
	}

	/**
	 * Fetches the GroupChat object with the given id in the background and, only when the fetch
	 * succeeds, records it locally through addGroupChatToConversation; failures are silently
	 * dropped.
	 */
	public static void joinGroupChat(final Context act, String folderId, String groupName)
	{
						ParseQuery<ParseObject> query = ParseQuery.getQuery("GroupChat");
						query.getInBackground(folderId, new GetCallback<ParseObject>() {
							@Override
							public void done(ParseObject object, ParseException e) {
								if(e == null)
								{
									addGroupChatToConversation(act, object);
								}
							}
						});
	}
	
	
	/**
	 * Shows a tappable top-of-screen popup only while BaseActivity reports a visible activity, and
	 * at most once per three seconds. For example, with the last popup at 1000 ms, a call at 3500
	 * ms gives 2 whole seconds and is skipped, while a call at 4100 ms gives 3 and shows.
	 */
	public static void showChatMessage(final Activity ctx, String msg, String channel, final boolean fromPeople) {
if(BaseActivity.isVisible)
{
		boolean showPopup = false;
		
		// An empty stored time means no popup has been shown yet; toSeconds truncates, so the gap
		// must reach a full 3000 ms.
		if (Prefs.create(ctx).getLastPopupTime().length() == 0) {
			showPopup = true;
		} else {
			long currentTime = System.currentTimeMillis()
					- Long.parseLong(Prefs.create(ctx).getLastPopupTime());
			if (TimeUnit.MILLISECONDS.toSeconds(currentTime) >= 3) {
				showPopup = true;
			}
		}

		if (showPopup) {
			// The time is stored before the dialog is built, so the window starts even if building
			// it fails.
			Prefs.create(ctx).saveLastPopupTime("" + System.currentTimeMillis());
			if (mDialogToast != null && mDialogToast.isShowing()) {
				mDialogToast.dismiss();
			}
			mDialogToast = new Dialog(ctx);

			mDialogToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogToast.setContentView(R.layout.toast_attention_request);
			mDialogToast.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			mDialogToast.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			TextView txtChannel = null;
			TextView text = (TextView) mDialogToast.findViewById(R.id.toast_txtMsg);
			text.setText(msg);
			txtChannel = (TextView) mDialogToast.findViewById(R.id.toast_txtChannel);

			txtChannel.setText(channel);

			LinearLayout llMain = (LinearLayout) mDialogToast
					.findViewById(R.id.toast_llParent);
			// The tap handler reads the channel back from the view rather than the parameter; it
			// is the same text set just above.
			final TextView txtChannelPopup = txtChannel;
			llMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialogToast != null && mDialogToast.isShowing()) {
						mDialogToast.dismiss();
					}
					String channel = txtChannelPopup.getText().toString();
					// Only popups from people get a hidden "request" conversation created or
					// reactivated before the chat opens.
					if(fromPeople)
					{
						CreateNotificationConversation(ctx, channel, "request");
					}
					// GroupChatActivity finds the chat to open through this static field, so it
					// must be set before startActivity.
					Constants.sCURRENCT_OPENED_CHANNEL = channel;
					boolean canOpenChat = true;
					Intent intent = new Intent(ctx, GroupChatActivity.class);
					intent.putExtra("canChat", canOpenChat);
					intent.putExtra("isFromPeople", fromPeople);
					ctx.startActivity(intent);
				}
			});

			// Full screen width pinned to the top with a 2 px offset so the dialog looks like a
			// banner; Constants.sSCREEN_WIDTH must be filled before the first popup.
			mDialogToast.getWindow().setLayout(Constants.sSCREEN_WIDTH,
					LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams wmlp = mDialogToast.getWindow().getAttributes();
			wmlp.gravity = Gravity.TOP;
			wmlp.y = 2;

			final Timer t = new Timer();
			// The timer captures this exact dialog, so it never dismisses a newer popup that later
			// replaces mDialogToast.
			final Dialog popup = mDialogToast;
			// Dismiss this popup after three seconds (a later one keeps its own three seconds)
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					if (popup.isShowing()) {
						popup.dismiss();
					}
					t.cancel();
				}

			}, 3000);
			mDialogToast.show();
		}
}
	}
	/**
	 * Notification counterpart of showChatMessage with the same visibility check and three-second
	 * throttle, but its content comes from the static type and channel fields. Every exception,
	 * including a null type, is swallowed, so a bad input simply shows nothing.
	 */
	public static void showNotificationMessage(final Activity ctx, String msg) 
	{
		
		
		try{
		if(BaseActivity.isVisible)
		{
	
			
			boolean showPopup = false;
			
			if (Prefs.create(ctx).getLastPopupTime().length() == 0) {
				showPopup = true;
			} else {
				long currentTime = System.currentTimeMillis() - Long.parseLong(Prefs.create(ctx).getLastPopupTime());
				if (TimeUnit.MILLISECONDS.toSeconds(currentTime) >= 3) {
					showPopup = true;
				}
			}

			if (showPopup) {
				System.out.print(type);
				System.out.print(msgs);
				System.out.print(channel);
				Prefs.create(ctx).saveLastPopupTime("" + System.currentTimeMillis());
				if (mDialogToast != null && mDialogToast.isShowing()) {
					mDialogToast.dismiss();
				}
				mDialogToast = new Dialog(ctx);

				mDialogToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// VB and AlertNotification are chosen first; the later independent ifs can still
				// replace the layout, and a type matching none of them leaves no content view, so
				// the findViewById below fails and the catch drops the popup.
				if (type.equalsIgnoreCase("VB"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_vb);
				
				
				}
				else if(type.equals("AlertNotification"))
				{
					mDialogToast.setContentView(R.layout.toast_attention_request_trustednetwork);
					try{
					String word="";
					// The first word of the text chooses the layout, e.g. "Emergency near you"
					// gives "Emergency". Text with no space makes indexOf return -1, and substring
					// then throws, which falls back to the trusted-network layout.
					int i=channel.indexOf(' ');
					
					word=channel.substring(0, i);
					if(word.equalsIgnoreCase("SHOUTOUT"))
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_nearby);

					}	
					else if(word.equalsIgnoreCase("Emergency"))
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_emergency);
					}	
					else if(word.equalsIgnoreCase("askDoc"))
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_askdoc);
					}	
					else if(word.equalsIgnoreCase("Request"))
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_home_service);
					}	
					else 
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_trustednetwork);
					}	
					}
					catch(IndexOutOfBoundsException | NullPointerException e) 
					{
						mDialogToast.setContentView(R.layout.toast_attention_request_trustednetwork);
					}
					
				}
				// These checks are not chained with else, so a type matching one of them overrides
				// any layout set above.
				if (type.equalsIgnoreCase("askDoc"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_askdoc);
				}
				if (type.equalsIgnoreCase("doc-assist"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_medical_assist);
				}
				if (type.equalsIgnoreCase("Request Canceled"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_nearby);
				}
				if (type.equalsIgnoreCase("nearby"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_emergency);
				}
				if (type.equalsIgnoreCase("CyviRo"))
				{
				mDialogToast.setContentView(R.layout.toast_attention_request_nearby);
				}
				mDialogToast.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				mDialogToast.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				TextView text = (TextView) mDialogToast.findViewById(R.id.toast_txtMsg);
				// The popup body shows the channel field, not msgs.
				text.setText(channel);

				LinearLayout llMain = (LinearLayout) mDialogToast
						.findViewById(R.id.toast_llParent);
				llMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogToast != null && mDialogToast.isShowing()) {
							mDialogToast.dismiss();
						}
						if(!notOpenNotification)
						{
						Intent intent = new Intent(ctx, NotificationsActivity.class);
						ctx.startActivity(intent);
						}
					}
				});

				mDialogToast.getWindow().setLayout(Constants.sSCREEN_WIDTH,
						LayoutParams.WRAP_CONTENT);
				WindowManager.LayoutParams wmlp = mDialogToast.getWindow().getAttributes();
				wmlp.gravity = Gravity.TOP;
				wmlp.y = 2;

				final Timer t = new Timer();
				final Dialog popup = mDialogToast;
				// Dismiss this popup after three seconds (a later one keeps its own three seconds)
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						if (popup.isShowing()) {
							popup.dismiss();
						}
						t.cancel();
					}

				}, 3000);
				mDialogToast.show();
			}
		}
		}
		catch(IllegalArgumentException | NullPointerException e)
		{
			
		}
			catch(Exception e)
		{
			
		}
	}

	/**
	 * Width in pixels of the default display as reported by getMetrics.
	 */
	public static  int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Height in pixels of the default display as reported by getMetrics.
	 */
	public static  int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Edits the view's existing LayoutParams in place to a square of the given size; a view with
	 * no LayoutParams yet throws NullPointerException.
	 */
	public static  void resizeImageView(ImageView ivUser, int size) {
		ivUser.getLayoutParams().width = size;
		ivUser.getLayoutParams().height = size;
		
	}

	/**
	 * Shows a cancelable placeholder dialog whose single OK button just cancels it.
	 */
	public static  void showChatAlert(Context context) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setMessage("Coming Soon...");
		builder1.setCancelable(true);
		builder1.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							@SuppressWarnings("unused") int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/** Create a File for saving captured media */
	public  static File getOutputMediaFile(int type) {
		// Maps type codes to file names in the app folder: 101 gives a fixed profile name, 10101
		// gives a millisecond-stamped .jpg, 20202 gives VOICE_ plus a timestamp as .mp3, 30303
		// gives VID_ plus a timestamp as .mp4, and any other code gives null. The folder is
		// created on demand, and the result is null if that fails.
		File mediaFile = null;
		if (Environment.getExternalStorageState() != null) {

			File mediaStorageDir = getFolderFile();

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.d("MediaStorageDir", "failed to create directory");
					return null;
				}
			}

			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			if (type == 101) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "user_profile.jpg");
			} else if (type == 10101) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ (new Date().getTime()) + ".jpg");
			} else if (type == 20202) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "VOICE_" + timeStamp + ".mp3");
			} else if (type == 30303) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "VID_" + timeStamp + ".mp4");
			} else {
				return null;
			}
		}
		return mediaFile;
	}

	/**
	 * Rotates the bitmap by its file's EXIF orientation: 6 turns 90 degrees, 3 turns 180 and 8
	 * turns 270, while other values copy it unrotated. Any exception, such as a null bitmap or
	 * unreadable file, is printed and yields null.
	 */
	public static  Bitmap getOrientatedBitmap(Bitmap bm, String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix mat = new Matrix();
			if (orientation == 6) {
				mat.postRotate(90);
			} else if (orientation == 3) {
				mat.postRotate(180);
			} else if (orientation == 8) {
				mat.postRotate(270);
			}
			Bitmap bitmap2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), mat, true);
			return bitmap2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses a 640 by 960 bounding box.
	 */
	public static    byte[] compressImage(String imagePath) {
		return compressImage(imagePath, 640, 960);
	}

	public static    byte[] compressImage(String imagePath, int wth, int hght) {
		Bitmap bmp = null;

		byte[] data = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Log.e("Image Path from ChatUtils ===>", imagePath);

		// The first decode only reads the image size; with inJustDecodeBounds set, no pixels are
		// loaded.
		bmp = BitmapFactory.decodeFile(imagePath, options);
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		// A zero size means the bounds decode failed. Only one of the two is replaced: height wins
		// when both are zero.
		if (actualHeight == 0) {
			actualHeight = 480;
		} else if (actualWidth == 0) {
			actualWidth = 1600;
		}

		float maxHeight = hght;
		float maxWidth = wth;
		float imgRatio = (float) actualWidth / actualHeight;
		float maxRatio = maxWidth / maxHeight;

		// width and height values are set maintaining the aspect ratio of the
		// image

		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			// Fits the image inside the box while keeping its aspect ratio. For 3000x2000 into
			// 640x960 the ratios are 1.5 and 0.667, so width becomes 640 and height 0.2133 x 2000,
			// which truncates to 426. For 1000x3000 the ratio is 0.333, so height becomes 960 and
			// width 320.
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

		// setting inSampleSize value allows to load a scaled down version of
		// the original image

		options.inSampleSize = Utils.calculateInSampleSize(options,
				actualWidth, actualHeight);

		// inJustDecodeBounds set to false to load the actual bitmap
		options.inJustDecodeBounds = false;

		options.inDither = false;
		options.inTempStorage = new byte[16 * 1024];

		// An OutOfMemoryError here leaves bmp as the bounds-only result, and getOrientatedBitmap
		// then returns null, which ends in the null return below.
		try {
			// load the bitmap from its path
			bmp = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}

		// rotate the bitmap according to its EXIF orientation

		bmp = getOrientatedBitmap(bmp, imagePath);

		if (bmp == null) {
			return null;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Re-encodes as JPEG at quality 85 regardless of the source format.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, stream);

		data = stream.toByteArray();

		return data;
	}


	/**
	 * Whole seconds between the Unix epoch and the date, multiplied by 10,000,000. For example, 5
	 * s after the epoch gives 50,000,000. Both ends pass through the second-resolution UTC string
	 * round trip, which also drops the milliseconds that Calendar.set leaves on the epoch value.
	 */
	public static  long dateTimeToUnixNanoSecond(Date aDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.set(1970, 0, 1, 0, 0, 0);

		Date x = GetUTCdatetimeAsDate(aDate);
		Date x1 = GetUTCdatetimeAsDate(calendar.getTime());

		long diff = x.getTime() - x1.getTime();

		long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

		return (seconds * 10000000);
	}

	/**
	 * Reverses dateTimeToUnixNanoSecond by dividing by 10,000,000 to get seconds from a UTC epoch
	 * calendar. The quotient is cast to int, so it must fit in an int.
	 */
	public static   Date getUTCDateFromNanoSec(long Now_In_NanoSecond) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.set(1970, 0, 1, 0, 0, 0);
		calendar.add(Calendar.SECOND, (int)(Now_In_NanoSecond / 10000000));

		return calendar.getTime();
	}
	
	/**
	 * Formats the date in UTC, then parses that text in the default zone. For example, in UTC+2
	 * the value 12:00 UTC becomes "12:00:00", which is read back as 12:00 local, or 10:00 UTC.
	 */
	public static  Date GetUTCdatetimeAsDate(Date date) {
		// note: doesn't check for null
		return StringDateToDate(GetUTCdatetimeAsString(date));
	}

	public static  String GetUTCdatetimeAsString(Date date) {
		final String DATE_FORMAT = DATEFORMAT;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(date);
		return utcTime;
	}

	/**
	 * Parses with the default zone; text not matching DATEFORMAT is printed and returns null.
	 */
	public static  Date StringDateToDate(String StrDate) {
		Date dateToReturn = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
		try {
			dateToReturn = dateFormat.parse(StrDate);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return dateToReturn;
	}

	/**
	 * 
	 * @purpose extract id of friend from a one-to-one channel
	 * @param channel
	 * @return id of friend
	 */
	public static  String getIdFromUniqueChannel(String channel) {
		// Removes the current user's id wherever it appears, then drops the last two characters.
		// For example, "A1B2--" with current id "B2" becomes "A1--" and then "A1". A remainder
		// shorter than two characters makes substring throw.
		String s = channel.replace(ParseUser.getCurrentUser().getObjectId(), "");
		return s.substring(0, s.length()-2);
	}

	/**
	 * 
	 * @purpose show custom toast for any type of attention request
	 * @param ctx
	 * @param msg
	 * @param channel
	 */
	public static  void showMessageToast(final Context ctx, final String msg, final String channel) {
		// Nothing is shown unless BaseActivity reports a visible activity.
		if(BaseActivity.isVisible)
		{
		// Posted to the main looper so the toast is built and shown on the UI thread even when
		// called from a PubNub or background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				LayoutInflater inflater = ((LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				View layout = inflater.inflate(R.layout.toast_attention_request, null);

				// The toast object is reused; only its view is replaced on each call, so a new
				// message replaces the one currently showing.
				if (sTOAST == null)
					sTOAST = new Toast(ctx);

				TextView text = (TextView) layout.findViewById(R.id.toast_txtMsg);
				text.setText(msg);

				final TextView txtChannel = (TextView) layout.findViewById(R.id.toast_txtChannel);
				txtChannel.setText(channel);

				
				sTOAST.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 2);

				sTOAST.setDuration(Toast.LENGTH_SHORT);

				sTOAST.setView(layout);

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String channel = txtChannel.getText().toString();
						// A tap always treats the toast as coming from people: it creates or
						// reactivates the request conversation before opening the chat.
						CreateNotificationConversation(ctx, channel, "request");
						Constants.sCURRENCT_OPENED_CHANNEL = channel;
						boolean canOpenChat = true;
						Intent intent = new Intent(ctx, GroupChatActivity.class);
						intent.putExtra("canChat", canOpenChat);
						intent.putExtra("isFromPeople", true);
						ctx.startActivity(intent);
						sTOAST.cancel();
					}
				});
				sTOAST.show();
			}
		});
		
		}
	}

	/**
	 * The title is set only when non-empty; the OK button has no listener and simply closes the
	 * dialog.
	 */
	public static void showAlertMessage(Activity act, String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		if(!TextUtils.isEmpty(title))
			alert.setTitle(title);
		alert.setMessage(msg);
		
		alert.setPositiveButton("OK", null)
		.create()
		.show();
	}

	/**
	 * Leaves a group locally and on PubNub. It deletes every Channel row with this name, marks its
	 * conversations inactive, then unsubscribes. Each database step holds the write lock on its
	 * own and releases it in finally, so one failing step does not block the next.
	 */
	public static void unsubscribeFromChannel(Context context, String groupId) {		
		// delete from channel table
		CyviRoDBHelper db = new CyviRoDBHelper(context);
		db.writeLock();
		RuntimeExceptionDao<Channel, Integer> channelDAO = db.getChannelIntDataDao();
		try {
			DeleteBuilder<Channel, Integer> deleteQuery = channelDAO.deleteBuilder();
			deleteQuery.where().eq("ChannelName", groupId);
			deleteQuery.delete();
		} catch (SQLException ex) {

			ex.printStackTrace();
		} finally 
		{
			db.writeUnlock();
		}
		
		// mark conversation as inactive
		try {	
			db.writeLock();
			UpdateBuilder<Conversation, ?> updateBuilder = db
					.getConversationIntDataDao().updateBuilder();
			updateBuilder.where().eq("mChannel", groupId);
			updateBuilder.updateColumnValue("isActive", false);
			updateBuilder.update();
		} catch (SQLException ex) {

			ex.printStackTrace();
		} finally 
		{
			db.writeUnlock();
		}
			
		// Refreshed from LocationPubnubIniti so the unsubscribe uses its current client.
		sPUBNUB = pubnubIniti.getsPUBNUB();		
		sPUBNUB.unsubscribe(groupId);
	}
	
	/**
	 * Integer division truncates at each step: 1,572,864 bytes gives 1536 KB and then 1 MB, and
	 * any file under 1 MB reports 0.
	 */
	public static long getFileSizeInMBs(File file)
	{
		 long fileSizeInBytes = file.length();
		 // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
		 long fileSizeInKB = fileSizeInBytes / 1024;
		 // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
		 long fileSizeInMB = fileSizeInKB / 1024;
		 
		 return fileSizeInMB;
	}

	/**
	 * Parses the id as a long despite the name; null or non-numeric input yields 0.
	 */
	public static long getPubnubIDAsDouble(String strPubnubID) {
		long d = 0;
		try {
			d = Long.parseLong(strPubnubID);
		} catch (Exception e) {
			
		}

		return d;
	}

	public static void recordVideo(Activity act, Uri mVideoUri, int REQUEST_VIDEO_RECORD) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		final double MEGABYTE = 1024.0 * 1024.0;
		// 10 x 1,048,576, which is 10,485,760 bytes, passed as the camera's size limit alongside a
		// 30-second duration limit.
		long maxVideoSize = 10 * (long) MEGABYTE;
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoSize);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);
		act.startActivityForResult(intent, REQUEST_VIDEO_RECORD);
	}

	/**
	 * Returns a representative frame chosen by the retriever, or null if the source cannot be
	 * opened or decoded; the retriever is released in every case.
	 */
	public static Bitmap getVideoFrame(String FD) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		try {
			retriever.setDataSource(FD);
			return retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {	
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		return null;
	}
	
	/**
	 * Downloads the URL in desc into the file on a background thread. The loading dialog is
	 * dismissed afterward, which expects act to be a BaseActivity; a failed cast is printed and
	 * ignored. A refresh broadcast with an empty channel is sent only when the download returned
	 * data.
	 */
	public static void downloadParseFile(final Activity act,final String desc,final File file) {
		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected byte[] doInBackground(Void... params) {
				try {										
					URL u = new URL(desc);
					InputStream is = u.openStream();
					try {
					
					DataInputStream dis = new DataInputStream(is);
					
					byte[] buffer = new byte[5000];
					int length;
					
					FileOutputStream fos = new FileOutputStream(file);
					try {
					// The copy stops at the first read returning 0 or -1. The non-null buffer
					// returned only signals success to onPostExecute; its contents are not used
					// there.
					while ((length = dis.read(buffer))>0) {
						fos.write(buffer, 0, length);
						
					}												
					fos.close();					
					return buffer;
					} finally {
						fos.close();
					}
					} finally {
						is.close();
					}
				} catch (MalformedURLException mue) {
					Log.e("SYNC getUpdate", "malformed url error", mue);
				} catch (IOException ioe) {
					Log.e("SYNC getUpdate", "io error", ioe);
				} catch (SecurityException se) {
					Log.e("SYNC getUpdate", "security error", se);
				}
				return null;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				try{
				((BaseActivity)act).dismissLoadingDialog();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				if(result != null)
				{					
					Intent intentBroad = new Intent();
					intentBroad.setAction(Constants.sREFRESH);
					intentBroad.putExtra("channel", "");
					act.sendBroadcast(intentBroad);
				}
				super.onPostExecute(result);

			}
		}.execute();
	}
	
	
	/** Create a File for saving captured media, or return the media folder itself */
	public  static File getOutputMediaFile(int type, boolean onlyFolder) {
		File mediaFile = null;
		if (Environment.getExternalStorageState() != null) {

			File mediaStorageDir = getFolderFile();

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				// On a failed mkdirs the result stays null even when onlyFolder is true.
				Log.d("MediaStorageDir", "failed to create directory");
				mediaFile = null;
			} else {

				if (onlyFolder) {
					return mediaStorageDir;
				}

				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				if (type == 101) {
					mediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + "user_profile.jpg");
				} else if (type == 10101) {
					mediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + (new Date().getTime()) + ".jpg");
				} else if (type == 20202) {
					mediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + "VOICE_" + timeStamp + ".m4a");
				} else if (type == 30303) {
					mediaFile = new File(mediaStorageDir.getPath()
							+ File.separator + "VID_" + timeStamp + ".mp4");
				} else {
					mediaFile = null;
				}

			}
		}
		return mediaFile;
	}

	/**
	 * App folder at the root of external storage; nothing here creates it, so callers that write
	 * into it create it first.
	 */
	public static File getFolderFile() {
		return new File(Environment.getExternalStorageDirectory(),
				"CyviRo");
	}

	/**
	 * Pictures subfolder of the app folder, created on first use; the mkdirs result is not
	 * checked.
	 */
	public static File getPicFolderFile() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"CyviRo/Pics");

		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Reads the whole content stream into memory in 1 KB chunks; any failure, including a null
	 * stream, gives null.
	 */
	public  static byte[] getByteArrayFromUri(Activity act, Uri uri) {
		byte[] byteArray = null;
		try {
			InputStream is = act.getContentResolver().openInputStream(uri);
			try {

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}

			byteArray = outputStream.toByteArray();

			outputStream.close();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception createExp) {
			createExp.printStackTrace();
			byteArray = null;
		}
		return byteArray;
	}


	/**
	 * Duration in milliseconds as reported by MediaPlayer, or 0 when no player could be created
	 * for the path; the player is always released.
	 */
	public static long getAudioEstimatedLength(Activity act, String path) {
		MediaPlayer mp = MediaPlayer.create(act, Uri.parse(path));
		if (mp == null) {
			return 0;
		}

		try {
			return mp.getDuration();
		} finally {
			mp.release();
		}
	}

	/**
	 * Resolves a content Uri to a file path through the media DATA column; if the resolver returns
	 * no cursor, it falls back to the Uri's own path, and a null Uri gives null.
	 */
	public static String getPathFromUri(Activity act, Uri contentUri) {
    	String path = null;
 	   if (contentUri != null) {
    	String[] proj = { MediaStore.Images.Media.DATA };
    	Cursor cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
    	if (cursor != null) {
    		try {
    		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		cursor.moveToFirst();
    		path = cursor.getString(columnIndex);
    		} finally {
    			cursor.close();
    		}
    	}
    	else{
    		path = contentUri.getPath();
    	}
 	   }
    	return path;
	}
	
	public static String createConversation(Activity activity,
			String targetUserId,
			String targetContactNumber) {
		
		// The conversation key is derived from both user ids and is returned even if the database
		// work below fails.
		String uniqueChannel = Utils.getUniqueChannel(targetUserId, ParseUser.getCurrentUser().getObjectId());
		try {			
			
			Contact _phoneContact = new Contact();
			Contact _localContact = new Contact();
			
			try {
				// Lookups that throw or find nothing are replaced by empty Contacts, so the name
				// and image code below always has an object to read.
				_phoneContact = getContactIfExists(targetContactNumber, activity, true);
			} catch (Exception e) {
			}
			
			try {
				_localContact = getContactIfExists(targetContactNumber, activity, false);
			} catch (Exception e) {
			}
			
			if(_phoneContact == null)
				_phoneContact = new Contact();
			if(_localContact == null)
				_localContact = new Contact();
			
			// check if conversation exists, otherwise add a new conversation
			CyviRoDBHelper db = new CyviRoDBHelper(activity);

			QueryBuilder<Conversation, ?> query = db
					.getConversationIntDataDao().queryBuilder();
			query.where().eq("mChannel", uniqueChannel);

			Conversation conversation = query
					.queryForFirst();

			boolean isNew = false;
			if (conversation == null) {
				isNew = true;
				conversation = new Conversation();				
				conversation.setShowInConversation(true);
				try
				{
				conversation.setImageUrl(_localContact.getImageUrl());
				}
				catch(Exception ex)
				{
				}
				conversation.setIsGroup(false);
				
				// The name prefers the phone-book contact and falls back to the local contact when
				// blank. An exception such as a null first name, which makes trim throw, uses the
				// phone contact's number instead.
				try
				{
				conversation.setName(name(_phoneContact.getFirstName(), _phoneContact.getLastName()));
				if(conversation.getName().trim().length() == 0)
				{
					conversation.setName(name(_localContact.getFirstName(), _localContact.getLastName()));
				}
				} catch (Exception e) {
					conversation.setName(_phoneContact.getContactNumber());
				}
				
				// A non-empty phone-book image overrides the local image set above.
				if(_phoneContact.getImageUrl() != null && _phoneContact.getImageUrl().length() > 0)
				{
					conversation.setImageUrl(_phoneContact.getImageUrl());
				}				
				else if(_localContact.getImageUrl() != null && _localContact.getImageUrl().length() > 0)
				{
					conversation.setImageUrl(_localContact.getImageUrl());
				}
			}

			// Existing conversations are only reactivated; their name and image stay unchanged.
			conversation.setChannel(uniqueChannel);
			conversation.setActive(true);
				
		
			if (isNew) {
				db.getConversationIntDataDao().create(conversation);
			} else {
				db.getConversationIntDataDao().update(conversation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
				
		return uniqueChannel;
	}
	
	/**
	 * First conversation whose channel matches, or null when none exists or the query fails.
	 */
	public static Conversation getConversationByChannel(Context ctx, String channel)
	{
		Conversation conversation = null;
		try {			
			CyviRoDBHelper db = new CyviRoDBHelper(ctx);

			QueryBuilder<Conversation, ?> query = db
					.getConversationIntDataDao().queryBuilder();
			query.where().eq("mChannel", channel);

			conversation = query
					.queryForFirst();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		
		return conversation;
	}
	
	/** A contact's name; the phone-book loaders store the display name as both first and last name. */
	public static String name(String first, String last) {
		// Equal first and last names collapse to one, e.g. ("Ann", "Ann") gives "Ann" while
		// ("Ann", "Lee") gives "Ann Lee". A null last name returns first unchanged.
		return last == null || last.equals(first) ? first : first + " " + last;
	}

	/**
	 * Finds a contact by exact number in the phone-book or the local table; no match or a query
	 * error gives null.
	 */
	private static Contact getContactIfExists(String contactNo, Context ctx, boolean fromPhoneBook)
	{
		CyviRoDBHelper db = new CyviRoDBHelper(ctx);
		try {
			if(fromPhoneBook)
			{
				QueryBuilder<ContactPhoneBook, Integer> queryPhone = db.getContactPhoneBookIntDataDao().queryBuilder();
				queryPhone.where().eq("mContactNumber", contactNo);
				return queryPhone.queryForFirst();
			}
			else
			{					
				QueryBuilder<ContactLocal, Integer> queryLocal = db.getContactLocalIntDataDao().queryBuilder();
				queryLocal.where().eq("mContactNumber", contactNo);				
				return queryLocal.queryForFirst();
			}
		} catch (SQLException e) {	
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Looks up the Channel whose Id equals the objectId of the object's "group" pointer; a missing
	 * pointer or any other failure gives null.
	 */
	public static Channel getChannelById(Context ctx, ParseObject parseObject) {
		try{
			String id = parseObject.getParseObject("group").getObjectId();
			CyviRoDBHelper db = new CyviRoDBHelper(ctx);
			RuntimeExceptionDao<Channel, ?> channelDAO = db.getChannelIntDataDao();
			QueryBuilder<Channel, ?> query = channelDAO.queryBuilder();			
					
			return query.where().eq("Id", id).queryForFirst();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Upserts a group conversation keyed by channel. The lookup runs under the read lock and the
	 * save under the write lock. Name, image, admin flag and active state are always overwritten,
	 * while showInConversation is set only for new rows.
	 */
	public static String createGroupChatConversation(Context ctx, String channel, String name, String image, boolean isAdmin)
	{
		CyviRoDBHelper db = new CyviRoDBHelper(ctx);
		RuntimeExceptionDao<Conversation, Integer> conversationDAO = db.getConversationIntDataDao();
		boolean isNew = false;
		db.readLock();
		Conversation conversation = getConversationByChannel(ctx, channel);
		db.readUnlock();
		if(conversation == null)
		{
			isNew = true;
			conversation = new Conversation();
			conversation.setChannel(channel);
			conversation.setShowInConversation(true);
		}
		conversation.setImageUrl(image);
		conversation.setName(name);
		conversation.setIsGroup(true);
		conversation.setAdmin(isAdmin);
		conversation.setActive(true);
		
		db.writeLock();
		if (isNew) {
			conversationDAO.create(conversation);
		} else {
			conversationDAO.update(conversation);
		}
		db.writeUnlock();
		
		return channel;
	}
	
	/**
	 * Upserts the Channel row for a group, keyed by its objectId, marks it as an admin group, and
	 * copies the image URL when present. It then records the matching group conversation.
	 */
	public static void addGroupChatToConversation(Context act, ParseObject parseGroup)
	{
		CyviRoDBHelper db = new CyviRoDBHelper(act);

		Channel channel = null;
		try {
			channel = db.getChannelIntDataDao().queryBuilder()
					.where().eq("ChannelName", parseGroup.getObjectId()).queryForFirst();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		boolean isNew = false;
		if (channel == null) {
			channel = new Channel();
			isNew = true;
		}

		channel.setChannelName(parseGroup.getObjectId()); 
		channel.setFirstName(parseGroup.getString("name"));
		channel.setAdmin(true); 
		channel.setGroup(true);
		String image = "";
		if(parseGroup.containsKey("image"))
		{
			image = parseGroup.getParseFile("image").getUrl();
			channel.setProfileImage(image);
		}

		db.writeLock();
		if (isNew) {
			db.getChannelIntDataDao().create(channel); 
		} else {
			db.getChannelIntDataDao().update(channel);
		}
		db.writeUnlock();
		
		// add to conversation table
		createGroupChatConversation(act, parseGroup.getObjectId(), parseGroup
				.getString("name"), image, true);
	}
	
	
	/**
	 * Returns the objectId of the membership row whose "member" is the current user, or null if
	 * the list has none.
	 */
	public static String getGroupRowId(final ArrayList<ParseObject> groupMembers)
	{
		for(int i=0; i< groupMembers.size(); i++)
		{
			if(groupMembers.get(i).getParseUser("member").getObjectId().equals(ParseUser.getCurrentUser().getObjectId()))
			{
				return groupMembers.get(i).getObjectId();
			}
		}
		return null;
	}
	
	
	
	/**
	 * Creates a hidden "Request" group conversation for the channel, or reactivates and reopens
	 * the existing one. It returns null only if the lookup fails before any conversation exists.
	 */
	public  static Conversation CreateNotificationConversation(Context ctx, String channel, String Type)
	{
		CyviRoDBHelper db = new CyviRoDBHelper(ctx);
		
		QueryBuilder<Conversation, Integer> query = db.getConversationIntDataDao().queryBuilder();
		Conversation conv = null;
		try
		{
			query.where().eq("mChannel", channel);
			conv = query.queryForFirst();
			if(conv == null)
			{
				conv = new Conversation();
				conv.setChannel(channel);
				conv.setType(Type);
				conv.setIsGroup(true);
				conv.setActive(true);
				// Request conversations start hidden from the conversation list.
				conv.setShowInConversation(false); 
				conv.setName("Request");
				conv.setOpen(true);
				db.getConversationIntDataDao().create(conv);
			}
			else
			{
				conv.setActive(true);
				conv.setOpen(true);
				db.getConversationIntDataDao().update(conv); 
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return conv;
	}
	
	/**
	 * Readies a request chat. It adds a Channel row flagged as a request if missing, then creates
	 * or reopens its conversation, subscribes and loads history. A failing channel query skips the
	 * subscription.
	 */
	public static void peapreToConnectToRequestGroupChat(Context context, String channel)
	{
		CyviRoDBHelper db = new CyviRoDBHelper(context);
		
		QueryBuilder<Channel, Integer> channelQuery = db.getChannelIntDataDao().queryBuilder();
		try {
			channelQuery.where().eq("ChannelName", channel);
			Channel ch = channelQuery.queryForFirst();
			if(ch == null)
			{
				ch = new Channel();
				ch.setChannelName(channel);
				ch.setGroup(true);
				ch.setRequest(true);
				db.getChannelIntDataDao().create(ch);
			}
			CreateNotificationConversation(context, channel, "request");
			pubnubUtil.subscribeChannel(channel);
			pubnubUtil.loadHistory(channel);
			
		} catch (SQLException e) {
		
			e.printStackTrace();
		}
	}
	/**
	 * Subscribes to the location channel paired with this one by the "Location-" prefix.
	 */
	public  static void preapareToConnectToResponder(Context context, String channel)
	{
		pubnubUtil.subscribeChannel("Location-"+channel);
	}
	
	/**
	 * Unsubscribes from PubNub first, then deletes the Channel row and marks the channel's
	 * conversations inactive; database errors are printed and do not undo the unsubscribe.
	 */
	private static void inactiveGroupChatFromConversation(Context context, final String channelId)
	{
		// remove from pubnub
		sPUBNUB = pubnubUtil.initialize(context);
		sPUBNUB.unsubscribe(channelId);
		CyviRoDBHelper db = new CyviRoDBHelper(context);
		//delete from table channel
		db.readLock();
		try {			
			Channel channel = db.getChannelIntDataDao().queryBuilder().where().eq("ChannelName", channelId).queryForFirst();
			
			if(channel != null)
			{
				db.getChannelIntDataDao().delete(channel);
			}

		} catch (SQLException e) {

			e.printStackTrace();
		}
		finally
		{
			db.readUnlock();
		}
		//update in table
		UpdateBuilder<Conversation, Integer> queryConversation = db.getConversationIntDataDao().updateBuilder();
	
		try {
			
			queryConversation.updateColumnValue("isActive", false).where().eq("mChannel", channelId);
			queryConversation.update();

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs the removal off the main thread; groupName is not used.
	 */
	public static void kickOutChatGroup(final Context context,final String groupId, final String groupName)
	{		
		Utils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
				protected Void doInBackground(Void... params) {
					inactiveGroupChatFromConversation(context, groupId);
					return null;
				}			
			}, (Void[])null);
		

	}
	
	/**
	 * Turns every row of the cursor into a Message linked to conv, treating integer flags of 1 as
	 * true and anything else as false. An empty cursor gives an empty list, and closing the cursor
	 * is left to the caller.
	 */
	public static  ArrayList<Message> getMessageList(Cursor cursor, Conversation conv){
		ArrayList<Message> list = new ArrayList<Message>();
		
		final SimpleDateFormat mDBSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		if(cursor.moveToFirst()) do{
			Message data = new Message();
			
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			data.setMessageId(_id);
			
			data.Description = cursor.getString(cursor.getColumnIndex("Description"));
			data.FileDuration = cursor.getString(cursor.getColumnIndex("FileDuration"));
			data.PubnubID = cursor.getString(cursor.getColumnIndex("PubnubID"));
			data.FileName = cursor.getString(cursor.getColumnIndex("FileName"));
			data.ID = cursor.getString(cursor.getColumnIndex("ID"));
			data.SenderId = cursor.getString(cursor.getColumnIndex("SenderId"));
			data.SenderName = cursor.getString(cursor.getColumnIndex("SenderName"));
			data.Text = cursor.getString(cursor.getColumnIndex("Text"));
			data.Type = cursor.getString(cursor.getColumnIndex("Type"));
			data.URL = cursor.getString(cursor.getColumnIndex("URL"));
			int IsMyMessage = cursor.getInt(cursor.getColumnIndex("IsMyMessage"));
			int IsReceived = cursor.getInt(cursor.getColumnIndex("IsReceived"));
			int IsSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
			int Loaded = cursor.getInt(cursor.getColumnIndex("Loaded"));
			int Unreaded = cursor.getInt(cursor.getColumnIndex("Unreaded"));
			data.IsSeen = cursor.getString(cursor.getColumnIndex("IsSeen"));
			data.SenderImageURL = cursor.getString(cursor.getColumnIndex("SenderImageURL"));
			
			data.IsMyMessage = IsMyMessage== 1? true: false;
			data.IsSent = IsSent == 1? true: false;
			data.IsReceived = IsReceived == 1? true: false;
			data.Loaded = Loaded == 1? true: false;
			data.Unreaded = Unreaded == 1? true: false;
			
			data.setConversation(conv);
			
			try {
				// Stored dates are parsed in the default zone; a row whose date does not parse
				// keeps the Message's initial date value and is still added.
				String aa = (cursor.getString(cursor.getColumnIndex("MessageUTCDate")));
				data.MessageUTCDate =  mDBSDF.parse(aa);
			} catch (java.text.ParseException e) {
				
				e.printStackTrace();
			}
			
			list.add(data);
		}while(cursor.moveToNext());
        
		return list;
	}

}
