/*
 * Kills the current process on the looper's thread whenever any message arrives, whatever its
 * contents.
 */
package com.evlerio.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class KillProcessHandler extends Handler {
    KillProcessHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
