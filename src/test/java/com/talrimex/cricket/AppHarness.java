package com.talrimex.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.webservice.DataLoader;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app as its host does: the stand-in server on a free loopback port, the app's
 * server_url setting pointed at it, a ready SIM on network 41006 with READ_PHONE_STATE granted,
 * then MainActivity through the real Application. Shared by the start command and the tests.
 */
public class AppHarness {

    public final StubServer server = StubServer.start(0);
    public final Context context = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** @param state "first" (first launch), "login" (later launch, logged out) or "skipped" (login skipped) */
    public AppHarness(String state) {
        setting("server_url", server.getBaseUrl());
        DataLoader.serverUrl = server.getBaseUrl();
        if (!"first".equals(state)) {
            setting("app_opened", "true");
        }
        if ("skipped".equals(state)) {
            setting("login_skiped", "true");
        }
        simOnNetwork("41006");
        shortHold();
        // The sign-in stand-in keeps its session in a static, which outlives the app of a previous test.
        try {
            Field session = com.facebook.Session.class.getDeclaredField("activeSession");
            session.setAccessible(true);
            session.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setting(String key, String value) {
        KeyValueDao dao = new KeyValueDao(context);
        dao.updateValue(key, value);
        dao.close();
    }

    public String setting(String key) {
        KeyValueDao dao = new KeyValueDao(context);
        String value = dao.getValue(key);
        dao.close();
        return value;
    }

    public void simOnNetwork(String networkId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(networkId == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator(networkId == null ? "" : networkId);
    }

    /** Launches MainActivity with the launcher intent (plus what the caller put in it) and runs past the start delays. */
    public AppHarness launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClass(context, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        advance(2500);
        return this;
    }

    public AppHarness launch() {
        return launch(null);
    }

    /** Hands an intent to the running activity as the system does: pause, onNewIntent, resume. */
    public void deliver(Intent intent) {
        controller.pause();
        controller.newIntent(intent);
        controller.resume();
        settle();
    }

    /** Runs the main looper until it and the app's background tasks (requests, list loads) have been idle for a while. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || !backgroundIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            sleep(25);
        }
    }

    private static boolean backgroundIdle() {
        try {
            Executor loaders = (Executor) Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null);
            return idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(loaders) && field(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean idle(Executor executor) {
        return ((ThreadPoolExecutor) executor).getActiveCount() == 0 && ((ThreadPoolExecutor) executor).getQueue().isEmpty();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Settles until the check holds or 20 s have passed (a request can outlast one settle); tells whether it holds. */
    public boolean until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle();
        }
        return true;
    }

    /** Moves the app's clock on by ms, running what falls due, and settles. */
    public void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Signs in from the login screen through the sign-in stand-in, then skips Teams and Friends. */
    public void signIn() throws Exception {
        click(R.id.loginButton);
        until(() -> view(R.id.teamsSkipButton) != null);
        click(R.id.teamsSkipButton);
        click(R.id.inviteSkipButton);
        advance(500);
    }

    /** Runs a screen's background timer task now, on this thread, as its Timer thread would. */
    public void fire(DataLoadScheduler scheduler) throws Exception {
        ((TimerTask) field(scheduler, "timerTask")).run();
        settle();
    }

    /** Reads a private field of the app's object (walking up its classes). */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Shortens BaseFragment's hold-still exit animation of child fragments (about 4.9 hours, ended
     * on a device when the parent's view goes) to the 300 ms slide: settle() otherwise runs its
     * frames for 15 s after each push from a screen with tabs (My Feed, match detail).
     */
    private static void shortHold() {
        try {
            Field f = BaseFragment.class.getDeclaredField("dummyAnimation");
            f.setAccessible(true);
            ((Animation) f.get(null)).setDuration(300);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void back() {
        activity.onBackPressed();
        settle();
    }

    /** Taps main tab i (0 Matches, 1 My Feed, 2 Fantasy, 3 Settings, 4 Notifications). */
    public void mainTab(int i) {
        ((TabHost) view(R.id.mainTabHost)).getTabWidget().getChildTabViewAt(i).performClick();
        settle();
    }

    public Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public void click(View v) {
        v.performClick();
        settle();
    }

    public void click(int id) {
        click(view(id));
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts of the screen (and of a dialog over it), top to bottom. */
    public List<String> texts() {
        List<TextView> found = new ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), found);
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), found);
        }
        List<String> texts = new ArrayList<String>();
        for (TextView tv : found) {
            texts.add(tv.getText().toString().trim());
        }
        return texts;
    }

    private static void collect(View v, List<TextView> found) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            int i = 0;
            while (i < found.size() && y(found.get(i)) <= at[1]) {
                i++;
            }
            found.add(i, (TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static int y(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    public void screenshot(String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Lay the window out first, as a frame would before it is drawn.
        forceLayout(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup) {
            // Views whose exit animation no frame has finished yet are no longer the screen's.
            ((ViewGroup) v).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                forceLayout(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Asks the stand-in server directly, as the app would (token of the signed-in user, if any). */
    public JSONObject get(String path) throws Exception {
        return call("GET", server.getBaseUrl() + path, Application.getScToken());
    }

    /** Calls a server as the app does (method, token; none: no token header), returning the whole reply. */
    public static JSONObject call(String method, String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Sc-Auth-Token", token);
        }
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
