package com.jalsaro.ride.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalsaro.ride.R;

public class AboutFragment extends Fragment
{
	//Declaration of Views
	Button abtBtn;
	EditText sampleEt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		//Inflating About Xml Layout
		View rootView=inflater.inflate(R.layout.fragment_about, container, false);
		
		//Binding Views with Java Code
		abtBtn=(Button)rootView.findViewById(R.id.tv_about);
		sampleEt=(EditText)rootView.findViewById(R.id.sample_edit_tv);
		
		//setting OnclickListener to Button
		abtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				//Changing Text to Button
				abtBtn.setText("Changed");
				
				//Setting Text to editText
				sampleEt.setText("Hello Heeloo");
				
			}
		});
		return rootView;
	}
}
