/*
 * Backs OneBCRiskActivity's checklist of RiskUtil rows and keeps the current Parse user's
 * disasterList in step with the ticks. Each bind sets the title and checked state from the row's
 * RiskUtil and installs a click listener. A tick hands the row's ParseObject to the activity's
 * addObject, and an untick sends it to removeObject, which edits disasterList and saves the user.
 * The row logic matches OneBCAdapter; removeObject differs only in retrying a failed save.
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

public class RiskAdapter extends ArrayAdapter<RiskUtil>  {
	    public OneBCRiskActivity riskActivity;
	    /**
	     * getView indexes this copy, which is filled once in the constructor.
	     */
	    private ArrayList<RiskUtil> countryList = new ArrayList<RiskUtil>();
		public static List<ParseObject> parseObjectSample;
  public RiskAdapter(OneBCRiskActivity context, int textViewResourceId,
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
   
   // Rebound on every getView call, so the listener's captured risk is the row currently
   // displayed, even when the view was recycled.
   holder.checkBox.setOnClickListener( new View.OnClickListener() {  
    @Override 
    public void onClick(View v) {   
    	CheckBox cb = (CheckBox) v ;  
      RiskUtil riskUtil = (RiskUtil) cb.getTag();   
        // The new state is stored on the RiskUtil itself, which getView reads back when the row
        // scrolls into view again.
        riskUtil.setSelected(cb.isChecked());
        boolean isChecked = cb.isChecked();
        
 
        if(cb.isChecked() == false)
        {
        	try
        	{
	        	// Because NullPointerException is swallowed, a row with no ParseObject, or a user
	        	// without a disasterList, is unticked only locally.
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
  // A programmatic setChecked does not call the OnClickListener, so binding never adds or removes
  // anything on the server.
  holder.checkBox.setChecked(risk.isSelected()); 
  holder.checkBox.setTag(risk); 
   
  return convertView; 
   
 }

	/**
	 * Compares objectId values and drops the first matching entry. It then saves without waiting
	 * and, if that save fails, queues it to be retried later.
	 */
	public void removeObject(ParseObject disaster) {
			final ParseUser pUser = ParseUser.getCurrentUser();
			String objectID1;
			String objectID2 = disaster.getObjectId();
			// The list is edited in place and written back with put, so the change goes out with
			// the save that follows.
			List<ParseObject> list = pUser.getList("disasterList");
			for(ParseObject list1 : list)
			{
				objectID1 = list1.getObjectId();
				if(objectID1.equals(objectID2))
				{
					list.remove(list1);
					// Leaving the loop straight after the remove keeps the for-each from calling
					// next on a list it has changed.
					break;
				}						
			}
			pUser.put("disasterList", list);
			pUser.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if (e != null) {
						pUser.saveEventually();
					}
				}
			});
		
		
	}

	
 }
