/*
 * Feeds an autocomplete text field with place suggestions fetched over HTTP, and shows each
 * suggestion's description in a list row. When the widget filters, performFiltering calls
 * autocomplete on the Filter's worker thread. That method queries the autocomplete endpoint, then
 * calls loadPlace once per prediction to fetch its coordinates from the details endpoint.
 * publishResults, which Filter runs on the UI thread, swaps in the new list as resultList, the one
 * field that getCount, getItem and getView read. The static getAddress turns a coordinate pair
 * back into a short readable address with Android's Geocoder.
 */
package cyviro.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyviro.R;

import helper.AutoLocationSearchUtil;
import helper.Constants;
import helper.LocationConstant;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<AutoLocationSearchUtil>
		implements Filterable {
	/**
	 * Kept for getView, which uses it to reach the layout inflater.
	 */
	public Context context;

	public GooglePlacesAutocompleteAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Sizes the dropdown from the last published resultList rather than from ArrayAdapter's
		// internal storage, so getItem and getView must index that same list.
		return resultList.size();
	}

	@Override
	public AutoLocationSearchUtil getItem(int index) {
		return resultList.get(index);
	}
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  View view = convertView;
	  
	  if(view == null){
	   // If it's not recycled, inflate a new row
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   view = inflater.inflate(R.layout.list_item, null);
	  }
	  
	  TextView tv = (TextView)view.findViewById(R.id.label);

	  // Only the prediction's description text is shown; its coordinates stay in the item for
	  // whoever reads it through getItem.
	  tv.setText(""+resultList.get(position).address);

	  return view;
	 }
	

	@Override
	public Filter getFilter() {
		// Builds a fresh Filter on each call; it holds no state of its own and only writes back
		// into resultList.
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves count at 0, which publishResults treats as no matches.
				if (constraint != null) {
					ArrayList<AutoLocationSearchUtil> list = autocomplete(constraint.toString());

					// autocomplete returns null when the request fails, so a failed lookup also
					// publishes zero results rather than an error.
					if (list != null) {
						filterResults.values = list;
						filterResults.count = list.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
									      FilterResults results) {
				// Runs on the UI thread, so replacing resultList here cannot race with getView.
				// Any zero-count result, whether from a failed request or an empty prediction
				// array, installs an empty list and invalidates the data set instead of keeping
				// stale suggestions.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<AutoLocationSearchUtil>) results.values;
					notifyDataSetChanged();
				} else {
					resultList = new ArrayList<AutoLocationSearchUtil>();
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}
	
private ArrayList<AutoLocationSearchUtil> resultList;

	
	
	//*****AUTOCOMPLETE******//
		public static ArrayList<AutoLocationSearchUtil> autocomplete(String input) {
			ArrayList<AutoLocationSearchUtil> resultList = null;

			HttpURLConnection conn = null;
			StringBuilder jsonResults = new StringBuilder();
			try {
				StringBuilder sb = new StringBuilder(Constants.GOOGLE_PLACE_URL);
				sb.append("?key=" + Constants.API);
				// The typed text is URL-encoded, so "new york" is sent as new+york and characters
				// such as & cannot break the query string.
				sb.append("&input=" + URLEncoder.encode(input, "utf8"));

				URL url = new URL(sb.toString());
				// Logs only the base URL, leaving the key and the typed text out of the log.
				System.out.println("URL: " + Constants.GOOGLE_PLACE_URL);
				conn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());

				// Load the results into a StringBuilder
				int read;
				char[] buff = new char[1024];
				// Reads the whole body in 1024-char chunks; appending only the chars actually read
				// keeps a short final chunk from adding leftover buffer contents.
				while ((read = in.read(buff)) != -1) {
					jsonResults.append(buff, 0, read);
				}
			} catch (MalformedURLException e) {
				Log.e("log", "Error processing Places API URL", e);
				return resultList;
			} catch (IOException e) {
				Log.e("log", "Error connecting to Places API", e);
				return resultList;
			} finally {
				// Runs on success and on both error paths, including the early returns, so the
				// connection is released every time.
				if (conn != null) {
					conn.disconnect();
				}
			}

			try {
				// Create a JSON object hierarchy from the results
				JSONObject jsonObj = new JSONObject(jsonResults.toString());

				JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

				// Extract the Place descriptions from the results
				resultList = new ArrayList<AutoLocationSearchUtil>(predsJsonArray.length());
				for (int i = 0; i < predsJsonArray.length(); i++) {
					AutoLocationSearchUtil autoObject = new AutoLocationSearchUtil();
					autoObject.address = predsJsonArray.getJSONObject(i).getString("description");
					// Each prediction triggers a blocking details request here, so coordinates are
					// resolved before the filter publishes the list.
					autoObject.location = loadPlace(predsJsonArray.getJSONObject(i).getString("place_id"));
					resultList.add(autoObject);
				}
			} catch (JSONException e) {
				Log.e("log", "Cannot process JSON results", e);
			}

			return resultList;
		}
		
		/**
		 * Fetches the details for one place id and copies geometry.location lat and lng into a new
		 * LocationConstant. Network errors are only logged; the empty body then fails JSON
		 * parsing, which is also logged, so the caller gets a LocationConstant whose coordinates
		 * were never set here.
		 */
		public static LocationConstant loadPlace(String placeid) {
			LocationConstant locationUitl = new LocationConstant();
			HttpURLConnection conn = null;
			StringBuilder jsonResults = new StringBuilder();
			try {
				StringBuilder sb = new StringBuilder(Constants.placeAPi);
				sb.append("?placeid=" + placeid);
				sb.append("&key=" + Constants.API);

				URL url = new URL(sb.toString());
				System.out.println("URL: " + Constants.placeAPi);
				conn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());

				// Load the results into a StringBuilder
				int read;
				char[] buff = new char[1024];
				while ((read = in.read(buff)) != -1) {
					jsonResults.append(buff, 0, read);
				}
			} catch (MalformedURLException e) {
				Log.e("log", "Error processing Places API URL", e);
			} catch (IOException e) {
				Log.e("log", "Error connecting to Places API", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			try {
				// Create a JSON object hierarchy from the results
				JSONObject jObject = new JSONObject(jsonResults.toString());
				// Walks down result, then geometry, then location; a missing level throws
				// JSONException and leaves the coordinates unset.
				JSONObject jsonResult = (JSONObject) jObject.get("result");
				JSONObject jsonGeometry = (JSONObject) jsonResult.get("geometry");
				JSONObject jsonLocation = (JSONObject) jsonGeometry.get("location");
				// Reads each number through getString and parses it, so a JSON value such as 40.7
				// becomes the string "40.7" and then the double 40.7.
				double lati = Double.parseDouble(jsonLocation.getString("lat"));
				double longi = Double.parseDouble(jsonLocation.getString("lng"));

				locationUitl.longi = longi;
				locationUitl.lati = lati;


			} catch (JSONException e) {
				Log.e("log", "Cannot process JSON results", e);
			}

			return locationUitl;
		}
		
		

		//*****Get address*****//
		public static String getAddress(Context cotnext,double longi,double lati) {
			try {
				Geocoder geo = new Geocoder(cotnext, Locale.getDefault());
				// This method's own parameters take longitude first, but latitude is passed first
				// here, as Geocoder expects; only a single match is requested.
				List<Address> addresses = geo.getFromLocation(lati, longi, 1);
				if (!addresses.isEmpty()) {
					if (addresses.size() > 0) {
						String featurName = addresses.get(0).getFeatureName();
						String local = addresses.get(0).getLocality();
						String adminArea = addresses.get(0).getAdminArea();
						String countryName = addresses.get(0).getCountryName();
						String location = "";
						// Worked example: feature "Central Park", locality "New York", admin area
						// "New York" and country "United States" give "Central Park, New York, "
						// from this block. The next block adds nothing because locality equals
						// admin area, and then " United States" is appended.
						if(featurName!=null && local!=null)
						{
							if(!featurName.equals(local))
							{
								location += featurName + ", " + local + ", ";
							}else
							{
								location += featurName + ", ";
							}
						}
						if(adminArea != null && local!=null)
						{
							if(!local.equals(adminArea))
							{
								location += adminArea;	
							}
						}
						
						location += " " + countryName;
						return location;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
}
