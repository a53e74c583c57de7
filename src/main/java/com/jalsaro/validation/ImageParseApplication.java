/*
 * Application subclass whose onCreate adds nothing beyond the framework's own setup.
 */
package com.jalsaro.validation;

import android.app.Application;

public class ImageParseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
