// Stand-in for the analytics SDK's MobclickAgent: its service can't be reached here, so each call
// only logs what it would report.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.i("umeng", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("umeng", "onPause " + context.getClass().getName());
    }
}
