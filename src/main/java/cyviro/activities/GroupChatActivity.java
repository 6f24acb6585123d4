/*
 * Runs one chat screen for the channel in Constants.sCURRENCT_OPENED_CHANNEL: it shows stored
 * messages through a cursor loader, publishes typed text, location, photos, videos and
 * hold-to-record voice notes through PubnubUtil, and signals typing to other members. Media goes
 * through updateToCahtlist, which hands non-audio items to pubnubUtil.addConversation. The media
 * is then turned into bytes and uploaded as a Parse file by sendFileToChannel, whose callback
 * publishes the file URL. A broadcast receiver, registered in onResume and removed in onPause,
 * requeries the cursor and toggles the typing icon. In isFromPeople mode the input bar is hidden,
 * and the channel is subscribed and its history requested instead.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import dal.CyviRoDBHelper;

import entities.Conversation;
import entities.PubnubMessage;

import helper.ChatUtils;
import helper.Constants;
import helper.ImageCompressionAsyncTask;
import helper.LocationPubnubIniti;
import helper.Utils;

import interfaces.FileListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cyviro.adapters.CurserChatAdapter;
import cyviro.framework.BaseActivity;

import pubnub.PubnubUtil;

import services.ReadByteArrayAsync;

import views.ChatListView;
import views.CircularImageView;

/**
 * Serves as its own click listener for the send and menu buttons, as the FileListener that
 * receives media bytes, and as the loader callbacks that feed CurserChatAdapter.
 */
