/*
 * Stand-in for the device and the network around the app: points the app's outside addresses
 * (Urls) at the stub server on this machine and runs the main looper the way a device would while
 * the app waits for replies. Used by the start (AppStart) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrelio.movebrick.models.Urls;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public class AppHost {

    public static void connect(StubServer server) {
        String base = server.base();
        Urls.baseurl = base;
        Urls.apiurl = base + "AppService/";
        Urls.defaulturl = base + "web/";
        Urls.videouploadurl = base + "upload";
        Urls.headuploadhost = "127.0.0.1";
        Urls.headuploadport = server.port();
        Urls.wxapiurl = base;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
