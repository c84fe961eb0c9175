/*
 * Stand-in for the Play Store's install-referrer service, which cannot be had under Robolectric.
 * It installs the store's package and its referrer service in Robolectric's package manager, so
 * that the real install-referrer client finds the store and binds to it as it would on a device,
 * and answers with the referrer and times it was given.
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public final class PlayStoreReferrerService {

    private static final String STORE_PACKAGE = "com.android.vending";

    /** Installs the store; a null referrer makes the store die during the call. */
    public static void install(Application app, String referrer, long clickSeconds, long installSeconds) {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE_PACKAGE;
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);

        ComponentName component = new ComponentName(STORE_PACKAGE,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = STORE_PACKAGE;
        resolved.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolved);

        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                if (referrer == null) {
                    throw new DeadObjectException("Play Store died");
                }
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
                answer.putLong("install_begin_timestamp_seconds", installSeconds);
                return answer;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
    }
}
