/*
 * Shows a ride rating screen with five star images and six issue labels. Tapping star k stores k
 * as text in ratingStr and redraws the row, so stars 1 to k use ic_feed_back_star_a and the rest
 * use ic_feed_back_star. Tapping an issue label stores that label's number, 1 to 6, in
 * totalRating. Each tap overwrites its field, so only the latest star and the latest issue are
 * kept.
 */
package com.jalsaro.ride.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaro.ride.R;

public class RateusFragment extends Fragment{
	
	
	ImageView rating_1,rating_2,rating_3,rating_4,rating_5;
	TextView lateArrivalTv,vehNotCleanTv,issuesWithAppTv,inconvenientRouteTv,staffNotHelpfulTv,otherIssuesTv;
	EditText feedBackText;
	/**
	 * "0" until a star is tapped; afterwards one of "1" to "5".
	 */
	String ratingStr="0";
	
	/**
	 * 0 until an issue label is tapped. The labels map in order: 1 late arrival, 2 vehicle not
	 * clean, 3 app issues, 4 inconvenient route, 5 staff not helpful, 6 other issues.
	 */
	int totalRating=0;
	
	public RateusFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_rateus, container, false);
		
		//rating stars
		rating_1=(ImageView)view.findViewById(R.id.ride_rating_1_id);
		rating_2=(ImageView)view.findViewById(R.id.ride_rating_2_id);
		rating_3=(ImageView)view.findViewById(R.id.ride_rating_3_id);
		rating_4=(ImageView)view.findViewById(R.id.ride_rating_4_id);
		rating_5=(ImageView)view.findViewById(R.id.ride_rating_5_id);
		
		lateArrivalTv=(TextView)view.findViewById(R.id.late_arrival_id);
		vehNotCleanTv=(TextView)view.findViewById(R.id.vehicle_notclean_id);
		issuesWithAppTv=(TextView)view.findViewById(R.id.issues_with_app_id);
		inconvenientRouteTv=(TextView)view.findViewById(R.id.inconvient_route_id);
		
		staffNotHelpfulTv=(TextView)view.findViewById(R.id.staff_not_helpful_id);
		otherIssuesTv=(TextView)view.findViewById(R.id.other_issues_id);
		
		feedBackText=(EditText)view.findViewById(R.id.feedback_text_id);
		
		// Picking another label replaces the earlier value instead of adding to it, so choosing
		// late arrival and then staff not helpful leaves 5.
		lateArrivalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=1;
			}
		});
		
		vehNotCleanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=2;
			}
		});
		issuesWithAppTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=3;
			}
		});
		inconvenientRouteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=4;
			}
		});
		staffNotHelpfulTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=5;
			}
		});
		otherIssuesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRating=6;
			}
		});
		
		
		// Every star listener sets all five images, not only the ones that change, so the row is
		// right whichever star was lit before; e.g. going from star 4 to star 2 turns stars 3 and
		// 4 back to ic_feed_back_star.
		rating_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStr="1";
				rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_2.setImageResource(R.mipmap.ic_feed_back_star);
				rating_3.setImageResource(R.mipmap.ic_feed_back_star);
				rating_4.setImageResource(R.mipmap.ic_feed_back_star);
				rating_5.setImageResource(R.mipmap.ic_feed_back_star);
			}
		});
		
		rating_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStr="2";
				rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_3.setImageResource(R.mipmap.ic_feed_back_star);
				rating_4.setImageResource(R.mipmap.ic_feed_back_star);
				rating_5.setImageResource(R.mipmap.ic_feed_back_star);	
			}
		});
		
		rating_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStr="3";
				rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_4.setImageResource(R.mipmap.ic_feed_back_star);
				rating_5.setImageResource(R.mipmap.ic_feed_back_star);
			}
		});
		
		rating_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStr="4";
				rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_4.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_5.setImageResource(R.mipmap.ic_feed_back_star);
			}
		});
		
		// Top rating: all five stars use the lit image.
		rating_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStr="5";
				rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_4.setImageResource(R.mipmap.ic_feed_back_star_a);
				rating_5.setImageResource(R.mipmap.ic_feed_back_star_a);
			}
		});
		
		
		return view;
	}
}
