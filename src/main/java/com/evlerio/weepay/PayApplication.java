/*
 * Application base class that runs PaySDK.onApplicationCreate with itself at process start.
 */
package com.evlerio.weepay;

import android.app.Application;

/**
 * 这里主要是用户需要继承这里
 */
public class PayApplication extends Application {

	@Override
	public void onCreate() {
		PaySDK.onApplicationCreate(this);
	}
}
