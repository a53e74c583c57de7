/*
 * Binds each AvailableRides record to a ridesnow_list row. The row shows the rider's name, gender
 * and occupation, shortened source and destination, fare per seat, start date and time, and
 * distance. The list given to the constructor is kept by reference, and each getView call builds
 * one fresh row with the rider picture hidden.
 */
package com.jalsaro.ride.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaro.ride.R;
import com.jalsaro.validation.RideValidations;

import java.util.ArrayList;

public class RidesListViewAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<AvailableRides> available;
	ImageView ride_now_rider_pic_img;
	/**
	 * ticketCodeStr is overwritten as each row is bound, so it holds the ticket of the most
	 * recently built row.
	 */
	String ticketCodeStr = "",mobile;
	boolean isExceptionCame = false;
	
	public RidesListViewAdapter(Context context, ArrayList<AvailableRides> presentrides ){
		
		this.context = context;
		available = presentrides;
		this.mobile=mobile;
	}
	@Override
	public int getCount() {
		return available.size();
	}

	@Override
	public Object getItem(int position) {
		
		return available.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// a fresh row is always inflated; convertView is not reused
		View v=null;
		
		AvailableRides ridesRecord=available.get(position);
		
		LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
           v = mInflater.inflate(R.layout.ridesnow_list, null);
        }
		
		TextView riderNameTv = (TextView)v.findViewById(R.id.ridenow_name_id);
		TextView riderOccupationTv = (TextView)v.findViewById(R.id.ridenow_rider_occupation_id);
		TextView vacantSeatsTv = (TextView)v.findViewById(R.id.ridenow_seats_available_id);
		TextView rideStartTimeTv = (TextView)v.findViewById(R.id.ridenow_time_id);
		TextView rideStartPointsTv = (TextView)v.findViewById(R.id.ridenow_src_location_tv_id);
		TextView rideEndPointsTv = (TextView)v.findViewById(R.id.ridenow_dest_location_tv_id);
		TextView riderAwayFromYouTv = (TextView)v.findViewById(R.id.ridenow_distance_id);
		ride_now_rider_pic_img = (ImageView)v.findViewById(R.id.ride_now_rider_pic_img_id);
		ride_now_rider_pic_img.setVisibility(View.GONE);
		
		ticketCodeStr = ridesRecord.getTicket();
		
		riderNameTv.setText(ridesRecord.getName());
		// An occupation of "NA", in any case, shows only the gender; otherwise the text reads e.g.
		// "Female - Teacher".
		if(ridesRecord.getOccupation().equalsIgnoreCase("NA")){
			riderOccupationTv.setText(""+ridesRecord.getGender());
		}else{
		riderOccupationTv.setText(ridesRecord.getGender()+" - "+ridesRecord.getOccupation());
		}
		
		rideStartPointsTv.setText(RideValidations.getTruncatedLocationStr(ridesRecord.getSource()));
		rideEndPointsTv.setText(RideValidations.getTruncatedLocationStr(ridesRecord.getDestination()));
		// The rate string must parse as a float or parseFloat throws. A positive value shows the
		// original string, e.g. "40" gives "Rs. 40/seat", while zero or a negative value such as
		// "0.0" shows "Free Ride ".
		float rate=Float.parseFloat(ridesRecord.getRate());
		if(rate>0)
			vacantSeatsTv.setText("Rs. "+ridesRecord.getRate()+"/seat");
		else
			vacantSeatsTv.setText("Free Ride ");
		// Date and time are joined by one space.
		rideStartTimeTv.setText(ridesRecord.getDateStr()+" "+ridesRecord.getTime());
		// e.g. a distance of 2.5 shows "(2.5 KM Away)".
		riderAwayFromYouTv.setText("("+ridesRecord.getDistance()+" KM Away)");
		
		return v;
	}
	
	
}
