/*
 * Shows a fixed list of fifteen chief-complaint labels taken from string resources and returns the
 * tapped one to the caller. The choice is not put in the result intent. It is written to the
 * static complaint field of both PCR_Form and PCR_Form_Ambulance, and the empty intent only
 * carries RESULT_OK, so a caller reading the intent finds no extras.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyviro.R;

import java.util.ArrayList;
import java.util.List;

import cyviro.framework.BaseActivity;

public class Activity_ChiefComplaint extends BaseActivity {
	ListView lv ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chief_complain);
        lv = (ListView) findViewById(R.id.listView_chief_complain);
        
        // The order of adds is the display order, and the click position indexes into this list,
        // with Others last.
        List<String> your_array_list = new ArrayList<String>();
        your_array_list.add(getString(R.string.abdominal_painproblems));
        your_array_list.add(getString(R.string.airway_obstruction));
        your_array_list.add(getString(R.string.alleged_sexual_assault));
        your_array_list.add(getString(R.string.allergic_reaction));
        your_array_list.add(getString(R.string.altered_level_of_consciousness));
        your_array_list.add(getString(R.string.behavioral_disorder));
        your_array_list.add(getString(R.string.chest_pain_discomfort));
        your_array_list.add(getString(R.string.poisoning_drug_ingestion));
        your_array_list.add(getString(R.string.pregnancy_ob_delivery));
        your_array_list.add(getString(R.string.respiratory_distress));
        your_array_list.add(getString(R.string.seizure));
        your_array_list.add(getString(R.string.shock));
        your_array_list.add(getString(R.string.strokecva));
        your_array_list.add(getString(R.string.trauma));
        your_array_list.add(getString(R.string.others));
        
        ArrayAdapter<String> arrayAdapter =      
        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, your_array_list );
        
        lv.setAdapter(arrayAdapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
               // getItemAtPosition returns the adapter's string for that row, so position 0 yields
               // the abdominal-pain label.
               String value = (String)parent.getItemAtPosition(position);
                Intent intent = new Intent();
                PCR_Form.complaint = value;
                PCR_Form_Ambulance.complaint = value;
                // Setting the result before finish ensures the caller receives RESULT_OK instead
                // of the default canceled result.
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        
	}
}
