/*
 * Lists every country from CountriesListAdapter, narrows the list by the search box text, and on a
 * tap returns the picked country to the calling activity and closes. One adapter is shared by the
 * click handler and the search watcher, so a tapped position refers to the filtered list, and the
 * item text and flag are both read through that same adapter. The result carries the country name,
 * the flag id as decimal text and the dialling code with "00" in front.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyviro.R;

import cyviro.adapters.CountriesListAdapter;
import cyviro.framework.BaseActivity;

/**
 * Country picker: returns the country name, its flag drawable id and "00"+code.
 */
public class PhoneVarifyActivityForNewContacts extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_varify_num_new);

        final CountriesListAdapter adapter = new CountriesListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listViewPhoneNumber);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
                // Items are "Country,Code". Splitting at the last comma keeps any earlier comma in
                // the name: an item "A, B,44" gives "A, B" and "44".
                int comma = item.lastIndexOf(',');
                Intent data = new Intent();
                data.putExtra("data", item.substring(0, comma));
                // The flag id travels as text, so the receiver has to parse it back to an int.
                data.putExtra("imageData", Integer.toString(adapter.getFlag(position)));
                // A code "44" becomes "0044", the same form Utils.getFormatedNumber gives for a
                // leading plus.
                data.putExtra("codeCountry", "00" + item.substring(comma + 1));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ((EditText) findViewById(R.id.country_edtSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // ArrayAdapter filters asynchronously and refreshes the list when the filter is
                // done, so typing never blocks on the filter.
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
