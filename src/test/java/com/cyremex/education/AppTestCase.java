package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.Store;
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
    private final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void startServers() throws Exception {
        // Each test is a fresh start of the app: the event bus, a process-wide singleton, starts empty.
        java.lang.reflect.Method bus = LiveDataBus.class.getDeclaredMethod("ready");
        bus.setAccessible(true);
        java.lang.reflect.Field events = LiveDataBus.class.getDeclaredField("bus");
        events.setAccessible(true);
        ((java.util.Map<?, ?>) events.get(bus.invoke(null))).clear();
        // A crash on a background thread (an OkHttp callback) would kill the app: the test fails on it.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        servers = new StubServers().start(0, 0);
        DataKeeper.getRootSharedPreferences().edit()
                .putString("httpserver", "http://127.0.0.1:" + servers.httpPort)
                .putString("chatserver", "127.0.0.1:" + servers.chatPort)
                .commit();
    }

    @After
    public void stopServers() {
        servers.stop();
        // an HTTP thread that threw ends its call before its handler runs: wait until none runs
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(thread ->
                thread.getName().startsWith("OkHttp Dispatcher") && thread.getState() == Thread.State.RUNNABLE)) {
            sleep(5);
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        org.junit.Assert.assertEquals("crashes off the main thread", "[]", crashes.toString());
    }

    /** From now on the app's HTTP calls fail as on a lost network: nothing listens at the address it is pointed at. */
    protected void loseServer() {
        DataKeeper.getRootSharedPreferences().edit().putString("httpserver", "http://127.0.0.1:1").commit();
    }

    /** The app reaches the HTTP stand-in again. */
    protected void regainServer() {
        DataKeeper.getRootSharedPreferences().edit().putString("httpserver", "http://127.0.0.1:" + servers.httpPort).commit();
    }

    /** The device has a GPS fix at this place, and the app may read it. */
    protected void locate(double longitude, double latitude) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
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

    /** Runs the main thread until the image view shows a picture (Glide loads it from the HTTP stand-in on its own threads). */
    protected void waitForPicture(android.widget.ImageView view) {
        waitUntil(() -> view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** Starts the activity and answers its first calls; its controller, to close it later as a device would. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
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

    /** The screen the activity started next, checked to be of the given class. */
    protected Intent started(Activity from, Class<?> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** A user kept by the stand-in, password "123456", with a token (not stored in the app). */
    protected JSONObject newUser(String phone, String name) {
        JSONObject user = new JSONObject().fluentPut("account", phone).fluentPut("password", "123456")
                .fluentPut("name", name).fluentPut("avatar", 0L).fluentPut("token", Store.newToken());
        synchronized (servers.http.store) {
            return servers.http.store.insert("user", user);
        }
    }

    /** A new user, logged in: its token in the app's pref "token". */
    protected JSONObject logIn(String phone, String name) {
        JSONObject user = newUser(phone, name);
        DataKeeper.getRootSharedPreferences().edit().putString("token", user.getString("token")).commit();
        return user;
    }

    /**
     * Hands the activity image files (made here, small) as the PictureSelector gallery would
     * answer its request: the gallery itself can't run here (it wants an image engine).
     */
    protected void pickImages(Activity activity, int requestCode, String... names) throws java.io.IOException {
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        for (String name : names) {
            java.io.File file = new java.io.File(activity.getCacheDir(), name);
            java.nio.file.Files.write(file.toPath(), ("image " + name).getBytes());
            com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
            media.setPath(file.getPath());
            picked.add(media);
        }
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class,
                        com.luck.picture.lib.PictureSelector.putIntentResult(picked)));
        settle();
    }

    /** Hands the activity a photo (a real PNG of noise, made here) as the gallery would answer requestCode. */
    protected void pickPhoto(Activity activity, int requestCode, int width, int height) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        java.io.File file = new java.io.File(activity.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(image, "png", file);
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(file.getPath());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, com.luck.picture.lib.PictureSelector
                        .putIntentResult(new java.util.ArrayList<>(java.util.Collections.singletonList(media)))));
        settle();
    }

    /** Row position of the list, scrolled to and laid out. */
    protected View row(Activity activity, int list, int position) {
        return row((androidx.recyclerview.widget.RecyclerView) activity.findViewById(list), position);
    }

    /** Row position of the list, scrolled to and laid out. */
    protected static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row position of the dialog list shown last (FarmItemDialog). */
    protected void chooseInDialog(int position) {
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        settle();
    }

    /** Pulls the list of the SwipeRefreshLayout down (its refresh listener runs). */
    protected void pullToRefresh(Activity activity, int layout) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout view = activity.findViewById(layout);
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                view, "mListener").onRefresh();
        settle();
    }

    /** The app acts for this user from now on (one device standing in for two users' devices). */
    protected void actAs(JSONObject user) {
        DataKeeper.getRootSharedPreferences().edit().putString("token", user.getString("token")).commit();
    }

    /**
     * Opens a live broadcasting screen as a device would: its camera service bound, its preview
     * surface ready (a TextureView gets none under Robolectric). The camera and microphone were
     * allowed before, or (firstUse) the screen asks for them and the user allows.
     */
    protected <T extends Activity> ActivityController<T> openCamera(Class<T> type, Intent intent, boolean firstUse) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String[] camera = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        if (!firstUse) {
            shadowOf(app).grantPermissions(camera);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.cyremex.education.service.BackgroundCameraService.class),
                Robolectric.setupService(com.cyremex.education.service.BackgroundCameraService.class).onBind(intent));
        ActivityController<T> controller = start(type, intent);
        if (firstUse) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
            assertEquals(java.util.Arrays.asList(camera), java.util.Arrays.asList(asked.requestedPermissions));
            shadowOf(app).grantPermissions(camera);
            controller.get().onRequestPermissionsResult(asked.requestCode, camera,
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
            settle();
        }
        android.view.TextureView preview = controller.get().findViewById(R.id.sv_surfaceview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1280, 720);
        return controller;
    }

    /** The texts of the view and all it holds, each followed by a space. */
    protected static String allText(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(allText(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
