/*
 * Stand-in for what Android does for the app between its calls, under Robolectric (the Android
 * host here): it runs each service the app starts, lets the services' worker threads finish,
 * and runs the main looper, until nothing is pending.
 */
package hkostub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class AndroidHost {
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean busy = true;
        for (int round = 0; busy && round < 20; round++) {
            busy = false;
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                runService(intent);
                busy = true;
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                ThreadGroup group = t.getThreadGroup();
                if (group != null && "ServiceWorker".equals(group.getName())) {
                    try {
                        t.join(60000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    busy = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the service the intent names and hands it the intent, as Android does. */
    public static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
