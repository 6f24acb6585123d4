/*
 * Generic list adapter that inflates one layout per row and hands each row's item, view and
 * position to an AdapterDataBinder. It keeps a separate copy of the first items, which getfilter
 * uses to rebuild the shown list by matching a lowercase query against each item's "title";
 * filtering therefore needs the items to be ParseObjects.
 */
package cyviro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Locale;

public class GenericAdapter<T> extends BaseAdapter{
	ArrayList<T> model;
	AdapterDataBinder<T> databinder;
	int resourceid;
	Context context;
	private boolean mShouldCount;
	ArrayList<T> serachModel;
	@SuppressWarnings("unchecked")
	public GenericAdapter(Context context, ArrayList<T> model, int resourceid,AdapterDataBinder databinder) {
		this.context = context;
		this.model = model;
		
		this.serachModel = model;
		// The copy is its own list, so getfilter can clear model without losing items; items added
		// to model later are not in it.
		serachModel = new ArrayList<T>();
		serachModel.addAll(model);
		
		this.resourceid =  resourceid;
		this.databinder = databinder;
		mShouldCount = false;
	}
	public void setShouldCount(boolean shouldCount) {
		mShouldCount = shouldCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				// If inflation fails, convertView stays null and is returned as null, with no
				// bind.
				convertView = vi.inflate(this.resourceid, null, false);
			} catch (OutOfMemoryError ex) {
			}
			catch (Exception e) {
			}
		}
		T data = null;
		// When setShouldCount(true) fixes the count at 8, positions past the end bind null: with 3
		// items, positions 3 to 7 get null.
		if(position < model.size()){
			data = model.get(position);
		}
		
		if (convertView != null) {
			this.databinder.bind(data, convertView,position);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// With mShouldCount set, the list always reports 8 rows, whatever model holds.
		return mShouldCount ? 8 : model.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return model.get(position);
	}
	
	/**
	 * An empty query restores every saved item; otherwise a case-insensitive substring match on
	 * the default locale is used, so "cab" matches the title "Taxi Cab".
	 */
	public void getfilter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		 System.out.println("tittle--tt-"+charText);
		 System.out.println("tittle--tts-"+serachModel.size());
		 model.clear();
		if (charText.length() == 0)
		{
			model.addAll(serachModel);
		}
			
		else {

			 System.out.println("tittle--ttss-"+serachModel.size());
			for (int i= 0;i<serachModel.size();i++) {
				 System.out.println("tittle--33");
				ParseObject   wp = (ParseObject)serachModel.get(i);
				 System.out.println("tittle--"+wp.getString("title"));
					// Each saved item needs a non-null "title".
					if(wp.getString("title").toLowerCase(Locale.getDefault()).contains(charText)){
					model.add(serachModel.get(i));
				}
			}
		}
		notifyDataSetChanged();
	}

}
