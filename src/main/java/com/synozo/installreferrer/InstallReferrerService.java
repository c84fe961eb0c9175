/*
 * Creates one listener lazily and exposes the referrer result through public static fields that
 * the listener fills in asynchronously. Callers start a lookup with ConnectToService and read
 * IsDone, FailReason and the referrer values afterwards.
 */
package com.synozo.installreferrer;

import android.app.Activity;
import android.util.Log;

public final class InstallReferrerService {
    private static InstallReferrerListener biniInstallReferrerStateListener;


    public static String ReferrerLink;
    public static long ReferrerClickTime;
    public static long ReferrerInstallTime;
    public static boolean IsDone;
    public static String FailReason;


    public static void ConnectToService(Activity UnityActivity)
    {
        if(biniInstallReferrerStateListener == null){
            biniInstallReferrerStateListener = new InstallReferrerListener();
            Log.d("UNITY","Helper was created");
        }

        if(biniInstallReferrerStateListener != null)
            biniInstallReferrerStateListener.ConnectToService(UnityActivity);
    }
}
