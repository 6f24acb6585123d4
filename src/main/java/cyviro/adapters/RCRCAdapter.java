/*
 * Lists RiskUtil rows for RCRCActivity with one checkbox each, and one row index can be marked as
 * the single selection. getView checks only the row whose position equals selected_position; while
 * that is -1, it falls back to each RiskUtil's own selected flag. setSelectedIndex sets that
 * position. removeObject writes the list field to the current user's RCCertificateList and saves
 * the user in the background.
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

import cyviro.activities.RCRCActivity;

public class RCRCAdapter extends ArrayAdapter<RiskUtil>  {

	 public static boolean isVarified = false;
	 public static boolean fromUserInfo = false;
	    public RCRCActivity riskActivity;
	    /**
	     * -1 means no single selection has been made.
	     */
	    Integer selected_position = -1;
	  List<ParseObject> list = new ArrayList<>();
	    private ArrayList<RiskUtil> countryList = new ArrayList<RiskUtil>();
	
  public RCRCAdapter(RCRCActivity context, int textViewResourceId,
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
  public View getView(final int position, View convertView, ViewGroup parent) {  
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
  // With selected_position 2, row 2 is checked and every other row is unchecked, whatever its
  // RiskUtil says.
  if (position == selected_position)
  {
	  holder.checkBox.setChecked(true);
  } else {
	  holder.checkBox.setChecked(false);
  }
    
  
  
   // Unlike OneBCAdapter, the tag here is the row position, not the RiskUtil.
   holder.checkBox.setTag(position); 
  holder.checkBox.setChecked( position == selected_position );
  holder.code.setText(risk.getTitle()); 
  if(selected_position == -1)
  {
  holder.checkBox.setChecked(risk.isSelected()); 
  }
 
   
  return convertView; 
   
 }
  
  public void removeObject()
	{
			ParseUser pUser = ParseUser.getCurrentUser();
			// A NullPointerException, such as when no user is logged in, is caught and dropped, so
			// nothing is saved.
			try{
				pUser.put("RCCertificateList", list);
				pUser.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						
					}
				});
			}catch(NullPointerException e)
			{
				
			}
		
	}


	/**
	 * Takes effect only when rows are next bound; this method does not refresh the list itself.
	 */
	public void setSelectedIndex(int ind){
	  selected_position = ind;
	}

	
 }
