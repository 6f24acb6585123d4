/*
 * Binds rows of a message cursor to chat list items. Each bind reads the row's columns into a
 * fresh Message, reads its seen state through the message DAO, and shows or hides the row's views
 * by the message Type (Location, image, video, audio or text). Binding also has side effects: for
 * an unread incoming message in a one-to-one conversation it publishes a seen notice through
 * PubnubUtil, and it writes Unreaded=false back to the database. Video thumbnails are built off
 * the UI thread by GetVideoPicAsync, which later finds the row again through the ListView by
 * position. The database helper and the DAO are created lazily and shared by every bind.
 */
package cyviro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import dal.CyviRoDBHelper;

import entities.Conversation;
import entities.Message;

import helper.ChatUtils;
import helper.Constants;
import helper.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cyviro.activities.GroupChatActivity;

import pubnub.PubnubUtil;

import views.CircularImageView;

/**
 * Chats adapster which are loaded from the cursor . changes the message type to
 * Seen and changes the color accoring to it and sets it in db.
 *
 */
public class CurserChatAdapter extends CursorAdapter {
	/**
	 * Created on first use by getMessageDAO, then reused to read each message's IsSeen and to
	 * write back the cleared unread flag.
	 */
	private RuntimeExceptionDao<Message, Integer> mMessageDAO;

	private int mPadding = 1;
	private MediaPlayer mAudioPlayer;

	/**
	 * Width in pixels that Utils.getPercentageWidth returns for 65; it is applied to the message
	 * text and the audio bar.
	 */
	private float mPercentWidth = 0;

	private DisplayImageOptions mOptions;
	private GroupChatActivity mActivity;
	private ListView mLVChat;
	private CyviRoDBHelper mdb;

	PubnubUtil pubnubUtil = PubnubUtil.getInstance();

	/**
	 * A single builder is shared by every bind, so bindView resets it before each use to keep
	 * where clauses from an earlier row from piling up.
	 */
	UpdateBuilder<Message, Integer> updateBuilder = null;

	/**
	 * Formats audio lengths given in milliseconds as minutes and seconds, for example 75000 ms
	 * gives "01:15".
	 */
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("mm:ss", Locale.US);
	private Conversation conversation;


	public CurserChatAdapter(Context context, Cursor cursor, Conversation conv, ListView listview) {
		super(context, cursor, 0);
		// The context must be a GroupChatActivity; any other context fails this cast.
		this.mActivity = (GroupChatActivity) context;
		this.conversation = conv;
		mLVChat = listview;
		mOptions = Utils.getImageLoadingOptions(-1);
		mAudioPlayer = new MediaPlayer();
		// Without UTC, a duration treated as an instant is shifted by the local offset: 75000 ms
		// in a zone at +5:30 would show as "31:15".
		mDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		mPercentWidth = Utils.getPercentageWidth(mActivity, 65);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// This call is also the first use of getDbHelper, so the helper is created here.
		updateBuilder = getDbHelper().getMessageIntDataDao().updateBuilder();
	}

