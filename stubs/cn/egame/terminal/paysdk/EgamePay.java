// Stand-in for China Telecom's egame billing SDK. No payment happens: pay answers unpaid (payFailed
// with NOT_PAID) on the main thread unless a test's own call to setPaid(true) says otherwise; exit
// shows a plain two-button dialog; init and moreGame only log.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class EgamePay {
    private static final String TAG = "EgamePay";
    public static final int NOT_PAID = -1;
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void pay(Activity activity, final HashMap<String, String> params, final EgamePayListener listener) {
        Log.i(TAG, "pay " + params);
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer) {
                listener.paySuccess(params);
            } else {
                listener.payFailed(params, NOT_PAID);
            }
        });
    }

    public static void moreGame(Activity activity) {
        Log.i(TAG, "moreGame");
    }

    public static void exit(final Activity activity, final EgameExitListener listener) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.exit())
                .setNegativeButton("Cancel", (dialog, which) -> listener.cancel())
                .show());
    }
}
