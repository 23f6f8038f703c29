/*
 * Base for the app's Robolectric tests. A class-level rule launches the python3 replacement
 * service on loopback port 80 unless something already listens there, waiting until the port
 * accepts connections. Before each test it clears static state of the app, of Picasso and of
 * Robolectric's log, so results do not carry over between tests. The helpers drive the real
 * start-up path from SplashScreen to MainActivity and advance the main looper until an
 * asynchronous condition holds, failing after ten seconds. serveFixed swaps the replacement for an
 * in-process server that gives one canned answer to every request.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obrelia.droid.homepage.GetHomePageTask;
import com.obrelia.droid.horoscope.FragmentItemHoroscopePage;
import com.obrelia.droid.menu.GetMenuTask;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the web service replacement in stubs/, which it starts
 * when port 80 is free and stops when the class ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set only when this class started the process, so stopServer never kills a server it did not
     * start.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Uses advert status "1" by default; a test that needs another status stops the server and
        // restarts it with its own.
        startServer("1");
    }

    /** advert: the status the advert endpoint answers, "2" for the Facebook banner. */
    static void startServer(String advert) throws Exception {
        // Skips the start if this class already runs one or if port 80 is taken; whatever holds
        // the port is then used as is.
        if (server != null || !portFree()) {
            return;
        }
        // Output is discarded so the child never blocks on a full pipe; stderr is merged first, so
        // both streams go.
        server = new ProcessBuilder("python3", new File("stubs/server.py").getPath(),
                "--advert", advert)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // Tries a loopback connection to port 80 every 50 ms for up to 10 s and returns on the
        // first success; after the deadline the last connection error is thrown and class setup
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                new Socket(InetAddress.getLoopbackAddress(), 80).close();
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            // destroy followed by waitFor, so the process has exited before anything else binds
            // the port.
            server.destroy();
            server.waitFor();
            // Cleared so that a later startServer launches a fresh process.
            server = null;
        }
    }

    /** Stops the replacement and answers every request on port 80 with this status and body. */
    static HttpServer serveFixed(final int status, String body) throws Exception {
        // Stopping first frees port 80 for the fixed server; if the port is held by something this
        // class did not start, HttpServer.create fails to bind.
        stopServer();
        // Encoded once, because the length header must count bytes, not characters; each Cyrillic
        // letter takes two bytes in UTF-8.
        final byte[] bytes = body.getBytes("UTF-8");
        HttpServer fixed = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        fixed.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // An exact content length lets clients read the body without waiting for the
                // connection to close.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        fixed.start();
        // The caller must stop the returned server itself; stopServer only knows about the
        // process.
        return fixed;
    }

    private static boolean portFree() {
        try {
            // Binding and closing a loopback socket probes the port; any exception, such as the
            // port being in use or not permitted, counts as not free.
            new ServerSocket(80, 1, InetAddress.getLoopbackAddress()).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Statics of the app and of Picasso outlive a test in the same sandbox. */
    @Before
    public void resetStatics() throws Exception {
        // Private statics are cleared by reflection; if a field is renamed, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        setStatic(Picasso.class, "singleton", null);
        setStatic(MainActivity.class, "adView", null);
        setStatic(MainActivity.class, "fadView", null);
        setStatic(FragmentItemHoroscopePage.class, "adapter", null);
        // These lists are static and cleared in place, so the tasks fill them again from empty.
        GetMenuTask.getCatList().clear();
        GetHomePageTask.getHomePageList().clear();
        ShadowLog.clear();
    }

    /**
     * Passing null as the target works only because the field is static.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper, so AsyncTask and Picasso results land, until done() holds. */
    static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so one that already holds returns without
        // advancing the looper.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Advances the main looper's clock by 20 ms, which runs due messages such as
            // onPostExecute, then sleeps 5 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs SplashScreen until it starts MainActivity, and returns that intent. */
    static Intent splash(Intent intent) throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup()
                .get();
        idleUntil("MainActivity to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued; the get call below removes and returns it.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Waits for the toast that every page shows when the server gives no answer. */
    static void assertTheNoConnectionToast() throws Exception {
        idleUntil("the toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait, and its text is then compared with the no-connection
                // message.
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Не може да се добие врска со серверот. Ве молиме обидете се повторно!",
                ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app from SplashScreen and returns the MainActivity that it opens. */
    static MainActivity launch(Intent intent) throws Exception {
        // MainActivity is built from the intent that SplashScreen started, not from the one passed
        // in.
        return Robolectric.buildActivity(MainActivity.class, splash(intent)).setup().get();
    }

    static MainActivity launch() throws Exception {
        return launch(new Intent());
    }

    static Fragment page(MainActivity activity) {
        // Commits run asynchronously; executing them first lets findFragmentById see the newest
        // page.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }
}
