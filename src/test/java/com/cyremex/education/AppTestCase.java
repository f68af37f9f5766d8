package com.cyremex.education;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.stubserver.StubServers;
import com.cyremex.education.util.EducationHttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/**
 * Runs the app under Robolectric with both stand-in servers started on free ports of this machine
 * and the app's server settings pointing at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers().start(0, 0);
        DataKeeper.getRootSharedPreferences().edit()
                .putString("httpserver", "http://127.0.0.1:" + servers.httpPort)
                .putString("chatserver", "127.0.0.1:" + servers.chatPort)
                .commit();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Runs the main thread until every HTTP call has been answered and its listener has run. */
    protected void settle() {
        Dispatcher dispatcher = EducationHttpRequest.client.dispatcher();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                    return;
                }
            }
            sleep(5);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("HTTP calls still running");
    }

    /** Runs the main thread until the condition holds (answers that come over the chat socket). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
