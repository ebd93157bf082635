package com.yh.infogo.app;

import android.app.Application;

/**
 * Application object named in the manifest. It holds the one session User that every screen reads
 * through getUser_2().
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private User user_2 = new User();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public User getUser_2() {
		return user_2;
	}
}
