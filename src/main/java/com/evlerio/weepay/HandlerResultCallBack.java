/*
 * Callback through which pay, login and exit operations report their Result.
 */
package com.evlerio.weepay;

public interface HandlerResultCallBack {
    void onResultEvent(Result result);
}
