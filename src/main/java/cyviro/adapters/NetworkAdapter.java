/*
 * Binds each UserInfo to a network_cell row showing the full name, the mobile number and a profile
 * image loaded by Picasso. getView inflates a row once and caches its three views in a UserHolder
 * stored as the row's tag. On recycled rows it reads that holder back instead of searching the
 * view tree again.
 */
package cyviro.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviro.R;
import com.squareup.picasso.Picasso;

import entities.UserInfo;

import java.util.List;

public class NetworkAdapter extends ArrayAdapter<UserInfo> {

	private Activity mAct;
	private int mResource;
	private UserHolder mHolder;

	public NetworkAdapter(Activity pActivity, int resource,
			int textViewResourceId, List<UserInfo> pObjects) {
		super(pActivity, resource, textViewResourceId, pObjects);
		mAct = pActivity;
		mResource = resource;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// mHolder is a field, but it is reset and reassigned on every call, so it only carries the
		// holder for the row being bound.
		mHolder = null;
		if (convertView == null) {
			convertView = mAct.getLayoutInflater().inflate(mResource, null);

			mHolder = new UserHolder();

			mHolder.imageProfile = (ImageView) convertView
					.findViewById(R.id.network_cell_imageProfile);
			mHolder.txtName = (TextView) convertView
					.findViewById(R.id.network_cell_txtName);
			mHolder.txtPhone = (TextView) convertView
					.findViewById(R.id.network_cell_txtPhone);

			convertView.setTag(mHolder);
		} else {
			mHolder = (UserHolder) convertView.getTag();
		}

		UserInfo user = getItem(position);
		mHolder.txtName.setText(user.getFirstName()+" "+user.getLastName());
		mHolder.txtPhone.setText(user.getMobileNumber());
		
		Picasso.with(getContext()).load(user.getFirstName()).into(mHolder.imageProfile);
		return convertView;
	}

	private class UserHolder {

		public ImageView imageProfile;
		public TextView txtName, txtPhone;
	}

}
