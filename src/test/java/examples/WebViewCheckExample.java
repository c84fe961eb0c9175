/*
 * Starts MainActivity once under Robolectric, with a WebView provider taken from system
 * properties. It prints whether the update dialog appeared and its texts, then, if asked, presses
 * the button and prints the started intent and whether the activity is finishing. Last it prints
 * the logged analytics events.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.binibambini.drawingforgirls.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * Start of the app under Robolectric: -Dwebview.package and -Dwebview.versionCode give the
 * device's WebView provider (none given: no WebView), -Dpress=true presses the dialog's button.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewCheckExample {

    @Test
    public void run() {
        String packageName = System.getProperty("webview.package");
        // Without -Dwebview.package, the provider is left at Robolectric's own setting.
        if (packageName != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // A non-numeric -Dwebview.versionCode makes parseInt throw NumberFormatException. The
            // versionName is the bare number, so the logged version lacks the "v" prefix seen in
            // WebViewCheckerTest.
            info.versionCode = Integer.parseInt(System.getProperty("webview.versionCode", "0"));
            info.versionName = String.valueOf(info.versionCode);
            ShadowWebView.setCurrentWebViewPackage(info);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles 2 s of looper time, as WebViewCheckerTest does, so delayed work has run before the
        // dialog is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("Dialog shown: " + (shown != null && shown.isShowing()));
        if (shown != null) {
            // The cast assumes the latest dialog is an AlertDialog, as WebViewCheckerTest also
            // does.
            AlertDialog dialog = (AlertDialog) shown;
            System.out.println("Title: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            System.out.println("Text: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            System.out.println("Button: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            // Boolean.getBoolean is true only when -Dpress equals "true", ignoring case.
            if (Boolean.getBoolean("press")) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                Intent started = shadowOf(activity).getNextStartedActivity();
                System.out.println("Started: " + started.getAction() + " " + started.getDataString());
                System.out.println("Activity finishing: " + activity.isFinishing());
            }
        }
        System.out.println("Events: " + FirebaseAnalytics.EVENTS);
    }
}
