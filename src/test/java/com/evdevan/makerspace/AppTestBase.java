package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.server.CampusServer;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in runs for each test and the server setting points
 * at it; the app's screens are driven by their own views, and the main looper is run while the
 * app's background requests answer.
 */
public abstract class AppTestBase {
    protected CampusServer server;

    @Before
    public void startServer() throws Exception {
        server = CampusServer.start(0);
        System.setProperty("app.server", server.address());
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** Logs a seed user in through the login endpoint and keeps the token as the app does. */
    protected void loginAs(String phone) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mob", phone);
        params.put("pwd", "123456");
        JSONObject answer = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_LOGIN, params));
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        config.setToken(answer.getString("tok"));
        config.setUid(answer.getString("uid"));
    }

    /** Launches the manifest's launcher activity as Android does. */
    protected Activity launchApp() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Starts the screen that from asked for last, as the system would. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the pending requests answer: runs the main looper until the server has been quiet a while. */
    protected void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; i < 15 || server.quietFor() < 300 && System.currentTimeMillis() < end; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    /** The first visible view under root showing exactly this text. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text (or its nearest clickable parent). */
    protected static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Posts to an endpoint as the logged-in user, as the app does. */
    protected static JSONObject post(String url, String... keyValues) throws Exception {
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", config.getUid());
        params.put("tok", config.getToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(OkHttpClientManager.post(url, params));
    }

    /** Posts the fields as given, with no token: the uid it acts for is among them. */
    protected static JSONObject postWithoutToken(String url, String... keyValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(OkHttpClientManager.post(url, params));
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Hands the scanned text to the scan screen's delegate, as the scanner does. */
    protected static void scan(Activity scanner, String text) throws Exception {
        Field field = QRCodeView.class.getDeclaredField("mDelegate");
        field.setAccessible(true);
        ((QRCodeView.Delegate) field.get(scanner.findViewById(R.id.zxingview))).onScanQRCodeSuccess(text);
    }

    protected static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible view with this id under root (the market's tabs repeat ids). */
    protected static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
