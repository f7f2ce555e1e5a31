package com.evdevan.makerspace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evdevan.makerspace.activity.BCommonSubmitAct;
import com.evdevan.makerspace.activity.OrderDetailActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders tab, demands and the merchant's tools (issue 7), driven through the app's screens
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in and takes the side (client state "1" buyer, "2" merchant) as the login screen does. */
    private void as(String phone, String client) throws Exception {
        loginAs(phone);
        PreferenceConfig config = new PreferenceConfig(app);
        config.setClientState(client);
        config.setState("2".equals(client) ? "3" : "");
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits for the activity to ask for a screen, then starts it. */
    private Activity nextWhenAsked(final Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Hands the child's answer back to the screen that started it for a result. */
    private static void giveBack(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JSONObject post(String url, String... kv) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        PreferenceConfig config = new PreferenceConfig(app);
        params.put("uid", config.getUid());
        params.put("tok", config.getToken());
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return new JSONObject(OkHttpClientManager.post(url, params));
    }

    /** Types into a CommonEdittextAct opened from parent and returns it. */
    private void typeInto(Activity parent, String row, String value) throws Exception {
        click(parent, row);
        Activity edit = next(parent);
        ((EditText) edit.findViewById(R.id.ed_input_commonEdittext)).setText(value);
        click(edit, "确定");
        giveBack(parent, edit);
    }

    private File file(String name, String content) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void buyerPostsADemandFromTheFloatingButton() throws Exception {
        as("13800000001", "1");
        Activity main = launchApp();
        main.findViewById(R.id.iv_remand).performClick();
        final Activity types = next(main);
        waitUntil(() -> withText(decor(types), "维修服务") != null);
        click(types, "维修服务");
        final Activity form = nextWhenAsked(types);
        waitUntil(() -> withText(decor(form), "小明") != null);

        click(form, "服务类型");
        Activity list = next(form);
        settle();
        click(list, "电脑维修");
        giveBack(form, list);
        typeInto(form, "服务地址", "南区3栋502");
        typeInto(form, "服务时间", "周日下午");
        ((EditText) form.findViewById(R.id.et_describe)).setText("台式机蓝屏");
        click(form, "提交");
        final Activity detail = nextWhenAsked(form);
        assertEquals("发布成功", toast());

        waitUntil(() -> withText(decor(detail), "台式机蓝屏") != null);
        assertTrue(texts(decor(detail)).containsAll(java.util.Arrays.asList(
                "服务类型", "电脑维修", "联系人", "小明", "服务地址", "南区3栋502", "服务时间", "周日下午")));
    }

    @Test
    public void merchantQuotesADemandWithVoiceAndPictureAndPaysTheFee() throws Exception {
        as("13800000002", "2");
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("orderid", "6002")
                .putExtra("title", "电脑维修").putExtra("is_show", true);
        final Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> withText(decor(detail), "笔记本电脑开不了机") != null);
        assertTrue(texts(decor(detail)).contains("小红"));
        detail.findViewById(R.id.tv_grap).performClick();
        final Activity quote = next(detail);
        waitUntil(() -> withText(decor(quote), "13800000002") != null);

        // the voice note: held for three seconds on the recorder
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View recorder = quote.findViewById(R.id.tv_record);
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("         3''", ((android.widget.TextView) quote.findViewById(R.id.tv_record_finish)).getText().toString());
        Field path = BCommonSubmitAct.class.getDeclaredField("amrfilePath");
        path.setAccessible(true);
        // what the microphone would have written (the recorder shadow writes nothing)
        try (FileOutputStream out = new FileOutputStream((String) path.get(quote))) {
            out.write("#!AMR\n".getBytes("UTF-8"));
        }

        // a picture: the "add" cell opens the picker, which answers with one picture
        GridView grid = (GridView) quote.findViewById(R.id.gv_pic_choose);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = shadowOf(quote).getNextStartedActivityForResult().intent;
        ImageItem item = new ImageItem();
        item.setPath(file("board.jpg", "jpeg").getAbsolutePath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(quote).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));

        ((EditText) quote.findViewById(R.id.et_describe)).setText("上门检测，换电源80元");
        click(quote, "提交");
        Activity cashier = nextWhenAsked(quote);
        assertEquals(2.0f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        cashier.findViewById(R.id.rr_ybb).performClick();
        confirm();
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付成功！"));

        JSONObject wallet = post(ApiConfig.USER_WALLET_INFO);
        assertEquals("48.00", wallet.getString("coin"));
        JSONObject demand = post(ApiConfig.B_ORDER_DETAIL, "order_id", "6002");
        assertEquals(1, demand.getInt("offernum"));
    }
}
