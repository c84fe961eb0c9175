/*
 * Runs one install-referrer connection from system properties and prints the outcome fields of
 * InstallReferrerService.
 */
package examples;

import android.app.Activity;

import com.binibambini.drawingforgirls.MainActivity;
import com.synozo.installreferrer.InstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import playstore.PlayStoreReferrerService;

/**
 * Does Unity's part: -Dreferrer, -Dclick and -Dinstall (seconds) are what the Play Store stand-in
 * answers; -Dstore=none runs with no store.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerExample {

    @Test
    public void run() {
        if (!"none".equals(System.getProperty("store"))) {
            // Unset -Dclick and -Dinstall default to 0 through Long.getLong. An unset -Dreferrer
            // passes null, which makes the service's call throw and so exercises the failure path.
            PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), System.getProperty("referrer"),
                    Long.getLong("click", 0), Long.getLong("install", 0));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstallReferrerService.ConnectToService(activity);
        // Polls in 100 ms steps of main-looper time, at most 100 times (10 s in all). It stops
        // once the connection has either succeeded or recorded a fail reason.
        for (int i = 0; i < 100 && !InstallReferrerService.IsDone && InstallReferrerService.FailReason == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Fields the run never set print their defaults, such as null or 0.
        System.out.println("ReferrerLink: " + InstallReferrerService.ReferrerLink);
        System.out.println("ReferrerClickTime: " + InstallReferrerService.ReferrerClickTime);
        System.out.println("ReferrerInstallTime: " + InstallReferrerService.ReferrerInstallTime);
        System.out.println("IsDone: " + InstallReferrerService.IsDone);
        System.out.println("FailReason: " + InstallReferrerService.FailReason);
    }
}