public class GroupChatActivity extends BaseActivity implements FileListener,
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The included layout view that loadChat hides in isFromPeople mode.
	 */
	View v;
	private LinearLayout linearlayout;
	private LinearLayout ll_mikeBtn,ll_text;


	private CurserChatAdapter mBuilder;
	private CircularImageView mImgNewImage;
	private ImageView mImgTyping;
	private TextView txtTitle;
	/**
	 * Starts as 5 dp and is scaled to pixels in onCreate; at density 2.0 it becomes 10.
	 */
	private int mPadding = 5;
	/**
	 * Formats elapsed milliseconds as minutes and seconds. onCreate sets its zone to UTC so that a
	 * Date built from a duration is not shifted by the local offset; for example, 65000 ms shows
	 * as 01:05.
	 */
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("mm:ss",
			Locale.UK);
	private ChatListView mLVChat;
	private Handler mRecordHandler = new Handler();
	private EditText mEdtChat;
	private MediaRecorder mRecorder;
	/**
	 * The mic button's bounds in its parent's coordinates, captured on ACTION_DOWN and used to
	 * cancel a recording when the finger slides off.
	 */
	private Rect rectAudioButton;
	private ImageButton mBtnSendText, mBtnSendAudio, mBtnSendImage;
	private TextView mTxtAudioRecordTimeHover;
	/**
	 * Wall-clock time the current recording started, read by mUpdateTimeTask for the on-screen
	 * timer.
	 */
	private long mStartTime;
	private RelativeLayout mLLAudioRecordingHover;
	/**
	 * Time of the last ACTION_DOWN on the mic button; set back to 0 after ACTION_UP.
	 */
	private long mLastDown;
	/**
	 * Length in milliseconds of the last press, kept from ACTION_UP until the click handler sends
	 * or discards the note and resets it to 0.
	 */
	private long mLastDuration;
	private CyviRoDBHelper mdb;
	/**
	 * Request codes that onActivityResult uses to tell the four pickers apart; they only need to
	 * be distinct.
	 */
	private static int REQUEST_PIC_CAMERA = 109, REQUEST_PIC_GALLARY = 139,
			REQUEST_VIDEO_RECORD = 1211, REQUEST_VIDEO_GALLARY = 1221;

	/**
	 * Absolute path of the file the current voice note is written to, set by startRecording and
	 * read by updateToCahtlist.
	 */
	private String fileName = "";
	private Uri mPicUri, mVideoUri;
	/**
	 * canChat gates every sending path in the touch and click handlers and is read from the intent
	 * in onCreate.
	 */
	private boolean canChat = true, isFromPeople = false;
	Uri mImageCaptureUri;
	/**
	 * Set to false once a recording is cancelled or discarded, so later ACTION_MOVE and ACTION_UP
	 * events of the same press are ignored; ACTION_DOWN sets it back to true.
	 */
	boolean shouldRecord = true;
	PubnubUtil pubnubUtil = PubnubUtil.getInstance();
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
	/**
	 * Redraws the elapsed recording time and reposts itself every second until the touch handler
	 * removes it on release or cancel.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long start = mStartTime;
			long millis = System.currentTimeMillis() - start;
			String text2 = getAudioTime(millis);
			mTxtAudioRecordTimeHover.setText(text2);
			mRecordHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Re-enables recording when run.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			shouldRecord = true;
		}
	};

	private DisplayImageOptions mOptions;
	Conversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat);
		getActionBar().hide();
		// The writing clock starts at now, so keystrokes in the first 3 seconds after opening
		// publish no typing signal.
		mLastWritingMsgDate = new Date();
		mOptions = Utils.getImageLoadingOptions(0);
		mDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));

		// A missing extras bundle makes getExtras return null and the call throws; the catch
		// leaves canChat at its default true. A bundle without the key makes getBoolean return
		// false.
		try {
			canChat = getIntent().getExtras().getBoolean("canChat");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			isFromPeople = getIntent().getExtras().getBoolean("isFromPeople");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mEdtChat = (EditText) findView(R.id.chat_edtChat);

		mEdtChat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Publishes a typing signal at most once per 3 whole seconds and does nothing for
				// an empty field or in isFromPeople mode. For example, with the last signal at 10
				// s, a keystroke at 12.9 s gives 2 and sends nothing, while one at 13.2 s gives 3,
				// sends and resets the clock.
				if (canChat && (!isFromPeople)) {
					if (s.toString().length() == 0) {
						// No message, no need to publish writing
						return;
					}
					Date currentDate = new Date();
					long allSeconds = (currentDate.getTime() - mLastWritingMsgDate
							.getTime()) / 1000;
					if (allSeconds >= 3) {
						mLastWritingMsgDate = new Date();
						// send writing
						pubnubUtil.publishStartWriting(Constants.sCURRENCT_OPENED_CHANNEL);
					}
				}

			}
		});

		txtTitle = (TextView) findView(R.id.txtTitle);
		mImgNewImage = (CircularImageView) findView(R.id.imgNewProfileImage);


		mImgTyping = (ImageView) findView(R.id.chat_imgTyping);
		Utils.setImageAlpha(mImgTyping, 145F);
		mBtnSendText = (ImageButton) findView(R.id.chat_btnSend);
		mBtnSendAudio = (ImageButton) findView(R.id.chat_btnMic);

		ll_mikeBtn= (LinearLayout) findView(R.id.ll_mikeBtn);
		v= (View) findView(R.id.include_layout);
		ll_text= (LinearLayout) findView(R.id.ll_text);
		int newColor = getResources().getColor(R.color.red);
		mBtnSendAudio.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		int blackColor = getResources().getColor(R.color.black);
		mBtnSendText.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);

		mBtnSendImage = (ImageButton) findView(R.id.chat_btnOpenMenu);
		mLLAudioRecordingHover = (RelativeLayout) findView(R.id.chat_llAudioRecordingHover);
		mTxtAudioRecordTimeHover = (TextView) findView(R.id.chat_txtAudioRecordTime);


		linearlayout= (LinearLayout) findView(R.id.linearLayout);
		mBtnSendText.setOnClickListener(this);
		mBtnSendImage.setOnClickListener(this);
		// Tapping this layout closes the screen without calling setResult, so the caller gets the
		// default cancelled result.
		linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});



		// Runs after the touch handler's ACTION_UP has stored timeSeconds, because the button's
		// own onTouchEvent delivers the click. A press under 4 whole seconds is stopped without
		// sending; a longer one is sent. For example, 3900 ms gives 3 and is dropped, while 4100
		// ms gives 4 and goes out with description 4100.
		mBtnSendAudio.setOnClickListener(new View.OnClickListener() {

			// audio functions
			@Override
			public void onClick(View v) {
				if(4>timeSeconds){
					shouldRecord = false;
					stopRecording(false,0);
					mLastDuration = 0;
				}
				else{
					stopRecording(true,mLastDuration);
					mLastDuration = 0;
				}
			}
		});
		mBtnSendAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Consumes the event without passing it to the button, so no click follows either.
				if (!canChat) {
					Toast.makeText(getBaseContext(), "Turned Off Chat",
							Toast.LENGTH_SHORT).show();
					return true;
				}

				// A press starts a new recorder and the timer; the first tick comes after 100 ms
				// and then one every second.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mLastDown = System.currentTimeMillis();
					shouldRecord = true;
					startRecording();
					mLLAudioRecordingHover.setVisibility(View.VISIBLE);
					rectAudioButton = new Rect(v.getLeft(), v.getTop(),
							v.getRight(), v.getBottom());
					mStartTime = System.currentTimeMillis();
					mRecordHandler.removeCallbacks(mUpdateTimeTask);
					mRecordHandler.postDelayed(mUpdateTimeTask, 100);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a press that is still recording stores its duration here; the click
					// that follows decides whether to send.
					if (shouldRecord) {
						mLLAudioRecordingHover.setVisibility(View.GONE);
						mLastDuration = System.currentTimeMillis() - mLastDown;
						timeSeconds = TimeUnit.MILLISECONDS.toSeconds(mLastDuration);
						mLastDown = 0;

						mRecordHandler.removeCallbacks(mUpdateTimeTask);
						mLLAudioRecordingHover.setVisibility(View.GONE);
					}
				}
				// Event coordinates are relative to the button, so adding its left and top moves
				// them into the parent coordinates of rectAudioButton. With the button's left at
				// 600, an x of -30 gives 570, which lies outside and cancels the recording without
				// sending.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (rectAudioButton.contains(
							v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY()) || !shouldRecord) {

					} else {
						mRecordHandler.removeCallbacks(mUpdateTimeTask);
						shouldRecord = false;

						stopRecording(shouldRecord,0);
						mLLAudioRecordingHover.setVisibility(View.GONE);
					}
				}
				// Passing the event on lets the button deliver its click after ACTION_UP.
				return v.onTouchEvent(event);
			}
		});

		mLVChat = (ChatListView) findView(R.id.chat_listView);

		mLVChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		mLVChat.setStackFromBottom(true);

		float scale = getResources().getDisplayMetrics().density;
		mPadding = (int) (mPadding * scale);

		// In isFromPeople mode loadChat runs before the loader is started.
		if ( isFromPeople) {
			// join the pubnub channel
			showLoadingDialog("Refreshing...");
			loadChat();
		}

		// If no stored conversation matches the channel, no loader starts, and outside
		// isFromPeople mode onResume then finishes the screen.
		conversation = ChatUtils.getConversationByChannel(getBaseContext(),Constants.sCURRENCT_OPENED_CHANNEL);
		if (conversation != null)
			getSupportLoaderManager().initLoader(0, null, this);
		// A group's title opens its details.
		if (conversation != null && conversation.isGroup())
			txtTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(GroupChatActivity.this, NewGroupChatActivity.class)
							.putExtra("groupId", conversation.getChannel()));
				}
			});
	}

	/**
	 * Switches the screen to view-only by hiding the text input, the included layout and the
	 * header image and centering the mic button. It then subscribes to the channel and requests
	 * its history, and dismisses the dialog as soon as these calls return.
	 */
	private void loadChat() {

		ll_text.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		mImgNewImage.setVisibility(View.INVISIBLE);

		ll_mikeBtn.setGravity(Gravity.CENTER);



		pubnubUtil.subscribeChannel(Constants.sCURRENCT_OPENED_CHANNEL);
		pubnubUtil.loadHistory();
		dismissLoadingDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onBackPressed();
		return true;
	}
	/**
	 * Returns RESULT_OK with an empty intent to the caller.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * Creates the database helper on first use and reuses it for later loaders.
	 */
	private CyviRoDBHelper getDbHelper() {
		if (null == mdb) {
			mdb = new CyviRoDBHelper(getBaseContext());
		}
		return mdb;
	}
	/**
	 * Records AAC audio in an MPEG-4 container from the microphone into a new file from ChatUtils.
	 * Errors from prepare or start are printed and leave mRecorder set; stopRecording then absorbs
	 * the errors that follow in its own catches.
	 */
	public void startRecording() {

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		File file = ChatUtils.getOutputMediaFile(20202, false);
		fileName = file.getAbsolutePath();
		if (fileName == null) {
			Toast.makeText(getBaseContext(), "Location is null!",
					Toast.LENGTH_SHORT).show();
		} else {
			mRecorder.setOutputFile(fileName);
		}
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the recorder, stores the length as the audio description and, when
	 * shouldRecord is true, sends the file. The parameter hides the field of the same name. The
	 * cancel paths pass false and 0, so nothing is sent on them.
	 */
	private void stopRecording(boolean shouldRecord, long length) {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				mRecorder.reset();
				mRecorder.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		lengtthh = length;
		if (shouldRecord)
			updateToCahtlist(this, shouldRecord, "audio", null);
	}

	/**
	 * Duration in milliseconds of the last voice note, written by stopRecording and used as the
	 * audio description.
	 */
	long lengtthh = 0;
	/**
	 * True until the first onResume fills in the header, so later resumes skip that step.
	 */
	boolean isLoaded = true;
	@Override
	protected void onResume() {
		super.onResume();
		if (isLoaded && (!isFromPeople)) {
			isLoaded = false;

			try {
				// A missing conversation here, or any exception while filling the header, closes
				// the screen with a connection message.
				if (null != mImgNewImage && conversation != null) {
					mImgNewImage.setVisibility(View.VISIBLE);
					if (conversation.getName().length() > 20)
						conversation.getName().substring(0, 20);
					else if (conversation.getName().length() > 15)
						conversation.getName().substring(0, 15);
					txtTitle.setText(conversation.getName());
					if (!TextUtils.isEmpty(conversation.getImageUrl()))
						ImageLoader.getInstance().displayImage(
								conversation.getImageUrl(), mImgNewImage,
								mOptions);
				} else {
					finish();
					Toast.makeText(getBaseContext(),
							"Please check your internet connection and try again..",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				finish();
				Toast.makeText(getBaseContext(),
						"Please check your internet connection and try again..",
						Toast.LENGTH_LONG).show();
			}
		}

		// The receiver is registered on every resume and removed in onPause, so each registration
		// is paired with one unregister.
		try {
			registerReceiver(this.mBroadcastRefresh, new IntentFilter(
					Constants.sREFRESH));
		} catch (NullPointerException e) {
			finish();
			Toast.makeText(getBaseContext(),
					"Please check your internet connection and try again",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mBuilder)
			mBuilder.onDestroy();
		sActivityChat = null;
	}

	@Override
	protected void onStart() {
		sActivityGroupChat = this;
		super.onStart();
	}

	/**
	 * Unregistering here matches the registration in onResume; calling it without that
	 * registration would throw.
	 */
	@Override
	protected void onPause() {
		if (null != mBuilder)
			mBuilder.onDestroy();
		unregisterReceiver(mBroadcastRefresh);
		super.onPause();

	}

	/**
	 * Treats the duration as a time since the epoch; with the UTC zone set in onCreate this gives
	 * mm:ss, and hours are dropped, so 3665000 ms shows as 01:05.
	 */
	private String getAudioTime(long milliSecs) {
		return mDateFormater.format(new Date(milliSecs));
	}

	/**
	 * Uploads image bytes as a JPEG whose name joins the calling thread's CPU time in milliseconds
	 * with the current user's object id, sending 640x960 as the description.
	 */
	@Override
	public void onFileUpdate(byte[] imageByteArray) {

		String fileNameFinal = SystemClock.currentThreadTimeMillis()
				+ ParseUser.getCurrentUser().getObjectId() + ".jpeg";
		sendFileToChannel(imageByteArray, "image", fileNameFinal, "640x960");
	}

	/**
	 * Returns the current user's profile image URL, or an empty string when the user has no
	 * profileImage.
	 */
	public String MyProfileImgURL() {
		String x = "";
		if (ParseUser.getCurrentUser().containsKey("profileImage")) {
			x = ParseUser.getCurrentUser().getParseFile("profileImage")
					.getUrl().toString();
		}
		return x;
	}


	/**
	 * Prepares one outgoing media item. For audio it uses the recorded file and its stored length;
	 * otherwise it resolves the URI to a path and tries to read a duration with MediaPlayer.
	 * Non-audio items go to addConversation at once, then images go to ImageCompressionAsyncTask
	 * and videos to ReadByteArrayAsync, each with this activity passed in. Audio is read and
	 * uploaded when from is true, and its file is deleted otherwise; from matters only for audio.
	 */
	private void updateToCahtlist(Context context, boolean from,
			 String type, Uri uri) {
		String path = "", desc = "";
		File f = null;
		if (!type.equals("audio")) {
			path = ChatUtils.getPathFromUri(this, uri);
			desc = "" + new File(path).getName();
			f = new File(path);
		} else {
			f = new File(fileName);
			path = f.getAbsolutePath();
			desc = "" + lengtthh;
		}
		// A nanosecond timestamp id used by addConversation and, through this field, by the
		// publish call made when the upload completes.
		uniSendId = ""
				+ ChatUtils.dateTimeToUnixNanoSecond(ChatUtils
						.GetUTCdatetimeAsDate(new Date()));

				PubnubMessage msg = new PubnubMessage();
			msg.setMessage(path);

		if (!type.equals("audio")) {
			MediaPlayer mPlayer = new MediaPlayer();

			try {
				mPlayer.setDataSource(path);
				long time = mPlayer.getDuration();
				msg.setDescription("" + time);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			msg.setDescription(desc);
		}

		msg.setId(uniSendId);
		msg.setSenderimage(MyProfileImgURL());
		// String.valueOf turns a missing name into the text null instead of failing.
		msg.setSendername(String.valueOf(ParseUser.getCurrentUser().getString(
				"firstName"))
				+ " "
				+ String.valueOf(ParseUser.getCurrentUser().getString(
						"lastName")));
		msg.setType(type);
		if (!type.equals("audio")) {
			pubnubUtil.addConversation(msg,
					Constants.sCURRENCT_OPENED_CHANNEL, type, f.getName(),
					uniSendId);
		}

		if (type.equals("image")) {
			new ImageCompressionAsyncTask(this, false, "image").execute(uri);
		} else if (type.equals("video")) {
			new ReadByteArrayAsync(this, "video").execute(uri);
		} else if (type.equals("audio")) {
			if (from) {
				try {
					byte[] bFile = new byte[(int) f.length()];
					byte[] theByteArray = Utils.readFileToByteArray(f);
					sendFileToChannel(theByteArray, "audio", f.getAbsolutePath(),
							desc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					f.delete();
				} catch (Exception ex) {
				}
			}
		}
	}
	String uniSendId = null;

	/**
	 * The bytes are uploaded as a file named after the last path segment. The resulting URL is
	 * published to the open channel according to type; a failed upload publishes nothing.
	 */
	private void sendFileToChannel(final byte[] fileByteArray,
			final String type, final String path,final String desc) {
		File f = new File(path);
		final ParseFile file = new ParseFile(f.getName(), fileByteArray);

		file.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					Toast.makeText(getBaseContext(),
							"Please check your internet connection and try again",
							Toast.LENGTH_LONG).show();
				} else if (type.equals("image")) {
					pubnubUtil.publishImage(
							Constants.sCURRENCT_OPENED_CHANNEL, file.getUrl(),
							desc, uniSendId, type, conversation);
				} else if (type.equals("audio")) {
					pubnubUtil.publishAudio(
							Constants.sCURRENCT_OPENED_CHANNEL, file.getUrl(),
							desc, uniSendId, type, conversation);
				} else if (type.equals("video")) {
					pubnubUtil.publishVideo(
							Constants.sCURRENCT_OPENED_CHANNEL, file.getUrl(),
							desc, uniSendId, type, conversation);
				}
			}
		});
	}

	// Fetch Messages using cursor
	private SQLiteCursorLoader mLoader = null;

	/**
	 * Launches the camera to write a photo into a file from CameraSupportClass and keeps its URI
	 * in mImageCaptureUri for onActivityResult. If no file could be created, nothing is launched.
	 */
	public void startCamera() {

		final CameraSupportClass cameraSupport = new CameraSupportClass(this);
		File photoFile = null;
		try {
			photoFile = cameraSupport
					.setUpPhotoVideoFile(CameraSupportClass.IMG_FORMAT);
		} catch (Exception ex) {

		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (photoFile != null) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			mImageCaptureUri=Uri.fromFile(photoFile);
			System.out.println("image uri-"+mImageCaptureUri);
			startActivityForResult(cameraIntent,
					REQUEST_PIC_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results that are not RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PIC_CAMERA) {
				// Camera results are handled through the capture URI saved in startCamera, not
				// through data.
				Uri abc= Uri.fromFile(new File(mImageCaptureUri.getPath()));
				System.out.println("image uri2-"+abc);
				updateToCahtlist(this, false, "image",abc);

			} else if (requestCode == REQUEST_PIC_GALLARY) {

				updateToCahtlist(this, true, "image", data.getData());
			} else if (requestCode == REQUEST_VIDEO_RECORD) {
				// The URI set when recording began is kept; the one the recorder returns is used
				// only when none was set.
				if (null != data && null != data.getData()
						&& null == mVideoUri) {
					mVideoUri = data.getData();
				}
				System.out.println("ReadByteArrayAsync-mVideoUri-"+mVideoUri);

				updateToCahtlist(this, true, "video", mVideoUri);
			} else if (requestCode == REQUEST_VIDEO_GALLARY) {
				// Videos over 10 MB are refused. Smaller ones are copied into the directory given
				// by ChatUtils, and the picked URI is what gets sent.
				String path = ChatUtils.getPathFromUri(this, data.getData());
				File srcFile = new File(path);
				if (ChatUtils.getFileSizeInMBs(srcFile) <= 10) {
					File destDir = ChatUtils.getOutputMediaFile(30303,
							true);
					File destFile = new File(destDir.getAbsoluteFile(),
							srcFile.getName());
					try {
						Utils.copyFile(srcFile, destFile);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					updateToCahtlist(this, true, "video", data.getData());
				} else {
					Toast.makeText(getBaseContext(),
							"File size must be less than 10 mb.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Throttle state for text sends: time1 holds the last send in whole seconds. timeSeconds holds
	 * the length of the last voice press.
	 */
	long difference;
	boolean isFirstTimeText;
	long time1, time2;
	long timeSeconds;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chat_btnOpenMenu:
			if (!canChat) {
				Toast.makeText(getBaseContext(), "Turned Off Chat",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Order matters: the dialog listener below switches on the item index.
			final CharSequence[] items = { "Record video",
					"Take photo", "Choose photo from library",
					"Choose video from library", "Share location" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {

							case 0:
								try {

									final CameraSupportClass cameraSupport = new CameraSupportClass(
											GroupChatActivity.this);
									try {
										File f2 = cameraSupport
												.setUpPhotoVideoFile(CameraSupportClass.VIDEO_FORMAT);
									} catch (Exception ex) {

									}
									// The video recorder is told to write to this URI, which
									// onActivityResult later prefers over any URI returned.
									mVideoUri = Uri.fromFile(ChatUtils.getOutputMediaFile(30303, false));
									System.out.println("mVideoUri--"+String.valueOf(mVideoUri));
									ChatUtils.recordVideo(
											GroupChatActivity.this, mVideoUri,
											REQUEST_VIDEO_RECORD);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								break;
							case 1:
								try {
									startCamera();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								break;
							case 2:

								Intent photoPickerIntent = new Intent(
										Intent.ACTION_PICK);
								photoPickerIntent.setType("image/*");
								startActivityForResult(photoPickerIntent,
										REQUEST_PIC_GALLARY);
								break;
							case 3:
								Intent videoPickerIntent = new Intent(
										Intent.ACTION_PICK);
								videoPickerIntent.setType("video/*");
								startActivityForResult(videoPickerIntent,
										REQUEST_VIDEO_GALLARY);
								break;
							// Sharing location needs a known position from LocationPubnubIniti;
							// without one, only a toast appears.
							case 4:
								if (locationPubnubIniti.getsMY_LOCATION() != null) {
									pubnubUtil
											.publishLocation(
													Constants.sCURRENCT_OPENED_CHANNEL,
													locationPubnubIniti.getsMY_LOCATION()
															.getLatitude(),
													locationPubnubIniti.getsMY_LOCATION()
															.getLongitude());
								} else {
									Toast.makeText(getBaseContext(),
											"GPS fix required",
											Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								break;
							}
						}
					}).setNegativeButton("Cancel", null);

			AlertDialog alert = builder.create();
			alert.show();

			break;
		case R.id.chat_btnSend:
			if (!canChat) {
				Toast.makeText(getBaseContext(), "Turned Off Chat",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Text that is empty after trimming is not sent. Once non-empty, the field is cleared
			// even when the throttle refuses the send.
			String txt = mEdtChat.getText().toString().trim();
			if (txt.length() != 0) {
				Log.e("chanen name",
						"chanen name: " + Constants.sCURRENCT_OPENED_CHANNEL);
				// isFirstTimeText starts false, so sends take the else branch, and with time1
				// still 0 the first difference is large and passes. After that a new whole second
				// is needed: sends at 100.9 s and 101.2 s both go out, while at 101.1 s and 101.8
				// s the difference is 0 and the second is refused.
				if(isFirstTimeText){
					 isFirstTimeText = false;
					Utils.executeAsyncTask(new PublishTextAsync(), txt);
					time1 = System.currentTimeMillis() / 1000;
				}else{
					time2 = System.currentTimeMillis() / 1000;
					difference = time2 - time1;
					if (difference < 1) {
						Toast.makeText(this,
								"You are too fast",
								Toast.LENGTH_SHORT).show();
					}else{
						Utils.executeAsyncTask(new PublishTextAsync(), txt);
						time1 = time2;
					}
				}
				mEdtChat.setText("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads bytes read from a URI. Images pass the URI string, so its last segment names the
	 * upload; videos pass the resolved path. The file name goes out as the description.
	 */
	@Override
	public void onFetchByteArray(byte[] data, String publishType, Uri uri) {
		if (data == null) {
			Toast toast = Toast.makeText(getBaseContext(),
					"Couldn't read image file from path", Toast.LENGTH_SHORT);
			toast.show();
		} else {

			String path = ChatUtils.getPathFromUri(this, uri);
			String name = new File(path).getName();
			if(publishType.equals("image")){
				sendFileToChannel(data, publishType, uri.toString(), name);
			}else{
				sendFileToChannel(data, publishType, path, name);
			}
		}
	}

	/**
	 * Publishes one text to the open channel off the main thread.
	 */
	class PublishTextAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			pubnubUtil.publish(Constants.sCURRENCT_OPENED_CHANNEL, params[0],
					conversation);
			return null;
		}

	}

	/**
	 * Returns null when there is no conversation; otherwise it queries all stored messages of this
	 * conversation joined to its row.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SQLiteCursorLoader loader = null;
		if (null != conversation) {
			mLoader = new SQLiteCursorLoader(
					this,
					getDbHelper(),
					"SELECT DISTINCT message. _id , Description, Unreaded, FileDuration, FileName, ID, MessageUTCDate, PubnubID, SenderId, SenderName,SenderImageURL,Text , Type, URL, mConversation_id, IsMyMessage , IsReceived,  IsSent, Loaded, Unreaded"
							+ " FROM message INNER JOIN  conversation on  message.mConversation_id = conversation._id"
							+ " where mConversation_id = ?",
					new String[] { String.valueOf(conversation.getConversationId()) });
			loader = mLoader;
		}
		return loader;
	}

	/**
	 * Each delivery builds a fresh adapter on the new cursor and sets it on the list.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		mLoader = (SQLiteCursorLoader) arg0;
		mBuilder = new CurserChatAdapter(this, cursor, conversation, mLVChat);
		mLVChat.setAdapter(mBuilder);
		mBuilder.swapCursor(cursor);
	}

	/**
	 * Detaches the cursor from the adapter when the loader resets.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		mBuilder.changeCursor(null);
		mBuilder.swapCursor(null);
	}

	/**
	 * Time the last typing signal was published; afterTextChanged compares against it.
	 */
	private Date mLastWritingMsgDate;

	private BroadcastReceiver mBroadcastRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A "writing" extra shows the typing icon, and a timer hides it again 3 seconds later.
			// Any other broadcast ends the loading dialog and reloads the messages when it names
			// this channel or an empty channel.
			Bundle bndle = intent.getExtras();

			if (bndle.containsKey("writing")) {
				if ((bndle.getString("writing").equals("writing"))
						&& (!isFromPeople)) {
					mImgTyping.setVisibility(View.VISIBLE);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mImgTyping.setVisibility(View.INVISIBLE);
						}
					}, 3000);
				} else {
					mImgTyping.setVisibility(View.INVISIBLE);
				}
			} else {

				String channel = bndle.getString("channel");

				if (Constants.sCURRENCT_OPENED_CHANNEL.equals(channel)
						|| (channel.length() == 0)) {
					dismissLoadingDialog();
					// onContentChanged makes the loader requery, which ends in onLoadFinished with
					// a new adapter.
					if (mLoader != null)
						mLoader.onContentChanged();
				}
			}
		}
	};



}
