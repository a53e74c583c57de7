/*
 * Implements the enter-key contract for an Activity, keeping the Activity passed at construction.
 */
package com.jalsaro.interfaces;

import android.app.Activity;

public class MyKeyListener implements Three60KeyListener{

	private final Activity activity;

	
	public MyKeyListener(Activity activity){
				this.activity = activity ;	
		}
	
	public void findIsEnterKey() {
		
	}
}
