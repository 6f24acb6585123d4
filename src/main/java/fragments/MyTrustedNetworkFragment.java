/*
 * Lists the current user's rows from the "TrustedNetwork" Parse class and lets the user delete a
 * row, text or call its contact, and switch its "canSeeOwnerLocation" flag. onCreateView finds the
 * list, attaches the list-level delete handler, then calls reloadData, which starts a background
 * query. The query callback replaces addedArrayList, builds a new GenericAdapter around it with
 * addedDataBinder, and copies the row count into
 * ContactsActivityDBForSignUp.addedTrustedNetworkPeople. Both delete paths remove by position from
 * that same list, queue a server delete, update the shared count and refresh mAddedAdapter, so the
 * list, the adapter and the count stay in step.
 */
package fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cyviro.activities.ContactsActivityDBForSignUp;
import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;

import views.CircularImageView;

public class MyTrustedNetworkFragment extends Fragment {

	/**
	 * Parse class name that populateAddedNetwork queries.
	 */
	static final String TRUSTED_NETWORK = "TrustedNetwork";

	GenericAdapter<ParseObject> adapterRequest;

	public static boolean trustedNetwork;
	static boolean isResponsibilitiesEnable;

	/**
	 * Backing list of the adapter. The query callback replaces it with a new list, and the delete
	 * dialogs remove from it by index.
	 */
	ArrayList<ParseObject> addedArrayList = new ArrayList<>();

	ListView addedListView;

