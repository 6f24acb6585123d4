/*
 * Lets the current user pick the disaster risks they care about and completes their 1BC
 * registration. populateRiskList queries active Disaster records sorted by title. loadDisaster
 * marks each record as selected when its id appears in the user's stored disasterList, and the
 * result feeds a OneBCAdapter. addObject appends a disaster to that stored list and saves the
 * user. The Done button saves is1BC. After the thank-you dialog, it either closes the screen or
 * also saves isRCRCSuggested and returns to MainLandingActivity.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import helper.Constants;
import helper.RiskUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import cyviro.adapters.OneBCAdapter;
import cyviro.framework.BaseActivity;

public class OneBCRiskActivity extends BaseActivity
{
	ListView riskListView;
	Button btnDone;
	/**
	 * Holds the last Disaster query result, which is set in populateRiskList's callback.
	 */
	List<ParseObject> parseOjects;
	/**
	 * Working list for addObject. It is replaced by the user's stored disasterList when one
	 * exists; otherwise it keeps collecting disasters across calls.
	 */
	List<ParseObject> list = new ArrayList();
	public static boolean fromMainScreen;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_1bc_arearisk);
		btnDone = (Button)findViewById(R.id.btnDone);
		riskListView = ((ListView)findViewById(R.id.riskareadListView));
		riskListView.setDivider(null);
		riskListView.setDividerHeight(0);
		populateRiskList();

		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The save is asynchronous, so the dialog stays up until the callback dismisses it
				// on either path.
				showLoadingDialog();
				final ParseUser pUser = ParseUser.getCurrentUser();
				pUser.put("is1BC", true);
				// The callback checks e, so the thank-you dialog appears only if the save succeeded.
				pUser.saveInBackground(new SaveCallback() {
					public void done(ParseException e) {
						if (e != null) {
							OneBCRiskActivity.this.dismissLoadingDialog();
							Toast.makeText(OneBCRiskActivity.this, "Internet connection has some problem", Toast.LENGTH_LONG).show();
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(OneBCRiskActivity.this);

						builder.setTitle("1BC Registration");
						builder.setMessage(R.string.thanks_for_registration_with_one_bc);
						builder.setPositiveButton(OneBCRiskActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// With no user, or isRCRCSuggested already true, OK closes this
								// screen.
								if ((ParseUser.getCurrentUser() == null) || ((ParseUser.getCurrentUser().has("isRCRCSuggested")) && (ParseUser.getCurrentUser().getBoolean("isRCRCSuggested")))) {
									finish();
									return;
								}
								// Setting isRCRCSuggested makes a later registration take the
								// finish() path above instead of this second save.
								OneBCRiskActivity.this.showLoadingDialog();
								final ParseUser pUserRC = ParseUser.getCurrentUser();
								pUserRC.put("isRCRCSuggested", true);
								pUserRC.saveInBackground(new SaveCallback() {
									public void done(ParseException e) {
										OneBCRiskActivity.this.dismissLoadingDialog();
										if (e != null) {
											Toast.makeText(OneBCRiskActivity.this, "Internet connection has some problem", Toast.LENGTH_LONG).show();
											return;
										}
										Toast.makeText(OneBCRiskActivity.this, R.string.thanks_for_registration_with_one_bc, Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(OneBCRiskActivity.this, MainLandingActivity.class);
										intent.putExtra("selectedIndia", Constants.selectedIndia);
										OneBCRiskActivity.this.finish();
										// selectedIndia is passed along, and CLEAR_TOP brings an
										// existing MainLandingActivity forward, removing the
										// activities above it in the task.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

										OneBCRiskActivity.this.startActivity(intent);
									}
								});
							}
						});
						builder.setCancelable(false);
						AlertDialog alert = builder.create();
						alert.show();
						// Dismisses the dialog from the click after the thank-you dialog is shown;
						// the failure path already dismissed it before returning.
						OneBCRiskActivity.this.dismissLoadingDialog();
					}
				});
			}
		});
	}

	/**
	 * Loads only Disaster rows with isActive true, ordered by title, and builds the list from them
	 * and the current user's saved selections.
	 */
	private void populateRiskList() {
		ParseQuery pQueryBranches = ParseQuery.getQuery("Disaster");
		showLoadingDialog();
		pQueryBranches.whereEqualTo("isActive", true);
		pQueryBranches.addAscendingOrder("title");
		pQueryBranches.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				OneBCRiskActivity.this.dismissLoadingDialog();

				if (e == null) {
					OneBCRiskActivity.this.parseOjects = objects;
					// The user may have no disasterList; IDFinder then throws inside loadDisaster,
					// and its catch leaves every row unselected.
					List currentList = ParseUser.getCurrentUser().getList("disasterList");
					ArrayList loadedList = OneBCRiskActivity.this.loadDisaster(objects, currentList);
					OneBCRiskActivity.this.riskListView.setAdapter(new OneBCAdapter(OneBCRiskActivity.this, R.layout.risk_row_layout, loadedList));
				} else {
					int errorCode = e.getCode();
					OneBCRiskActivity.this.dismissLoadingDialog();

					// Error codes other than these three show no message.
					switch (errorCode)
					{
					case ParseException.CONNECTION_FAILED:
						Toast.makeText(OneBCRiskActivity.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
						break;
					case ParseException.OBJECT_NOT_FOUND:
						Toast.makeText(OneBCRiskActivity.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
						break;
					case ParseException.TIMEOUT:
						Toast.makeText(OneBCRiskActivity.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
		});
	}

	/**
	 * Wraps each Disaster row in a RiskUtil with its title and object, selected when IDFinder
	 * finds it in the user's list. Example: rows A and B with a user list holding B give A
	 * unselected and B selected. The output order follows the query's title order.
	 */
	public ArrayList<RiskUtil> loadDisaster(List<ParseObject> rows, List<ParseObject> disasterList)
	{
		ArrayList riskList = new ArrayList();

		for (int i = 0; i < rows.size(); i++) {
			String objectID = rows.get(i).getObjectId();
			boolean isObjectMatched = false;
			try {
				isObjectMatched = IDFinder(disasterList, objectID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RiskUtil util = new RiskUtil();
			String title = rows.get(i).getString("title");
			String objectId = rows.get(i).getObjectId();
			// Only matched rows get an objectId set on the RiskUtil, while every row keeps its
			// ParseObject.
			if (isObjectMatched) {
				util.setTitle(title);
				util.setObjectId(objectId);
				util.setSelected(true);
				util.setObject(rows.get(i));
			} else {
				util.setTitle(title);
				util.setSelected(false);
				util.setObject(rows.get(i));
			}

			riskList.add(util);
		}
		return riskList;
	}

	/**
	 * Linear scan comparing object ids, which stops at the first match. An empty list returns
	 * false, and a null list throws, which loadDisaster catches.
	 */
	public boolean IDFinder(List<ParseObject> userList, String disasterID)
	{
		boolean found = false;
		for (int i = 0; i < userList.size(); i++) {
			String objectID = userList.get(i).getObjectId();

			if (disasterID.equals(objectID)) {
				found = true;

				break;
			}
		}

		return found;
	}

	/**
	 * Appends the disaster to the user's stored list, or to the field list if the user has none,
	 * with no duplicate check. It then saves the user in the background; the save callback and
	 * every catch dismiss the loading dialog.
	 */
	public void addObject(ParseObject disaster, Context context)
	{
		try {
			final ParseUser pUser = ParseUser.getCurrentUser();
			if (pUser.has("disasterList")) {
				this.list = pUser.getList("disasterList");
				this.list.add(disaster);
			} else {
				this.list.add(disaster);
			}
			pUser.put("disasterList", this.list);
			pUser.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					OneBCRiskActivity.this.dismissLoadingDialog();
				}
			});
		} catch (NullPointerException e) {
			// A missing current user lands here, and the exception is only logged.
			Log.e("Line 219", e.getMessage());
			dismissLoadingDialog();
		} catch (ConcurrentModificationException e) {
			Log.e("Line 222", e.getMessage());
			dismissLoadingDialog();
		} catch (Exception e) {
			Log.e("Line 225", e.getMessage());
			dismissLoadingDialog();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);

	}
}
