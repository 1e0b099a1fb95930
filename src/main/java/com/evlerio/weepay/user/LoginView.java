/*
 * Contract for login screens: a device-login flag, plus two methods that open a login view or an
 * account-switch view on an Activity, given a data string and a result handler.
 */
package com.evlerio.weepay.user;

import android.app.Activity;

import com.evlerio.weepay.HandlerResultCallBack;

public interface LoginView {

    public boolean isDeviceLogin();
    public void showLoginView(Activity activity, String data, HandlerResultCallBack handler);
    public void switchAccountView(Activity activity, String data, HandlerResultCallBack handler);
}
