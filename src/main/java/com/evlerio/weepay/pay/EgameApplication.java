/*
 * Application hook for the egame channel; its PayMethodDef is read in place of EgamePayMethod's,
 * and onAppInit runs only if that annotation passes PayManager's carrier filter.
 */
package com.evlerio.weepay.pay;

import android.app.Application;
import android.util.Log;

import com.evlerio.weepay.ApplicationInterface;
import com.evlerio.weepay.annotation.PayMethodDef;

@PayMethodDef(channelKey="egame", displayName = "爱游戏单机", carrierOnly=true, priority=3, carrierCode=PayMethodDef.CARRIER_TELECOM, resourceMask=3)
public class EgameApplication implements ApplicationInterface {

	private static String TAG = "EgameApplication";

	@Override
	public void onAppInit(Application application) {
		Log.i(TAG, "onAppInit");
	}
}
