/*
 * Exercises the InfoShare Controller, which keeps items per type in a static in-memory map and in
 * a file named "INFOSHARE" plus the type. It exchanges items with other apps through broadcasts of
 * Constants.INFOSHAREACTION. Data texts look like type=t=item=d=item and requests like
 * REQUEST=t=type=t=package. Incoming data is saved, and other apps' requests are answered with the
 * stored items. Broadcast counts come from Robolectric's record, which also includes the
 * broadcasts this test delivers itself.
 */
package com.synozo.services.infoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetSavedData() throws Exception {
        // savedDataAsDict is the private static cache. Clearing it makes each test start empty,
        // and in savedDataIsReadBackFromFile it leaves only the file to supply the items.
        Field field = Controller.class.getDeclaredField("savedDataAsDict");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    /** Another app's broadcast, delivered by Android to the manifest-registered Receiver. */
    private void deliver(String text) {
        app.sendBroadcast(new Intent(Constants.INFOSHAREACTION).putExtra(Intent.EXTRA_TEXT, text));
        ShadowLooper.idleMainLooper();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent lastBroadcast() {
        return broadcasts().get(broadcasts().size() - 1);
    }

    @Test
    public void sendDataSavesAndBroadcasts() {
        Controller.SendData(app, "scores", "10", "com.other.game");

        assertArrayEquals(new String[] {"10"}, Controller.GetData(app, "scores"));
        assertTrue(app.getFileStreamPath("INFOSHAREscores").isFile());
        assertEquals(Constants.INFOSHAREACTION, lastBroadcast().getAction());
        assertEquals("com.other.game", lastBroadcast().getPackage());
        assertEquals("scores=t=10", lastBroadcast().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendRequestBroadcastsOwnPackage() {
        Controller.SendRequest(app, "scores");

        assertNull(lastBroadcast().getPackage());
        // The request has no target package and carries this app's package as its last field; an
        // answering app uses that package as the target of its reply.
        assertEquals("REQUEST=t=scores=t=" + app.getPackageName(), lastBroadcast().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void receiverSavesDataAndAnswersRequests() {
        deliver("scores=t=7=d=8");
        assertArrayEquals(new String[] {"7", "8"}, Controller.GetData(app, "scores"));

        deliver("REQUEST=t=scores=t=com.other.game");
        assertEquals("com.other.game", lastBroadcast().getPackage());
        // The answer holds every stored item of the type, joined with =d=, and is addressed to the
        // package named in the request.
        assertEquals("scores=t=7=d=8", lastBroadcast().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cleanDataForgetsType() {
        Controller.SendData(app, "scores", "10", null);
        Controller.CleanData(app, "scores");

        assertNull(Controller.GetData(app, "scores"));
        assertFalse(app.getFileStreamPath("INFOSHAREscores").exists());
    }

    @Test
    public void entrySentTwiceIsKeptOnce() {
        Controller.SendData(app, "scores", "10", null);
        int sent = broadcasts().size();
        // Sending an item that is already stored neither stores it again nor broadcasts. The one
        // extra broadcast counted is the delivered duplicate itself.
        Controller.SendData(app, "scores", "10", null);
        deliver("scores=t=10");

        assertArrayEquals(new String[] {"10"}, Controller.GetData(app, "scores"));
        assertEquals(sent + 1, broadcasts().size());
    }

    @Test
    public void entryInsideStoredTextIsStillAdded() {
        Controller.SendData(app, "friends", "anna=d=bob", null);
        Controller.SendData(app, "friends", "ann", null);
        Controller.SendData(app, "friends", "a=d=b", null);

        // Items are compared one by one, so "ann" is added even though it occurs inside the stored
        // text "anna=d=bob".
        assertArrayEquals(new String[] {"anna", "bob", "ann", "a", "b"}, Controller.GetData(app, "friends"));
        // The data broadcast carries only the items of this call, not the whole stored list.
        assertEquals("friends=t=a=d=b", lastBroadcast().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownRequestIsNotAnswered() {
        Controller.SendData(app, "scores", "10", null);
        int sent = broadcasts().size();
        deliver("REQUEST=t=scores=t=" + app.getPackageName());

        // The only new broadcast is the delivered request itself; a request naming this app's own
        // package gets no answer.
        assertEquals(sent + 1, broadcasts().size());
    }

    @Test
    public void malformedTextsChangeNothing() {
        Controller.SendData(app, "scores", "10", null);
        int sent = broadcasts().size();
        deliver("REQUEST=t=scores=t=com.other.game=t=extra");
        deliver("scores=t=");
        deliver("scores=t=11=t=12");
        deliver("=t=11");

        // The four extra broadcasts are the deliveries themselves. All four are ignored: a request
        // with an extra field, data with no item, data with a second =t= and data with an empty
        // type.
        assertEquals(sent + 4, broadcasts().size());
        assertArrayEquals(new String[] {"10"}, Controller.GetData(app, "scores"));
    }

    @Test
    public void emptyTypeGivesNull() {
        Controller.SendData(app, "", "10", null);
        assertNull(Controller.GetData(app, ""));
    }

    @Test
    public void savedDataIsReadBackFromFile() throws Exception {
        Controller.SendData(app, "scores", "10", null);
        Controller.SendData(app, "scores", "11", null);
        forgetSavedData();

        assertArrayEquals(new String[] {"10", "11"}, Controller.GetData(app, "scores"));
    }
}
