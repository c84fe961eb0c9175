/*
 * Runs the InfoShare flow once from system properties under Robolectric. It sends each item and a
 * request, delivers one foreign broadcast, then reads and clears the type. It prints every
 * broadcast the app sent and each log line under Constants.LOG_TAG.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.synozo.services.infoshare.Constants;
import com.synozo.services.infoshare.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Does Unity's part: -Dtype, -Ddata (items split at commas), -Dto (target package) and
 * -Dincoming (the text of another app's broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoShareExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        String type = System.getProperty("type", "");
        // With -Ddata unset, the default "" splits into one empty item, so SendData is still
        // called once. With -Dto unset, null is passed, which leaves the broadcast without a
        // target package.
        for (String item : System.getProperty("data", "").split(",")) {
            Controller.SendData(app, type, item, System.getProperty("to"));
            System.out.println("SendData(" + item + ") done");
        }
        Controller.SendRequest(app, type);
        System.out.println("SendRequest done");
        // Runs pending main-looper work, such as receiver deliveries, before the foreign broadcast
        // is sent.
        ShadowLooper.idleMainLooper();

        Intent incoming = new Intent(Constants.INFOSHAREACTION)
                .putExtra(Intent.EXTRA_TEXT, System.getProperty("incoming", ""));
        app.sendBroadcast(incoming);
        ShadowLooper.idleMainLooper();
        System.out.println("Other app's broadcast delivered");

        System.out.println("GetData: " + Arrays.toString(Controller.GetData(app, type)));
        Controller.CleanData(app, type);
        System.out.println("CleanData done");
        System.out.println("GetData: " + Arrays.toString(Controller.GetData(app, type)));

        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Compared by reference, to leave out the broadcast delivered as the other app's and
            // print only the ones the app sent.
            if (sent != incoming) {
                System.out.println("Sent: " + sent.getAction() + " package=" + sent.getPackage()
                        + " text=" + sent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(Constants.LOG_TAG)) {
            System.out.println("Log: " + line.msg);
        }
    }
}
