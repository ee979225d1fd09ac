package leo.daily.horoscopes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import backend.BackendServer;

/**
 * Starts the replacement backend from stubs/ on 127.0.0.1 once per test JVM and points the app at
 * it, as the start command does.
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        if (System.getProperty("horoscopes.api.url") == null) {
            BackendServer server = BackendServer.start(0, Paths.get("stubs/backend-data.json"));
            System.setProperty("horoscopes.api.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        }
    }

    /**
     * Runs the main looper until the condition holds: the server's replies arrive on it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
