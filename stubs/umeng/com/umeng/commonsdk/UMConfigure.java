// Stand-in for the analytics SDK's UMConfigure: its service can't be reached here, so init only
// logs what it would set up.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("umeng", "init " + context.getPackageName() + " deviceType=" + deviceType);
    }
}