	/**
	 * Parses the MessageUTCDate column text, using the default time zone.
	 */
	SimpleDateFormat mDBSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	ArrayList<Message> dataSource = new ArrayList<Message>();

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
		return view;
	}

	boolean isLoadingFirstTime = true;

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		// Passed to GetVideoPicAsync so the finished thumbnail can find this row in the ListView
		// again.
		int position = cursor.getPosition();
		final TextView mTxtMsg = (TextView) view.findViewById(R.id.chat_txtMsg);
		LinearLayout mLLAudio = (LinearLayout) view.findViewById(R.id.chat_llAudio);
		View mViewIsMeAgain = view.findViewById(R.id.chat_viewIsMeAgain);
		ImageView mImgReceived = (ImageView) view.findViewById(R.id.chat_imgFile);
		TextView chat_Name = (TextView) view.findViewById(R.id.chat_Name);
		final TextView imgTickImage = (TextView) view.findViewById(R.id.imgTickedNew);
		final LinearLayout ll_DottedLine = (LinearLayout) view.findViewById(R.id.dooted_Line);
		ll_DottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ImageView mImgPlay = (ImageView) view.findViewById(R.id.chat_imgPlay);
		ImageView mImgLocation = (ImageView) view.findViewById(R.id.chat_imgLocation);
		ImageView mImgDownload = (ImageView) view.findViewById(R.id.chat_imgDownload);
		final RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.rLayout);
		TextView mTxtTime = (TextView) view.findViewById(R.id.chat_txtTime);
		CircularImageView imageViewProfile = (CircularImageView) view.findViewById(R.id.imageViewProfile);
		final TextView mTxtAudioProgress = (TextView) view.findViewById(R.id.chat_txtAudioTime);
		final ImageButton mBtnPlay = (ImageButton) view.findViewById(R.id.chat_btnPlay);
		// Row views are recycled, so the play icon and the flags below are reset on every bind
		// before the message type decides what to show.
		mBtnPlay.setImageResource(R.drawable.ic_action_play);
		final SeekBar mAudioSeekBar = (SeekBar) view.findViewById(R.id.chat_seekBar);

		if (isLoadingFirstTime) {
			mImgPlay.setVisibility(View.GONE);
			mImgLocation.setVisibility(View.GONE);
			mImgDownload.setVisibility(View.GONE);
			mImgReceived.setVisibility(View.GONE);
			imgTickImage.setVisibility(View.GONE);
			// The tag counts from the end of the cursor: with 10 rows, position 0 gets 9 and
			// position 9 gets 0.
			mImgLocation.setTag(cursor.getCount() - position - 1);
			mImgReceived.setTag(cursor.getCount() - position - 1);
			final Message data = new Message();
			final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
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
			// Integer flag columns become booleans; only the value 1 counts as true.
			data.IsMyMessage = IsMyMessage == 1 ? true : false;
			int IsReceived = cursor.getInt(cursor.getColumnIndex("IsReceived"));
			data.IsReceived = IsReceived == 1 ? true : false;
			int IsSent = cursor.getInt(cursor.getColumnIndex("IsSent"));
			data.IsSent = IsSent == 1 ? true : false;
			int Loaded = cursor.getInt(cursor.getColumnIndex("Loaded"));
			data.Loaded = Loaded == 1 ? true : false;
			int Unreaded = cursor.getInt(cursor.getColumnIndex("Unreaded"));
			data.Unreaded = Unreaded == 1 ? true : false;

			// IsSeen is read from the DAO rather than the cursor, so a row with this _id must
			// exist there, because the field is read straight off the query result.
			data.IsSeen = getMessageDAO().queryForId(_id).IsSeen;

			data.SenderImageURL = cursor.getString(cursor.getColumnIndex("SenderImageURL"));

			// A null or empty URL falls back to the default profile drawable.
			if (data.SenderImageURL != null && data.SenderImageURL.length() > 0) {
				Picasso.with(mActivity).load(data.SenderImageURL)
						.error(R.drawable.defaultprofile).into(imageViewProfile);
			} else {
				Picasso.with(mActivity).load(R.drawable.defaultprofile)
						.error(R.drawable.defaultprofile).into(imageViewProfile);
			}
			// If parsing fails, the error is only logged and MessageUTCDate is left unset.
			try {
				data.MessageUTCDate = mDBSDF.parse(cursor.getString(cursor
						.getColumnIndex("MessageUTCDate")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.setConversation(conversation);
			Log.i("chat adapter", "chat adapter: " + data.Type + " " + data.Text);

			// A seen receipt is sent only for an unread, incoming message in a conversation that
			// isn't a group; own messages and group chats publish nothing.
			if (Unreaded == 1) {
				if (false == conversation.isGroup()) {
					if (data.IsMyMessage == false) {
						pubnubUtil.publishSeen(data.PubnubID,
								Constants.sCURRENCT_OPENED_CHANNEL);
					}
				}
			}

			try {
				// Mark the message as read in the db
				updateBuilder.reset();
				// The where clause limits the update to this one row's _id.
				updateBuilder.updateColumnValue("Unreaded", false).where().eq("_id", _id);
				updateBuilder.update();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				mImgReceived.setImageBitmap(null);
				if (data != null) {
					// This second write goes through the DAO with the entity built from the
					// cursor, so every field set above is stored along with the cleared flag.
					if (data.Unreaded) {
						data.Unreaded = false;
						getMessageDAO().update(data);
					}

					if (data.IsMyMessage) {
						mViewIsMeAgain.setVisibility(View.GONE);
						// The second setGravity call replaces the first, so own messages end up
						// aligned to END and others to START, which both follow the layout
						// direction.
						mTxtTime.setGravity(Gravity.RIGHT);
						mTxtTime.setGravity(Gravity.END);
					} else {
						mViewIsMeAgain.setVisibility(View.GONE);
						mTxtTime.setGravity(Gravity.LEFT);
						mTxtTime.setGravity(Gravity.START);
					}

					mTxtMsg.getLayoutParams().width = (int) mPercentWidth;
					mTxtMsg.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					mTxtMsg.setText(data.Text);
					// Text and audio views start hidden; only the matching type branch shows its
					// own view.
					mTxtMsg.setVisibility(View.GONE);
					mLLAudio.setVisibility(View.GONE);
					if (data.Type != null) {
						if (data.Type.equals("Location")) {
							ChatUtils.resizeImageView(mImgLocation, 100);
							mImgLocation.setVisibility(View.VISIBLE);
							chat_Name.setText(data.SenderName);
							rLayout.setVisibility(View.GONE);
						} else if (data.Type.equals("image")
								|| data.Type.equals("video")) {
							String url = data.Text;
							rLayout.setVisibility(View.VISIBLE);
							mImgReceived.setVisibility(View.VISIBLE);
							chat_Name.setText(data.SenderName);
							mImgReceived.setPadding(mPadding, mPadding, mPadding,
									mPadding);

							mTxtMsg.setText(data.Description);

							if (data.Type.equals("image")) {
								if (url != null && url.length() > 0) {
									System.out.println("img url---" + url);
									ImageLoader.getInstance().displayImage(url, mImgReceived, mOptions);
								}
							} else {
								Log.i("video file url", "video file url: " + data.Text);
								mImgPlay.setVisibility(View.VISIBLE);
								// getChatFile returns null when the name would resolve outside the
								// chat folder; in that case, as with a file that doesn't exist
								// yet, the download icon is shown.
								File file = getChatFile(data.FileName);
								if (file != null && file.exists()) {
									// The thumbnail is decoded in the background; the row position
									// is kept to find the view when it finishes.
									Utils.executeAsyncTask(new GetVideoPicAsync(
											file.getAbsolutePath(), position), null);
								} else {
									mImgDownload.setVisibility(View.VISIBLE);
								}
							}

						} else if (data.Type.equals("audio")) {
							mImgReceived.setVisibility(View.GONE);
							rLayout.setVisibility(View.GONE);
							chat_Name.setText(data.SenderName);
							final File file = getChatFile(data.FileName);
							try {
								// A null file means the name resolved outside the chat folder, so
								// no time is shown and nothing is fetched.
								if (file == null) {
									mTxtAudioProgress.setText("");
								} else if (file.exists() == false) {
									mTxtAudioProgress.setText("Downloading...");
									// Fetches the file from the URL held in data.Text into the
									// chat folder path found above.
									ChatUtils.downloadParseFile(mActivity, data.Text, file);
								} else {
									// For audio, Description holds the length in milliseconds; a
									// value that isn't a number throws and is swallowed below,
									// leaving the progress text unchanged.
									data.FileDuration = "" + getAudioTime(Long.parseLong(data.Description));
									mTxtAudioProgress
											.setText("" + getAudioTime(Long.parseLong(data.Description)));
								}
							} catch (Exception e) {
							}

							mLLAudio.getLayoutParams().width = (int) mPercentWidth;
							mLLAudio.setVisibility(View.VISIBLE);
						} else if (data.Type.equals("text")) {
							rLayout.setVisibility(View.GONE);
							mTxtMsg.setText(data.Text);
							chat_Name.setText(data.SenderName);
							mTxtMsg.setVisibility(View.VISIBLE);
							mImgLocation.setVisibility(View.GONE);
						}
					}

					Date myNewDateFormat = data.MessageUTCDate;
					// A new formatter is built on every bind, using the default locale and time
					// zone.
					SimpleDateFormat mSDF = new SimpleDateFormat(
							"EEEE , MMMM dd , yyyy hh:mm a");
					String myNewDateFormatString = mSDF.format(myNewDateFormat);
					String time = myNewDateFormatString;
					// For own messages "Sent" is shown once the message is received; the seen
					// check runs after it, so "Seen" replaces "Sent" when both hold.
					if (data.IsReceived && data.IsMyMessage) {
						imgTickImage.setVisibility(View.VISIBLE);
						imgTickImage.setText("Sent");
						imgTickImage.setTextColor(Color.GRAY);
						chat_Name.setText(data.SenderName);
					}
					// IsSeen must not be null here, because equalsIgnoreCase is called on it.
					if (data.IsSeen.equalsIgnoreCase("seen") && data.IsMyMessage) {
						imgTickImage.setVisibility(View.VISIBLE);
						imgTickImage.setText("Seen");
						imgTickImage.setTextColor(Color.rgb(0, 153, 76));
						chat_Name.setText(data.SenderName);
					}
					mTxtTime.setText(time);
				}
			}
		}
	}

	/**
	 * Builds the path inside the chat folder and compares canonical paths, so a name such as
	 * "../x" that resolves outside the folder yields null, as does an IOException.
	 */
	private File getChatFile(String fileName) {
		File folder = ChatUtils.getFolderFile();
		File file = new File(folder.getAbsolutePath() + "/" + fileName);
		try {
			String base = folder.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Keeps only the last path segment of the given path and places it in the picture folder, so
	 * "/a/b/c.jpg" becomes the picture folder plus "/c.jpg".
	 */
	private File getCapturedImagePath(String imageUri) {
		String file = new File(imageUri).getName();
		File destFile = new File(ChatUtils.getPicFolderFile() + "/" + file);
		return destFile;
	}

	/**
	 * Stops playback only if the player is currently playing.
	 */
	public void onDestroy() {
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mAudioPlayer.stop();
		}
	}

	/**
	 * Makes a video thumbnail in the background and sets it on the row at the saved adapter
	 * position, if that row is still on screen.
	 */
	class GetVideoPicAsync extends AsyncTask<Void, Void, Bitmap> {
		private String mPath;
		private int mPos;

		public GetVideoPicAsync(String path, int position) {
			mPath = path;
			mPos = position;

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return ThumbnailUtils.createVideoThumbnail(mPath, 2);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// No view work is done once the activity is finishing.
				if (mActivity.isFinishing()) {
					return;
				}

				// The child index is the adapter position minus the first visible position, for
				// example position 12 with 10 first visible gives child 2; a row scrolled off
				// screen gives null.
				View view = mLVChat.getChildAt(mPos - mLVChat.getFirstVisiblePosition());
				if (view == null) {
					return;
				}

				ImageView imageView = (ImageView) view.findViewById(R.id.chat_imgFile);
				ChatUtils.resizeImageView(imageView, 350);
				imageView.setImageBitmap(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	private CyviRoDBHelper getDbHelper() {
		if (mdb == null) {
			mdb = new CyviRoDBHelper(mActivity);
		}
		return mdb;
	}

	private RuntimeExceptionDao<Message, Integer> getMessageDAO() {
		if (mMessageDAO == null) {
			mMessageDAO = getDbHelper().getMessageIntDataDao();
		}
		return mMessageDAO;
	}

	/**
	 * Decodes a local image scaled down for a 60 by 60 target, corrects its EXIF rotation and sets
	 * it on the view; when the file is missing or decoding gives null, the view is hidden.
	 */
	class LoadImage extends AsyncTask<Object, Void, Bitmap> {
		private ImageView imv;
		private String path;

		public LoadImage(ImageView imv, String _path) {
			this.imv = imv;
			this.path = _path;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			File file = new File(path);
			if (file.exists() == true) {
				System.out.println("img url---*************" + file);
				bitmap = decodeSampledBitmapFromResource(path, 60, 60);
				bitmap = imageOreintationValidator(bitmap, path);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && imv != null) {
				imv.setImageBitmap(result);
			} else {
				imv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The first decode reads only the image size, so the sample size can be chosen before any
	 * pixels are allocated.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathToFile, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathToFile, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathToFile, options);
	}

	/**
	 * Example with a 1000 by 600 image and a 60 by 60 target: heightRatio = round(10.0) = 10 and
	 * widthRatio = round(16.67) = 17, so 10 is returned; the decoder uses powers of two, which
	 * rounds this down to 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Only the three rotation values change the bitmap; a missing tag, flips or an IOException
	 * return the input as it is.
	 */
	private Bitmap imageOreintationValidator(Bitmap bitmap, String path) {
		ExifInterface ei;
		try {
			ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateImage(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateImage(bitmap, 180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateImage(bitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null if creating the rotated copy runs out of memory.
	 */
	private Bitmap rotateImage(Bitmap source, float angle) {
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Takes a length in milliseconds; the pattern has no hour field, so 3675000 ms (61 min 15 s)
	 * shows as "01:15".
	 */
	private String getAudioTime(long mSeconds) {
		Date mDate = new Date(mSeconds);
		return mDateFormater.format(mDate);
	}
}
