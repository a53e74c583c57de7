/*
 * Binds each PostRidesListObject in a list to a postrides_layout row. The row shows trip type,
 * date and time, shortened from and to addresses, seats with fare, and counts of accepted and
 * pending matched requests. The list given to the constructor is kept by reference, so getCount
 * and getItem read its current contents. getView fills one row per call, taking the request counts
 * from a scan of the ride's matched requests by status.
 */
package com.jalsaro.ride.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaro.ride.R;

import java.util.ArrayList;

public class PostRideAdapter extends BaseAdapter{
	
	FragmentManager fragment1;
	Context context;
	ArrayList<PostRidesListObject> postRideObj;
	
	public PostRideAdapter(Context context,ArrayList<PostRidesListObject> pendingList ){
		
		this.context = context;
		postRideObj = pendingList;
	}

	@Override
	public int getCount() {
		return postRideObj.size();
	}

	@Override
	public Object getItem(int position) {
		return postRideObj.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first position holding an item equal to this one, so the id matches
		// the position unless an earlier element is equal.
		return postRideObj.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a fresh row is always inflated; convertView is not reused
		View v=null;
		LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
           v = mInflater.inflate(R.layout.postrides_layout, null);
        }
		
		PostRidesListObject getupcomingrides=postRideObj.get(position);
		
		TextView ride_trip_type_tv = (TextView)v.findViewById(R.id.ride_trip_type_tv_id);
		// Vehicle type is compared ignoring case: Auto and Taxi get a fixed suffix, and anything
		// else shows the vehicle name, e.g. booking type "Share" with type "auto" gives "Share
		// (Auto)".
		if(getupcomingrides.getVehType().equalsIgnoreCase("Auto")){
			
			ride_trip_type_tv.setText(getupcomingrides.getBtype()+" (Auto)");
			
		}else if(getupcomingrides.getVehType().equalsIgnoreCase("Taxi")){
			
			ride_trip_type_tv.setText(getupcomingrides.getBtype()+" (Taxi)");
		}
		else{
			ride_trip_type_tv.setText(getupcomingrides.getBtype()+" ("+getupcomingrides.getVname()+")");
		}
		TextView ride_date_time_tv = (TextView)v.findViewById(R.id.ride_date_time_tv_id);
		ride_date_time_tv.setText(getupcomingrides.getDate()+" at "+getupcomingrides.getTime());
		
		TextView postrides_from_place_tv = (TextView)v.findViewById(R.id.postrides_from_place_tv_id);
		TextView postrides_to_place_tv = (TextView)v.findViewById(R.id.postrides_to_place_tv_id);
		
		String fromStrArr[] = getupcomingrides.getFrom().split(",");
		String toStrArr[] = getupcomingrides.getTo().split(",");
		
		String fromStr="",toStr="";
		
		// drop the last three comma-separated parts of longer addresses
		if(fromStrArr.length > 3){
			
			// Example: "A, B, C, D, E" splits into 5 parts, and the loop keeps parts 0 and 1 to
			// give "A, B"; a 4-part address keeps only its first part, and 3 or fewer parts show
			// the whole untrimmed string.
			for(int loopCnt = 0 ; loopCnt < (fromStrArr.length - 3) ; loopCnt++){
				
				if(loopCnt == 0){
					fromStr = fromStrArr[loopCnt].trim();
				}
				else{
					fromStr = fromStr+","+" "+fromStrArr[loopCnt].trim();
				}
			}
		}else{
			fromStr = getupcomingrides.getFrom();
		}
		if(toStrArr.length > 3){
			
			for(int loopCnt = 0 ; loopCnt < (toStrArr.length - 3) ; loopCnt++){
				
				if(loopCnt == 0){
					toStr = toStrArr[loopCnt].trim();
				}
				else{
					toStr = toStr+","+" "+toStrArr[loopCnt].trim();
				}
			}
		}else{
			toStr = getupcomingrides.getTo();
		}
		
		postrides_from_place_tv.setText(fromStr);
		postrides_to_place_tv.setText(toStr);
		
		TextView ride_seats_cnt_and_rate_tv = (TextView)v.findViewById(R.id.ride_seats_cnt_and_rate_tv_id);
		// e.g. 3 vacant seats at rate 50 give "3 vacant seat(s), Rs. 50/- per seat".
		ride_seats_cnt_and_rate_tv.setText(
				getupcomingrides.getVacant() + " vacant seat(s), " +"Rs. "+getupcomingrides.getRate()+"/- per seat");
		
		TextView reqAcceptTv=  	(TextView)v.findViewById(R.id.ride_request_accept_count_id);
		TextView reqPendingBtn=	(TextView)v.findViewById(R.id.ride_request_pending_count_id);
		ImageView posted_ride_details_forward_imgview = (ImageView)v.findViewById(R.id.posted_ride_details_forward_imgview_id);
		
		ArrayList<RideRequestsListObject> matchedRecords = getupcomingrides.getMatchedReqs();
		
		int k=0,pendCnt=0,acceptCnt=0;
		
		// Pending raises the pending count, while Running, Completed and any unmatched status
		// raise the accepted count; a status containing "cancelled" raises neither. Matching
		// ignores case and runs in this order.
		if(matchedRecords.size() > 0){
			
			for(k=0;k<matchedRecords.size();k++){
				
				if(matchedRecords.get(k).getStatus().equalsIgnoreCase("Pending"))
				{
					pendCnt++;
				}
				else if(matchedRecords.get(k).getStatus().equalsIgnoreCase("Running"))
				{
					acceptCnt++;
				}
				else if(matchedRecords.get(k).getStatus().equalsIgnoreCase("Completed"))
				{
					acceptCnt++;
					reqPendingBtn.setVisibility(View.GONE);
				}
				else if(matchedRecords.get(k).getStatus().toLowerCase().contains("cancelled"))
				{
					// The pending view's visibility and the accepted text are set again after the
					// loop from the counts, so only the hidden forward arrow lasts past the loop.
					reqPendingBtn.setVisibility(View.GONE);
					posted_ride_details_forward_imgview.setVisibility(View.GONE);
					reqAcceptTv.setText("");
				}
				else{
					acceptCnt++;
				}
			}
		}
		// Example: statuses Pending, Running, Completed give accepted 2 and pending 1, shown as
		// "2" and "1". Zero counts leave the accepted text empty and hide the pending view.
		if(acceptCnt > 0){
		
			reqAcceptTv.setText(""+acceptCnt);
		}
		else{
			reqAcceptTv.setText("");
		}
		if(pendCnt > 0){
			reqPendingBtn.setVisibility(View.VISIBLE);
			reqPendingBtn.setText(""+pendCnt);
		}
		else{
			reqPendingBtn.setVisibility(View.GONE);
		}
		
		return v;
	}

}