	/**
	 * Null until the first query succeeds. The delete handlers and the monitoring dialogs call
	 * notifyDataSetChanged on it.
	 */
	GenericAdapter<ParseObject> mAddedAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_my_trustednetwork,
				container, false);

		addedListView = (ListView) rootView
				.findViewById(R.id.trustedNetAddedListView);

		// Must run after addedListView is assigned, because it sets a listener on that view.
		deleteAction();

		reloadData();

		return rootView;
	}

	public void reloadData() {

		populateAddedNetwork();

	}

	/**
	 * Returns the live list, not a copy. Before the first successful query it is the empty list
	 * created with the field.
	 */
	public ArrayList<ParseObject> getAddedList() {
		return addedArrayList;
	}

	void populateAddedNetwork() {

		// The query runs in the background; on success it replaces the list and the adapter, and
		// copies the count into ContactsActivityDBForSignUp.addedTrustedNetworkPeople.
		ParseQuery<ParseObject> parseQueryAddedNetwork = ParseQuery.getQuery(TRUSTED_NETWORK);

		// Keeps only rows whose "user" pointer is the signed-in user.
		parseQueryAddedNetwork.whereEqualTo("user",
				ParseUser.getCurrentUser());
		// Fetches the pointed-to trustedUser object with each row, so bind can read its
		// profileImage without another request.
		parseQueryAddedNetwork.include("trustedUser");
		// Rows come back sorted by firstName. The positions used by the delete handlers index into
		// this order.
		parseQueryAddedNetwork.addAscendingOrder("firstName");

		parseQueryAddedNetwork.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// The callback can arrive after the fragment is detached, when getActivity() is
				// null. Returning here prevents the adapter and toast code below from
				// dereferencing it.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					// The returned list becomes the adapter's backing list, so later removals act
					// on it directly.
					addedArrayList = (ArrayList<ParseObject>) objects;
					ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList
							.size();

					mAddedAdapter = new GenericAdapter<>(getActivity()
							.getApplicationContext(), addedArrayList, R.layout.added_trust_net_list_item,
							addedDataBinder);
					addedListView.setAdapter(mAddedAdapter);

				} else {
					// Something went wrong.
					int errorCode = e.getCode();
					// Only these three codes show a toast, all with the same text. Any other error
					// code leaves the list unchanged and shows nothing.
					switch (errorCode) {
					case ParseException.CONNECTION_FAILED:
						Toast.makeText(getActivity().getBaseContext(),
								"Internet connection has some problem",
								Toast.LENGTH_LONG).show();
						break;

					case ParseException.OBJECT_NOT_FOUND:

						Toast.makeText(getActivity().getBaseContext(),
								"Internet connection has some problem",
								Toast.LENGTH_LONG).show();
						break;

					case ParseException.TIMEOUT:
						Toast.makeText(getActivity().getBaseContext(),
								"Internet connection has some problem",
								Toast.LENGTH_LONG).show();
						break;

					}
				}
			}
		});

	}

	/**
	 * Binds one row per ParseObject. The view fields are reassigned on every bind call. Each
	 * handler captures that call's data and position.
	 */
	AdapterDataBinder<ParseObject> addedDataBinder = new AdapterDataBinder<ParseObject>() {

		TextView nameTextView;
		TextView numberTextView;
		TextView approvedTextView;
		Button btnMonitoring, btnSMS, btnCall, btnMedicalId;

		CircularImageView mImageProfile, mImageSampleProfile;

		@Override
		public void bind(final ParseObject data, View view, final int position) {

			nameTextView = (TextView) view
					.findViewById(R.id.trustNetListNameTextView);
			numberTextView = (TextView) view
					.findViewById(R.id.trustNetListNumTextView);
			approvedTextView = (TextView) view
					.findViewById(R.id.trustNetListApprovedTextView);

			mImageProfile = (CircularImageView) view
					.findViewById(R.id.trustNetListUserImageView);

			mImageSampleProfile = (CircularImageView) view
					.findViewById(R.id.trustNetListUserSampleImageView);

			btnMonitoring = (Button) view.findViewById(R.id.btnMonitoring);

			btnSMS = (Button) view.findViewById(R.id.btnSMS);

			btnCall = (Button) view.findViewById(R.id.btnCall);

			btnMedicalId = (Button) view.findViewById(R.id.btnMedicalId);

			LinearLayout trustNetList = (LinearLayout) view
					.findViewById(R.id.trustNetList);
			// A long press on the row layout opens the same delete dialog as the list-level
			// handler in deleteAction.
			trustNetList.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setMessage("Do you want to delete this contact?");
					builder.setNegativeButton("No", null);
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The item is read before it is removed, so get(position)
									// still finds it. deleteEventually queues the server delete,
									// so the local removal does not wait for the network.
									addedArrayList.get(position)
											.deleteEventually();
									// Removing by index shifts later rows down one place. position
									// was captured when this row was bound.
									addedArrayList.remove(position);
									ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList
											.size();

									mAddedAdapter.notifyDataSetChanged();
								}
							});
					builder.create().show();

					return true;
				}
			});

			btnSMS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Rows without a contactNumber do nothing. The catch silently ignores any
						// null encountered while building the intent.
						if (data != null && data.has("contactNumber")) {

							String phoneNo = data.getString("contactNumber");
							data.getString("firstName");
							// ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed
							// to the number, with an empty body.
							String uri = "smsto:" + phoneNo;
							Intent intent_sms = new Intent(
									Intent.ACTION_SENDTO, Uri.parse(uri));
							intent_sms.putExtra("sms_body", "");
							intent_sms.putExtra("compose_mode", true);
							startActivity(intent_sms);

						}
					} catch (NullPointerException e) {

					}
				}
			});

			btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (data != null && data.has("contactNumber")) {

						// ACTION_CALL dials immediately instead of opening the dialer. It needs
						// the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ data.getString("contactNumber")));
						startActivity(intent);

					}
				}
			});

			btnMonitoring.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						mAddedAdapter.notifyDataSetChanged();

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						// A row with no flag gets the same "enable" dialog as a row whose flag is
						// false.
						if (data.has("canSeeOwnerLocation")) {

							if (data.getBoolean("canSeeOwnerLocation")) {

								builder.setTitle("Do you want to disable Location Monitoring?");
								builder.setMessage("By disabling Location Monitoring, you are disallowing this user to access your live location.");
								builder.setNegativeButton("No", null);
								builder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The local object changes at once and the save runs
												// in the background. The button icon and the refresh
												// do not wait for the save to finish.
												data.put("canSeeOwnerLocation", false);
												data.saveInBackground();
												btnMonitoring
														.setBackgroundResource(R.drawable.locationoff);
												mAddedAdapter
														.notifyDataSetChanged();
											}
										});
								builder.create().show();

							} else {
								builder.setTitle("Do you want to enable Location Monitoring?");
								builder.setMessage("By enabling Location Monitoring, you are giving the permission to this user to access your live location ");
								builder.setNegativeButton("No", null);
								builder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												data.put("canSeeOwnerLocation", true);
												data.saveInBackground();
												btnMonitoring
														.setBackgroundResource(R.drawable.locationon);
												mAddedAdapter
														.notifyDataSetChanged();
											}
										});
								builder.create().show();

							}

						} else {

							builder.setTitle("Do you want to enable Location Monitoring?");
							builder.setMessage("By enabling Location Monitoring, you are giving the permission to this user to access your live location ");
							builder.setNegativeButton("No", null);
							builder.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											data.put("canSeeOwnerLocation", true);
											data.saveInBackground();
											btnMonitoring
													.setBackgroundResource(R.drawable.locationon);
											mAddedAdapter
													.notifyDataSetChanged();
										}
									});

							builder.create().show();

						}

					} catch (NullPointerException e) {
						// A null anywhere in building the dialog shows a toast and closes the host
						// activity.
						Toast.makeText(getActivity(), "Please try again",
								Toast.LENGTH_LONG).show();
						getActivity().finish();

					}
				}

			});

			// Empty defaults keep a missing name from being concatenated as the text "null".
			String userFirstName = "";
			String userSecondName = "";

			try {

				userFirstName = data.getString("firstName");
				if (userFirstName == null) {
					userFirstName = "";
				}
			} catch (NullPointerException e) {

			}

			try {
				userSecondName = data.getString("lastName");
				if (userSecondName == null) {
					userSecondName = "";
				}
			} catch (NullPointerException e) {

			}

			String contactName = userFirstName + " " + userSecondName;

			String name1 = (contactName);
			// Splitting on runs of non-word characters drops extra spaces and punctuation other
			// than hyphens and apostrophes. For example, "Ann" + " " + "" gives "Ann ", which
			// splits to just ["Ann"].
			String[] strArr = name1.split("[^\\p{L}\\p{M}\\p{N}_'\\u2019-]+"); // split into words on any
													// non-word characters

			// keep each word once, in its first order
			Set<String> set = new LinkedHashSet<String>(Arrays.asList(strArr));
			// The LinkedHashSet keeps first-seen order, so the array lists each word once. For
			// example, "Ann Lee Ann" becomes ["Ann", "Lee"].
			String[] result = new String[set.size()];
			set.toArray(result);
			StringBuilder res = new StringBuilder();
			// Joins the words with single spaces and no trailing space. An empty first name gives
			// " Lee", which splits to ["", "Lee"], so the result is " Lee" with a leading space.
			for (int i = 0; i < result.length; i++) {

				String string = result[i];
				if (i == (result.length - 1)) {
					res.append(string);
				} else {
					res.append(string).append(" ");
				}

			}
			System.out.println(res.toString());
			String conversationName = res.toString();

			nameTextView.setText(conversationName);

			try {

				String no = data.getString("contactNumber");
				// Drops the first two characters and prefixes "+". For example, "0012345" is shown
				// as "+12345". A null number, or one shorter than two characters, ends in a catch
				// below and the text is cleared.
				String newNumberPattern = no.substring(2);

				no = "+" + newNumberPattern;
				numberTextView.setText(no);

			} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {

				numberTextView.setText("");

			} catch (Exception e) {
				numberTextView.setText("");
			}

			// Sets the icon from the flag each time the row is bound. A missing flag shows the
			// "off" icon, matching the enable dialog offered above.
			if (data.has("canSeeOwnerLocation")) {

				if (data.getBoolean("canSeeOwnerLocation")) {

					btnMonitoring.setBackgroundResource(R.drawable.locationon);
				} else {
					btnMonitoring.setBackgroundResource(R.drawable.locationoff);
				}

			} else {
				btnMonitoring.setBackgroundResource(R.drawable.locationoff);
			}

			// ParseObject.getBoolean returns false for a missing key, so rows without isApproved
			// show "Pending Request" in black.
			approvedTextView
					.setText(data.getBoolean("isApproved") ? "Accepted"
							: "Pending Request");

			approvedTextView
					.setTextColor(data.getBoolean("isApproved") ? Color
							.rgb(0, 127, 0) : Color.BLACK);

			ParseObject user = data.getParseObject("trustedUser");

			ParseFile image = null;

			// trustedUser is present through the query's include. A null user or a user with no
			// profileImage falls through to the placeholder view.
			if (user != null && user.containsKey("profileImage")) {
				image = user.getParseFile("profileImage");
			}

			// Only one of the two image views is visible at a time. Setting both visibilities on
			// every bind matters because rows are reused.
			if (image == null) {

				mImageSampleProfile.setVisibility(View.VISIBLE);
				mImageProfile.setVisibility(View.GONE);

				Utils.loadProfileImage(getActivity(), null,
						mImageSampleProfile);

			} else {

				mImageSampleProfile.setVisibility(View.GONE);
				mImageProfile.setVisibility(View.VISIBLE);

				// Picasso loads the file's URL asynchronously into the visible profile view.
				Picasso.with(view.getContext()).load(image.getUrl())
						.into(mImageProfile);
			}

		}

		@Override
		public void bind(ParseObject data, View view) {

		}

	};

	/**
	 * Registers the list-level long press. Its confirm step deletes, removes, recounts and
	 * refreshes in the same order as the row-level handler.
	 */
	private void deleteAction() {
		addedListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Do you want to delete this contact?");
						builder.setNegativeButton("No", null);
						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										addedArrayList.get(position)
												.deleteEventually();
										addedArrayList.remove(position);
										ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList
												.size();

										mAddedAdapter.notifyDataSetChanged();
									}
								});
						builder.create().show();
						return true;
					}

				});
	}

}
