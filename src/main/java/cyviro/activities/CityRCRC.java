/*
 * Lists the active RCCity records whose state pointer matches the static cityId, and hands the
 * chosen city to RCRCActivity through its static fields. onCreate sets up the list and starts the
 * load. The query callback builds a GenericAdapter whose binder writes each row's title and
 * records that a title was shown. A tap copies the record's id and title into RCRCActivity.cityID
 * and cityName. If any title had been bound, it also switches RCRCActivity's step flags to branch
 * before finishing. cityId must be set before launch, since the query reads it in onCreate.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

/**
 * Registers itself as the row click listener only after a successful load.
 */
public class CityRCRC extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView mListView;
	private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
	ViewHolder mHolder = new ViewHolder();
	boolean isLoadingFirstTime = true;
	public static ParseObject pObject;
	public static String pObjectID = "";
	private GenericAdapter<ParseObject> mAdapter;
	public static String cityId = "";
	/**
	 * Static; each load replaces it with a new query object and adds its constraints to that
	 * instance.
	 */
	public static ParseQuery<ParseObject> requestQuery = ParseQuery
			.getQuery("RCCity");

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_selection);
		mListView = (ListView) findView(R.id.listView_areaSelection);
		countryList();

	}

	/**
	 * Each call replaces the static query, so constraints from an earlier load never carry over.
	 * Results arrive asynchronously in the callback.
	 */
	public void countryList() {
		requestQuery = ParseQuery.getQuery("RCCity");
		requestQuery
				.whereEqualTo("state",
						ParseObject.createWithoutData("RCState", cityId))
				.whereEqualTo("isActive", true);
		requestQuery.whereEqualTo("isActive", true);
		showLoadingDialog();
		requestQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// Closed first, so both the success and error paths hide the dialog.
				dismissLoadingDialog();
				if (e == null) {
					// onItemClick reads this list by row position, so it must back the adapter.
					mItems = (ArrayList<ParseObject>) objects;
					mAdapter = new GenericAdapter<ParseObject>(
							getApplicationContext(), mItems,
							R.layout.area_selection_row_layout,
							mNotificationsBinder);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(CityRCRC.this);
				} else {
					int errorCode = e.getCode();
					// ParseException codes 100, 101 and 124 share one message. Other codes show
					// the same message and leave the list empty.
					switch (errorCode) {
					default:
					case ParseException.CONNECTION_FAILED:
						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();

						break;
					case ParseException.OBJECT_NOT_FOUND:
						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();

						break;
					case ParseException.TIMEOUT:

						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();

						break;
					}

				}
			}
		});

	}

	private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

		@Override
		public void bind(ParseObject data, android.view.View view, int position) {
			// On the first-load path, the title view is found and filled, and the shared holder is
			// tagged onto the row. On the other path, only the tag is read back.
			if (isLoadingFirstTime) {

				if (data.has("title")) {
					mHolder.txtTitle = (TextView) view
							.findViewById(R.id.txtTitle);
					mHolder.txtTitle.setText(data.getString("title"));
					// Becomes true once any row binds a title and never resets, so one titled row
					// is enough to enable the step switch in onItemClick.
					allowCondition = true;
				}
				view.setTag(mHolder);

			} else {

				mHolder = (ViewHolder) view.getTag();

			}

		};

		@Override
		public void bind(ParseObject data, View view) {

		}

	};
	/**
	 * Declared after the binder, but it is only read or written when rows bind and when items are
	 * tapped, both after construction.
	 */
	boolean allowCondition = false;

	/**
	 * Only txtTitle is assigned in this file; the other references stay null.
	 */
	static class ViewHolder {
		TextView txtTitle, txtDateTime;
		private TextView mTxtDesciption;
		Button btnRequest;
		private TextView mTxtTime;
		LinearLayout ll_main_list_layout;
		private CircularImageView mImageProfile;
		private CircularImageView mll_State;
		ViewGroup header;
		Button btn;
		Button footerRefreshBtn;
		Button btnRefresh;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With at least one titled city shown, the selection moves RCRCActivity to the branch step
		// and clears the country, state and city flags.
		if (allowCondition) {
			RCRCActivity.branch = true;
			RCRCActivity.country = false;
			RCRCActivity.state = false;
			RCRCActivity.city = false;
		}
		// Row position indexes mItems directly, because the adapter shows that same list.
		ParseObject parseObject = mItems.get(position);
		RCRCActivity.cityID = parseObject.getObjectId().toString();
		RCRCActivity.cityName = parseObject.getString("title");
		// Finishes without a result intent. RCRCActivity picks up the choice from its static
		// fields.
		finish();
	}

}
