/*
 * Queries the Play install referrer service and copies the result into the static fields of
 * InstallReferrerService. ConnectToService builds a client and starts an asynchronous connection,
 * with this object as the listener. The library then calls onInstallReferrerSetupFinished. On
 * success it reads the referrer details, stores the link and both timestamps, sets IsDone and ends
 * the connection. On a failure code it records a reason in FailReason.
 */
package com.synozo.installreferrer;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerListener extends Activity implements InstallReferrerStateListener{

    /**
     * Static so the callback can reach the client built in ConnectToService; each new call
     * replaces it with a fresh client.
     */
    private static InstallReferrerClient mReferrerClient;

    public void ConnectToService(Context context) {

        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        // Returns at once; the outcome arrives later through onInstallReferrerSetupFinished on
        // this listener.
        mReferrerClient.startConnection(this);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Response codes with no case here leave every shared field unchanged.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                Log.d("UNITY","Connected");

                ReferrerDetails response = null;
                // A RemoteException leaves response null, so the null branch below also runs and
                // its FailReason replaces the exception message.
                try {
                    response = mReferrerClient.getInstallReferrer();
                } catch (RemoteException e) {
                    Log.d("UNITY","Exception while getting referrer.");
                    Log.e("UNITY",e.toString());
                    InstallReferrerService.FailReason = e.getMessage();
                }

                if(response != null)
                {
                    InstallReferrerService.ReferrerLink = response.getInstallReferrer();
                    InstallReferrerService.ReferrerClickTime = response.getReferrerClickTimestampSeconds();
                    InstallReferrerService.ReferrerInstallTime = response.getInstallBeginTimestampSeconds();
                    // IsDone becomes true only here, after all three values are stored, so a
                    // reader that sees it set can use them.
                    InstallReferrerService.IsDone = true;

                    String buffer = "";
                    buffer += "ReferrerLink:  " + InstallReferrerService.ReferrerLink + "\n";
                    buffer += "ReferrerClickTime:  " + InstallReferrerService.ReferrerClickTime + "\n";
                    buffer += "ReferrerInstallTime:  " + InstallReferrerService.ReferrerInstallTime + "\n";
                    Log.d("UNITY", buffer);
                }
                else
                {
                    Log.d("UNITY","response is null.");
                    InstallReferrerService.FailReason = "Response is null.";
                }

                // The referrer is read once per connection, so the client is released right after
                // the details are copied or the read fails.
                mReferrerClient.endConnection();
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                InstallReferrerService.IsDone = false;
                Log.d("UNITY","FEATURE_NOT_SUPPORTED");
                InstallReferrerService.FailReason = "not supported";
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                InstallReferrerService.IsDone = false;
                Log.d("UNITY","UNAVAILABLE");
                InstallReferrerService.FailReason = "unavailable";
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.d("UNITY","onInstallReferrerServiceDisconnected");
    }
}
