/*
 * Lists the people held in the static requestedNetArrayList by first and last name, and opens
 * Medical_ID_Activity for the tapped person with that person's object id under the "OtherInfo"
 * extra. The list is copied in onCreate, so later changes to the static list don't shift the
 * positions the tap handler uses.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyviro.R;
import com.parse.ParseObject;

import java.util.ArrayList;

import cyviro.framework.BaseActivity;

/**
 * People who made the user their trusted contact (the TrustedNetwork rows the trusted-network
 * screens loaded); a tap opens that person's Medical ID.
 */
public class MyResponsibilitesActivity extends BaseActivity {
	public static ArrayList<ParseObject> requestedNetArrayList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_responsibilities);
		// A copy taken once; names is built from it in the same order, so list position i always
		// maps to rows.get(i).
		final ArrayList<ParseObject> rows = new ArrayList<>(requestedNetArrayList);
		ArrayList<String> names = new ArrayList<>();
		for (ParseObject row : rows) {
			// Each row's "user" pointer is read with its name fields here, so the rows must arrive
			// with that user already fetched.
			ParseObject user = row.getParseObject("user");
			names.add(user.getString("firstName") + " " + user.getString("lastName"));
		}
		ListView listView = (ListView) findViewById(R.id.listViewResponsibilities);
		listView.setEmptyView(findViewById(R.id.txtNoResponsibilities));
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyResponsibilitesActivity.this, Medical_ID_Activity.class);
				intent.putExtra("OtherInfo", rows.get(position).getParseObject("user").getObjectId());
				startActivity(intent);
			}
		});
	}
}
