/*
 * Shows a list of active RCCountry records fetched from Parse. When one is tapped, it passes that
 * record's object ID and title to RCRCActivity through static fields and closes. onCreate binds
 * the list view and calls countryList. The background query callback in countryList fills mItems,
 * builds a GenericAdapter over them with the row binder and registers this activity as the click
 * listener, so clicks can only arrive after a successful load. The binder sets allowCondition when
 * a titled row is bound, and onItemClick reads that flag to decide whether to set RCRCActivity's
 * state and country flags.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class CountryRCRC extends BaseActivity implements AdapterView.OnItemClickListener  {
	
	/**
	 * Holds the query results. onItemClick indexes it by list position, so it must stay the same
	 * list the adapter displays.
	 */
	private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    public static ParseObject pObject;
    public static String pObjectID ="";
    ListView mListView;
    private GenericAdapter<ParseObject> mAdapter;
	ViewHolder mHolder = new ViewHolder();
    boolean isLoadingFirstTime = true;
    /**
     * Static; countryList replaces it with a fresh query object on each call.
     */
    public static ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery ("RCCountry");
    boolean allowCondition = false;
	
	/**
	 * The three-argument bind carries the row logic; the two-argument overload does nothing.
	 */
	private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {
		
		@Override
		public void bind(ParseObject data,View view){}
		
		@Override
		public void bind(ParseObject data,View view,int position){
			// isLoadingFirstTime starts true, so each bind looks up txtTitle in the row and stores
			// the shared holder as the row's tag. Once any titled row is bound, allowCondition
			// stays true for the rest of the activity's life.
			if (isLoadingFirstTime) {
				if (data.has("title")) {
					mHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);;
					mHolder.txtTitle.setText(data.getString("title"));
					allowCondition = true;
				}
			view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}
		}
	};
    
    @Override
	protected void onCreate (Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView (R.layout.area_selection);
        mListView = (ListView) findView(R.id.listView_areaSelection);
        countryList();

	}
    public void countryList ()
    {
    	// A new query is built on each call rather than reusing the static one, and only records
    	// with isActive equal to true are requested.
    	requestQuery = ParseQuery.getQuery ("RCCountry");
    	requestQuery.whereEqualTo("isActive", true);

		 showLoadingDialog();
		requestQuery.findInBackground (new FindCallback<ParseObject> ()
			{
				@Override
				public void done (List<ParseObject> objects,ParseException e)
				{
					// The loading dialog is dismissed before checking the result, so it closes on
					// both success and failure.
					dismissLoadingDialog();
					if (e==null)
					{
                        mItems = (ArrayList<ParseObject>) objects;
                        mAdapter = new GenericAdapter<ParseObject> (getApplicationContext(),mItems,R.layout.area_selection_row_layout,mNotificationsBinder);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(CountryRCRC.this);
					}
					else
					{
						
			 		    	int errorCode=0;
			 		    	errorCode=e.getCode();
			 		    	// Connection failure, object-not-found and timeout all show the same
			 		    	// connection message. Any other error code shows nothing and no
			 		    	// adapter is set, so the list stays empty.
			 		    	switch (errorCode)
			 		    	{
			 		    	case ParseException.CONNECTION_FAILED:
			 		    	  Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
			 		    	  break;
			 		    	case ParseException.OBJECT_NOT_FOUND:
			 		    	  Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
			 		    	  break; 
			 		    	case ParseException.TIMEOUT:
			 		    	  Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
			 		    	  break; 
			 		    
			 		    	
			 		    	}
					  
					}
				}
			});
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The RCRCActivity flags depend on a titled row having been bound. The ID and name below
        // are written either way.
        if (allowCondition) {
            RCRCActivity.state = true;
            RCRCActivity.country = true;

        }
        ParseObject parseObject = mItems.get(position);
        // RCRCActivity reads these static values after this screen finishes. countryName is null
        // when the record has no title.
        RCRCActivity.countryID= parseObject.getObjectId().toString();
        RCRCActivity.countryName= parseObject.getString("title");
        finish();
    }

    /**
     * Used as one shared instance through mHolder, and the binder assigns only txtTitle.
     */
    static class ViewHolder {

        Button btnRequest;
        Button btn;
        Button btnRefresh;
        Button footerRefreshBtn;
        ViewGroup header;
        LinearLayout ll_main_list_layout;
        private CircularImageView mImageProfile;
        private TextView mTxtDesciption;
        private CircularImageView mll_State;
        private TextView mTxtTime;
        TextView txtTitle;
        TextView txtDateTime;
    }
}
