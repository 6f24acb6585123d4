package cyviro.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The countries of R.array.CountryCodes ("Country,Code" items) with the flags of
 * R.array.Country_Images (same order) in country_list rows; the items filter by country name.
 */
public class CountriesListAdapter extends ArrayAdapter<String> {

	private final List<String> mCodes;
	private final TypedArray mFlags;

	public CountriesListAdapter(Context context) {
		this(context, context.getResources().getStringArray(R.array.CountryCodes));
	}

	private CountriesListAdapter(Context context, String[] codes) {
		super(context, R.layout.country_list, new ArrayList<String>(Arrays.asList(codes)));
		mCodes = Arrays.asList(codes);
		mFlags = context.getResources().obtainTypedArray(R.array.Country_Images);
	}

	/** The flag drawable of the item now at position (positions change while filtered). */
	public int getFlag(int position) {
		return mFlags.getResourceId(mCodes.indexOf(getItem(position)), 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_list, parent, false);
		String item = getItem(position);
		int comma = item.lastIndexOf(',');
		((TextView) convertView.findViewById(R.id.country_name))
				.setText(item.substring(0, comma) + " (+" + item.substring(comma + 1) + ")");
		((ImageView) convertView.findViewById(R.id.country_image)).setImageResource(getFlag(position));
		return convertView;
	}
}
