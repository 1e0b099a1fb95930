/*
 * Immutable key, secret and landscape flag; sdkInit copies them into the session, and the flag
 * also goes to ToastUtil.
 */
package com.evlerio.weepay;

public class PaySettings {
    public final String key;
    public final String secret;
    public final boolean isLandScape;

    /**
     * Defaults to portrait (isLandScape false).
     */
    public PaySettings(String key, String secret) {
        this(key, secret, false);
    }

    public PaySettings(String key, String secret, boolean isLandScape) {
        this.key = key;
        this.secret = secret;
        this.isLandScape = isLandScape;
    }
}
