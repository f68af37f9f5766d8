/*
 * Checks that LiveDataBus.getInstance gives one shared instance per key, so a value posted under
 * one key reaches only the observers registered under that same key.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyremex.education.service.LiveDataBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataBusTest {

    @Test
    public void postersAndObserversMeetByKey() {
        List<Object> seen = new ArrayList<>();
        LiveDataBus.getInstance("LoginEvent").observeForever(seen::add);
        LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
        LiveDataBus.getInstance("OtherEvent").postValue("x");
        // postValue hands the value to the main thread, so the observer sees it only after
        // Robolectric's paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(LiveDataBus.getInstance("LoginEvent"), LiveDataBus.getInstance("LoginEvent"));
        // Exactly one value arrives, because the post under "OtherEvent" goes to a different
        // instance.
        assertEquals(1, seen.size());
        assertEquals("登录成功", seen.get(0));
    }
}
