/*
 * Binds each RequestRidesListObject to a reqrides_layout row. The row shows trip type with
 * requested seats, date and time, shortened addresses and a coloured vertical status badge. The
 * list passed in is kept by reference and read by getCount, getItem and getView. Each getView call
 * builds a new VerticalLabelView and adds it to the row's title layout. It then fills the texts
 * and picks the badge's text and colour from the request's status and ticket.
 */
package com.jalsaro.ride.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaro.ride.R;
import com.jalsaro.ride.VerticalLabelView;

import java.util.ArrayList;

public class RequestRideAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<RequestRidesListObject> req_ride;
	
	public RequestRideAdapter(Context context,ArrayList<RequestRidesListObject> reqlistList ){
		
		this.context = context;
		
		req_ride = reqlistList;
	}

	@Override
	public int getCount() {
		return req_ride.size();
	}

	@Override
	public Object getItem(int position) {
		return req_ride.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf gives the first position holding an item equal to this one, so that position is
		// the id.
		return req_ride.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a fresh row is always inflated; convertView is not reused
		View v=null;
		LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
           v = mInflater.inflate(R.layout.reqrides_layout, null);
        }
		
		RelativeLayout tmpRlyt = (RelativeLayout) v.findViewById(R.id.posted_ride_details_title_rlayout_id);
		RelativeLayout.LayoutParams bookingStatusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// These margins are in pixels, not density-independent units.
		bookingStatusParams.setMargins(0,16,16, 0);/**left,top,right,bottom**/
		
		// A new badge is made each time a row is built. It starts red with white text, and the
		// status checks below may change its text and colour.
		VerticalLabelView tv = new VerticalLabelView(context,tmpRlyt.getHeight());
		tmpRlyt.addView(tv, bookingStatusParams);
		
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		
		tv.setMinimumHeight(tmpRlyt.getHeight());
		tv.setBackgroundResource(R.color.red_text_color);
		
		// addView already holds this params object, so rules added now still apply when the row is
		// laid out.
		bookingStatusParams.addRule(RelativeLayout.BELOW, R.id.ride_trip_type_tv_id);
		// RelativeLayout keeps one anchor per rule, so each LEFT_OF call replaces the last and the
		// badge ends up left of the destination text.
		bookingStatusParams.addRule(RelativeLayout.LEFT_OF, (R.id.ride_date_time_tv_id));
		bookingStatusParams.addRule(RelativeLayout.LEFT_OF, (R.id.myrides_list_from_tv_id));
		bookingStatusParams.addRule(RelativeLayout.LEFT_OF, (R.id.myrides_list_to_tv_id));
		
		RequestRidesListObject req_rideobj = req_ride.get(position);
		TextView ride_trip_type_tv = (TextView)v.findViewById(R.id.ride_trip_type_tv_id);
		// e.g. trip type "One Way" with 2 passengers gives "One Way  (Requested Seats : 2)", with
		// two spaces before the parenthesis.
		ride_trip_type_tv.setText(req_rideobj.getTtype()+"  (Requested Seats : "+req_rideobj.getPsngs()+")");
		
		TextView ride_date_time_tv = (TextView)v.findViewById(R.id.ride_date_time_tv_id);
		ride_date_time_tv.setText(req_rideobj.getDate()+" at "+req_rideobj.getTime());
		
		TextView myrides_list_from_tv = (TextView)v.findViewById(R.id.myrides_list_from_tv_id);
		TextView myrides_list_to_tv = (TextView)v.findViewById(R.id.myrides_list_to_tv_id);
		
		String fromStrArr[] = req_rideobj.getFrom().split(",");
		String toStrArr[] = req_rideobj.getTo().split(",");
		
		String fromStr="",toStr="";
		
		// drop the last three comma-separated parts of longer addresses
		if(fromStrArr.length > 3){
			
			for(int loopCnt = 0 ; loopCnt < (fromStrArr.length - 3) ; loopCnt++){
				
				if(loopCnt == 0){
					fromStr = fromStrArr[loopCnt].trim();
				}
				else{
					fromStr = fromStr+","+" "+fromStrArr[loopCnt].trim();
				}
			}
		}else{
			fromStr = req_rideobj.getFrom();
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
			toStr = req_rideobj.getTo();
		}
		
		myrides_list_from_tv.setText(fromStr);
		myrides_list_to_tv.setText(toStr);
		ImageView posted_ride_details_forward_imgview = (ImageView)v.findViewById(R.id.posted_ride_details_forward_imgview_id);
		// Matching ignores case. Completed shows COMPLETED on the starting red, and a status
		// containing "cancelled" shows CANCELLED and hides the forward arrow. PENDING shows NO
		// MATCH in red when the ticket is UNKNOWN, else WAITING in orange. Any other status, e.g.
		// "Running", shows upper-cased as "RUNNING" on green.
		if(req_rideobj.getStatus().equalsIgnoreCase("Completed")){
			tv.setText("COMPLETED");
		}else if(req_rideobj.getStatus().toLowerCase().contains("cancelled")){
			posted_ride_details_forward_imgview.setVisibility(View.GONE);
			tv.setText("CANCELLED");
		}else
		if(req_rideobj.getStatus().equalsIgnoreCase("PENDING")){
			
			if(req_rideobj.getTicket().equalsIgnoreCase("UNKNOWN")){
				tv.setText("NO MATCH");
				tv.setBackgroundResource(R.color.red_text_color);
			}else{
				tv.setText("WAITING");
				tv.setBackgroundResource(R.color.orange_text_color);
			}
		}
		else{
			tv.setText(req_rideobj.getStatus().toUpperCase());
			tv.setBackgroundResource(R.color.green_text_color);
		}
		
		return v;
	}

}
