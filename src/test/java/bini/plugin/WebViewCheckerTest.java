/*
 * Checks MainActivity's start-up WebView version prompt under Robolectric. Each test sets the
 * device's WebView provider package and version, starts the activity, and inspects the latest
 * dialog and the events collected in FirebaseAnalytics.EVENTS. For an old version of a known
 * provider, the prompt must show and log a show event. Pressing its button must open the store
 * page for that provider, log a click and finish the activity.
 */
package bini.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.binibambini.drawingforgirls.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewCheckerTest {

    private MainActivity activity;

    @Before
    public void clearEvents() {
        // EVENTS is a static list that keeps growing across starts, so it is emptied before each
        // test. Within a test it keeps accumulating, which is why eachProviderHasItsOwnThreshold
        // expects one event over three starts.
        FirebaseAnalytics.EVENTS.clear();
    }

    /** Starts the app with the given WebView provider (none when packageName is null), waits 2 s. */
    private Dialog start(String packageName, int versionCode) {
        PackageInfo info = null;
        if (packageName != null) {
            info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = versionCode;
            info.versionName = "v" + versionCode;
        }
        ShadowWebView.setCurrentWebViewPackage(info);
        // Without this reset, a start that shows no dialog would return the previous start's
        // dialog instead of null.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks due within the next 2 s, so work posted with a delay has run
        // before the dialog is looked up.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oldWebViewAsksForUpdateAndOpensStore() {
        AlertDialog dialog = (AlertDialog) start("com.google.android.webview", 349710064);

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.binibambini.drawingforgirls.R.string.webview_checker_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(com.binibambini.drawingforgirls.R.string.webview_checker_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The version parameter is the versionName built by start, hence the "v" prefix.
        assertEquals(List.of("app_sk_requestWebViewUpdate {action=show, package=com.google.android.webview, version=v349710064}"),
                FirebaseAnalytics.EVENTS);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.google.android.webview", intent.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals("app_sk_requestWebViewUpdate {action=click, package=com.google.android.webview, version=v349710064}",
                FirebaseAnalytics.EVENTS.get(1));
    }

    @Test
    public void eachProviderHasItsOwnThreshold() {
        // Boundaries: Chrome prompts at 349710016 and not at 349710017, while the WebView package
        // still prompts at 349710064 and stops only at 349710065.
        assertTrue(start("com.android.chrome", 349710016).isShowing());
        assertNull(start("com.android.chrome", 349710017));
        assertNull(start("com.google.android.webview", 349710065));
        assertEquals(1, FirebaseAnalytics.EVENTS.size());
    }

    @Test
    public void otherProviderOrNoWebViewShowsNothing() {
        assertNull(start("com.example.webview", 1));
        assertNull(start(null, 0));
        assertTrue(FirebaseAnalytics.EVENTS.isEmpty());
    }
}
