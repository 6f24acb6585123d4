/*
 * Shows a checklist of RiskUtil rows for OneBCRiskActivity and mirrors each tick into the current
 * Parse user's disasterList. getView binds a row's title and checked state from its RiskUtil and
 * attaches a click listener. Checking a row passes its ParseObject to the activity's addObject.
 * Unchecking calls removeObject, which deletes the entry with the same objectId from disasterList
 * and saves the user in the background.
 */
package cyviro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import helper.RiskUtil;

import java.util.ArrayList;
import java.util.List;

import cyviro.activities.OneBCRiskActivity;

public class OneBCAdapter extends ArrayAdapter<RiskUtil>  {
	    public OneBCRiskActivity riskActivity;
	    /**
	     * getView reads rows from this copy, filled once in the constructor, not from the list
	     * handed to the superclass.
	     */
	    private ArrayList<RiskUtil> countryList = new ArrayList<RiskUtil>();
		public static List<ParseObject> parseObjectSample;
  public OneBCAdapter(OneBCRiskActivity context, int textViewResourceId,
    ArrayList<RiskUtil> countryList) {
   super(context, textViewResourceId, countryList);
   this.riskActivity = context; 
      this.countryList.addAll(countryList); 
  } 
 
  private class ViewHolder { 
	  TextView code;
   CheckBox checkBox;
  }
 
  
  
  @Override 
  public View getView(int position, View convertView, ViewGroup parent) {  
  ViewHolder holder = null; 
  final RiskUtil risk = countryList.get(position);
   
  if (convertView == null) { 
   LayoutInflater vi = LayoutInflater.from(riskActivity); 
   convertView = vi.inflate(R.layout.risk_row_layout, parent, false); 
    
   holder = new ViewHolder(); 
   holder.code = (TextView) convertView.findViewById(R.id.code); 
   holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
   convertView.setTag(holder);
  } 
  else { 
   	holder = (ViewHolder) convertView.getTag();
   
  }  
   
   // A new listener is set on every bind, so the captured risk always matches the row now shown,
   // even on a recycled view. The selection is written to the RiskUtil taken from the tag, so the
   // state survives scrolling.
   holder.checkBox.setOnClickListener( new View.OnClickListener() {  
    @Override 
    public void onClick(View v) {   
    	CheckBox cb = (CheckBox) v ;  
      RiskUtil riskUtil = (RiskUtil) cb.getTag();   
        riskUtil.setSelected(cb.isChecked());
        boolean isChecked = cb.isChecked();
        
 
        if(cb.isChecked() == false)
        {
        	try
        	{
	        	// A NullPointerException here, for example when the row has no ParseObject or the
	        	// user has no disasterList, is swallowed, so the box stays unchecked locally with
	        	// nothing saved.
	        	ParseObject object = risk.getObject();
	        	removeObject(object);
        	}catch(java.lang.NullPointerException e)
        	{
        	}
        }
        
        
        else
        {
        	ParseObject object = risk.getObject();
        	riskActivity.addObject(object,riskActivity);
        }
        
      }    
     });  
  
  
  holder.code.setText(risk.getTitle()); 
  // setChecked does not fire an OnClickListener, so restoring the state while binding never
  // triggers an add or a removal.
  holder.checkBox.setChecked(risk.isSelected()); 
  // The click handler reads its RiskUtil back from this tag, so the tag must be refreshed on each
  // bind.
  holder.checkBox.setTag(risk); 
   
  return convertView; 
   
 }

	/**
	 * Matches by objectId rather than by reference; only the first match is removed, and the
	 * outcome of the save is not checked.
	 */
	public void removeObject(ParseObject disaster) {
			ParseUser pUser = ParseUser.getCurrentUser();
			String objectID1;
			String objectID2 = disaster.getObjectId();
			List<ParseObject> list = pUser.getList("disasterList");
			for(ParseObject list1 : list)
			{
				objectID1 = list1.getObjectId();
				if(objectID1.equals(objectID2))
				{
					list.remove(list1);
					// Breaking right after the removal stops the for-each from advancing over a
					// list it has just changed, which standard list iterators reject with
					// ConcurrentModificationException.
					break;
				}						
			}
			pUser.put("disasterList", list);
			pUser.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					
				}
			});
		
		
	}

	
 }
