/*
 * Application subclass whose startup only runs the default platform initialisation.
 */
package com.caldenex.trackaship;

import android.app.Application;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
