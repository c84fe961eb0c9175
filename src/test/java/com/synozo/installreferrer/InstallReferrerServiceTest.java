/*
 * Drives InstallReferrerService.ConnectToService against PlayStoreReferrerService, which registers
 * a store package and a binder service in Robolectric, then reads the outcome from the service's
 * static fields. Success copies the referrer and both timestamps. Three failures each leave IsDone
 * false with their own FailReason: no store, a store that cannot be bound, and a store whose call
 * throws.
 */
package com.synozo.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.binibambini.drawingforgirls.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import playstore.PlayStoreReferrerService;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    @Before
    public void clearResult() {
        // The outcome fields are static, so they are reset before each test. They are also reset
        // in the middle of missingOrBlockedStoreFails, where two connections share one test.
        InstallReferrerService.IsDone = false;
        InstallReferrerService.FailReason = null;
        InstallReferrerService.ReferrerLink = null;
    }

    private void connect() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstallReferrerService.ConnectToService(activity);
        // Idling runs the posted connection work, so the result fields are set before the
        // assertions read them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void referrerFromStoreReachesCaller() {
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_source=test", 1700000000L, 1700000100L);
        connect();
        assertTrue(InstallReferrerService.IsDone);
        assertEquals("utm_source=test", InstallReferrerService.ReferrerLink);
        assertEquals(1700000000L, InstallReferrerService.ReferrerClickTime);
        assertEquals(1700000100L, InstallReferrerService.ReferrerInstallTime);
    }

    @Test
    public void missingOrBlockedStoreFails() {
        connect();
        assertFalse(InstallReferrerService.IsDone);
        assertEquals("not supported", InstallReferrerService.FailReason);

        clearResult();
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), "utm_source=test", 1, 2);
        // The store package and service stay installed and only binding to this action is refused,
        // which gives "unavailable" rather than "not supported".
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        connect();
        assertFalse(InstallReferrerService.IsDone);
        assertEquals("unavailable", InstallReferrerService.FailReason);
    }

    @Test
    public void storeFailingTheCallGivesNoResponse() {
        // A null referrer makes PlayStoreReferrerService throw DeadObjectException from the call,
        // which the service reports as "Response is null."
        PlayStoreReferrerService.install(RuntimeEnvironment.getApplication(), null, 0, 0);
        connect();
        assertFalse(InstallReferrerService.IsDone);
        assertEquals("Response is null.", InstallReferrerService.FailReason);
    }
}
