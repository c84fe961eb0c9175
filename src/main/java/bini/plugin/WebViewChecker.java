/*
 * Two seconds after the Cordova plugin starts, it checks which package provides the system
 * WebView. If that package is the Android System WebView or Chrome with a version code below a
 * fixed threshold, it shows a dialog that cannot be cancelled and asks the user to update. Showing
 * the dialog logs a Firebase Analytics event. Its only button logs a click event, opens the
 * package's store page and closes the app's activities.
 */
package bini.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebViewCompat;

import com.binibambini.drawingforgirls.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class WebViewChecker extends CordovaPlugin {

    private static final String TAG = "WebViewChecker";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.i(TAG, "Initialize plugin");
        // Posting to the main looper runs the check on the UI thread, which the dialog needs,
        // after a 2000 ms delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> getCurrentWebViewPackageInfo(), 2000);
    }

    public void getCurrentWebViewPackageInfo() {
        try {
            final Context context = this.cordova.getContext();
            final PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(context);

            // With no reported WebView package there is nothing to compare, so no dialog is shown.
            if (packageInfo == null) {
                return;
            }

            // WebView & Chrome
            String packageName = packageInfo.packageName;
            String packageVersion = packageInfo.versionName;
            int packageCode = packageInfo.versionCode;

            // Each package has its own threshold. A version code at or above it, or any other
            // provider package, never triggers the dialog.
            if ((packageName.equals("com.google.android.webview") && packageCode < 349710065)
                    || (packageName.equals("com.android.chrome") && packageCode < 349710017)) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                // Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Because the dialog cannot be cancelled, back presses and outside taps do not
                // dismiss it, so the button is the only way out.
                builder.setMessage(R.string.webview_checker_text)
                        .setTitle(R.string.webview_checker_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.webview_checker_button, (dialog, id) -> {
                            // The store URI targets the exact package that failed the check.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An analytics failure is swallowed so it cannot stop the store from
                            // opening.
                            try {
                                Bundle params = new Bundle();
                                params.putString("action", "click");
                                params.putString("package", packageName);
                                params.putString("version", packageVersion);
                                mFirebaseAnalytics.logEvent("app_sk_requestWebViewUpdate", params);
                            } catch (Exception ignored) {
                            }
                            // If nothing handles the store URI, the exception is ignored and the
                            // app still closes.
                            try {
                                context.startActivity(intent);
                            } catch (Exception ignored) {
                            }
                            cordova.getActivity().finishAffinity();
                        });
                AlertDialog alert = builder.create();
                alert.show();

                // This uses the same event name as the click event, and only the action value
                // differs.
                Bundle params = new Bundle();
                params.putString("action", "show");
                params.putString("package", packageName);
                params.putString("version", packageVersion);
                mFirebaseAnalytics.logEvent("app_sk_requestWebViewUpdate", params);
            }

        } catch (NullPointerException e) {
            // The error is printed and swallowed, so the app keeps running without the check.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
