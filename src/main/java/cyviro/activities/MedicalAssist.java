/*
 * Loads the doctor specialisations sorted by title into a list. Tapping one passes it to
 * NearestDoctors through a static field. A separate button opens NearestDoctorsLocationMap so the
 * user can pick the search point first.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import cyviro.framework.BaseActivity;

/**
 * Doctor specialisation chooser: a tap opens NearestDoctors for it, searching around the point
 * picked in NearestDoctorsLocationMap, or around the device when none was picked here.
 */
public class MedicalAssist extends BaseActivity {
	static double latitudeFloat, longitudeFloat;
	/**
	 * Replaced by the query result; titles are built in the same order, so a row's position
	 * indexes straight into it.
	 */
	List<ParseObject> specialisations = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_assist);
		// Cleared on every visit, so a point picked during an earlier visit is not reused.
		NearestDoctors.setLocationMap = false;
		((Button) findViewById(R.id.btnChooseLocation)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MedicalAssist.this, NearestDoctorsLocationMap.class));
			}
		});
		final ListView listView = (ListView) findViewById(R.id.listViewSpecialisation);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// NearestDoctors reads the chosen specialisation from this static field, so it
				// must be set before the activity starts.
				NearestDoctors.parseObjectNearestDoctors = specialisations.get(position);
				startActivity(new Intent(MedicalAssist.this, NearestDoctors.class));
			}
		});
		showLoadingDialog();
		ParseQuery.getQuery("DoctorSpecialisation").orderByAscending("title").findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				dismissLoadingDialog();
				// On failure the list stays empty and no retry is made.
				if (e != null) {
					Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
					return;
				}
				specialisations = objects;
				ArrayList<String> titles = new ArrayList<>();
				// A specialisation with no title adds null, which keeps positions aligned with
				// specialisations.
				for (ParseObject o : objects) titles.add(o.getString("title"));
				listView.setAdapter(new ArrayAdapter<>(MedicalAssist.this, android.R.layout.simple_list_item_1, titles));
			}
		});
	}
}
