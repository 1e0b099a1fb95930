package com.evlerio.weepay;

import android.app.Application;

/**
 * Companion of a pay channel that PayManager.init runs with the Application, e.g. EgameApplication.
 */
public interface ApplicationInterface {

    public void onAppInit(Application application);
}
