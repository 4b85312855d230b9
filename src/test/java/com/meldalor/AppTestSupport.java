package com.meldalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.meldalor.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's tests: the server replacement runs on the port R.string.host names while the
 * tests of a class run, and waitFor lets the app's AsyncTasks finish on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        awaitRequests();
        server.stop();
    }

    /** Starts the server again with the data file's state. */
    protected static void restartServer() throws InterruptedException {
        awaitRequests();
        server.stop();
        server = StubServer.start(8089);
    }

    /**
     * Waits for the app's AsyncTasks queued so far, and so for their requests: the JDK's server,
     * stopped while it takes a connection, can leave that request unanswered until it times out.
     */
    protected static boolean awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        return done.await(60, TimeUnit.SECONDS);
    }

    /** Runs the steps while the app's AsyncTasks queued after them wait, then lets those run. */
    protected static <T> T whileTasksHeld(Callable<T> steps) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return steps.call();
        } finally {
            held.countDown();
        }
    }

    /** What threads left uncaught while the steps ran and the AsyncTasks queued by then finished. */
    protected static List<Throwable> uncaughtDuring(Callable<?> steps) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.call();
            awaitRequests();
            Thread.sleep(200);
            return crashes;
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The message box shown last, once it is not the progress box. */
    protected static AlertDialog alertShown() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
