package com.evlerio.weepay;

import android.app.Application;

/**
 * Callback run with the Application; nothing in these files implements or calls it.
 */
public interface ApplicationInterface {

    public void onAppInit(Application application);
}
