/*
 * Drives the app end to end under Robolectric. Each test logs in or opens the login screen, clicks
 * through real activities and dialogs, and waits for network replies. It then checks toasts,
 * visible texts, stored preferences and the account data the server now returns. Launching,
 * clicking, waiting, toast reading and the server come from AppTestBase; this class adds typing,
 * dialog clicks, profile lookup, picture picking, a longer wait and a view search. Dialog helpers
 * act on the latest dialog, so steps must follow the order in which the screens open them.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdevan.makerspace.activity.BindTellAct;
import com.evdevan.makerspace.activity.ChangeInfoActivity;
import com.evdevan.makerspace.activity.FindPwdAct;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.activity.PrefectUserInfoAct;
import com.evdevan.makerspace.activity.RecommendActivity;
import com.evdevan.makerspace.activity.RegisterAct;
import com.evdevan.makerspace.activity.SetActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.server.CampusServer;
import com.evdevan.makerspace.util.ExitApp;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the main screen's tabs and the account jobs, driven through the app's own
 * screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    // ------------------------------------------------------------ jobs

    @Test
    public void startFillsHomeSwitchesTabsAndDoubleBackExits() throws Exception {
        // The account is set before launching, so the first screen already loads as this user.
        loginAs("13800000001");
        final MainActivity main = (MainActivity) launchApp();
        final View root = main.getWindow().getDecorView();
        // Waits for both a notice text and a shop name, so both parts of the home screen have
        // loaded before the tabs are switched.
        waitUntil(() -> texts(root).contains("校园超市延长营业时间至23点") && texts(root).contains("校园水果店"));

        click(main, "订单");
        settle();
        assertTrue(main.ordersListFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
        click(main, "我的");
        waitUntil(() -> texts(root).contains("我的客户版"));
        assertTrue(texts(root).contains("会员基本信息"));
        click(main, "首页");
        settle();
        assertTrue(main.homeFragment.isVisible());

        // Two back presses are needed: the first only shows the toast and keeps the activity, and
        // the second finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchToSellerFromMineShowsMerchantHomeAndMenu() throws Exception {
        loginAs("13800000002");
        final MainActivity main = (MainActivity) launchApp();
        final View root = main.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("校园水果店"));
        click(main, "我的");
        waitUntil(() -> texts(root).contains("切换到卖家模式"));
        click(main, "切换到卖家模式");
        // Switching mode asks for confirmation first. Without this dialog click nothing changes
        // and the merchant texts never appear.
        clickInDialog("确定");
        waitUntil(() -> texts(root).contains("经营类型：美食"));
        assertTrue(main.homeFragment.isVisible());
        assertTrue(texts(root).contains("深圳大学南区3栋楼下"));
        // Seller mode stores client state "2" and state "3". Switching back below restores client
        // state "1".
        assertEquals("2", new PreferenceConfig(main).getClientState());
        assertEquals("3", new PreferenceConfig(main).getState());
        click(main, "我的");
        waitUntil(() -> texts(root).contains("我的商家版"));
        assertTrue(texts(root).contains("切换到买家模式"));
        assertTrue(texts(root).contains("商家中心"));
        assertTrue(texts(root).contains("打印设置"));

        click(main, "切换到买家模式");
        clickInDialog("确定");
        // Waits on both the fragment and a buyer-side shop name, because the fragment becomes
        // visible before the buyer home has reloaded.
        waitUntil(() -> main.homeFragment.isVisible() && texts(root).contains("校园水果店"));
        assertEquals("1", new PreferenceConfig(main).getClientState());
        click(main, "我的");
        waitUntil(() -> texts(root).contains("我的客户版"));
        assertTrue(texts(root).contains("切换到卖家模式"));
    }

    @Test
    public void passwordLoginShowsServerErrorThenLogsIn() throws Exception {
        Activity login = openLogin();
        type(login, R.id.ed_tel_pwdLogin, "13800000001");
        type(login, R.id.ed_pwd_pwdLogin, "000000");
        login.findViewById(R.id.tv_save_pwdLogin).performClick();
        // With a wrong password, the server's message arrives as a toast and the login screen
        // stays open.
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.ed_pwd_pwdLogin, "123456");
        login.findViewById(R.id.tv_save_pwdLogin).performClick();
        waitUntil(login::isFinishing);
        // Asks the server who owns the stored token, which proves the login saved a working token
        // and not just a finished screen.
        assertEquals("13800000001", profile(login).getString("mobile"));
    }

    @Test
    public void codeLoginAndThirdPartyLoginBindingAPhone() throws Exception {
        Activity login = openLogin();
        click(login, "验证码快捷登录");
        type(login, R.id.ed_tel_codeLogin, "13800000006");
        login.findViewById(R.id.tv_code_codeLogin).performClick();
        // Waits until the server has issued a code and then types that exact code, so the test
        // never hardcodes one.
        waitUntil(() -> server.lastSmsCode("13800000006") != null && "验证码已发送".equals(toast()));
        type(login, R.id.ed_code_codeLogin, server.lastSmsCode("13800000006"));
        login.findViewById(R.id.tv_save_codeLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals("小红", profile(login).getString("nickname"));

        // Closes the app before relaunching, so the second login flow starts from a new main
        // screen rather than the finished one.
        ExitApp.exit(login);
        final Activity again = openLogin();
        click(again, "验证码快捷登录");
        again.findViewById(R.id.iv_QQ_codeLogin).performClick();
        // The third-party button starts the bind screen only after its own work completes, so the
        // test waits until an activity start is recorded.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        final Activity bind = next(again);
        assertTrue(bind instanceof BindTellAct);
        type(bind, R.id.ed_tel_bind, "13900000009");
        bind.findViewById(R.id.tv_code_bind).performClick();
        waitUntil(() -> server.lastSmsCode("13900000009") != null);
        type(bind, R.id.ed_code_bind, server.lastSmsCode("13900000009"));
        bind.findViewById(R.id.tv_save_bind).performClick();
        waitUntil(bind::isFinishing);
        // A successful bind finishes both the bind screen and the login screen beneath it.
        assertTrue(again.isFinishing());
        assertEquals("13900000009", profile(bind).getString("mobile"));
    }

    @Test
    public void registerThenCompleteProfileLandsOnMain() throws Exception {
        Activity login = openLogin();
        click(login, "立即注册");
        final Activity register = next(login);
        assertTrue(register instanceof RegisterAct);
        type(register, R.id.ed_tell_register, "13900000007");
        register.findViewById(R.id.tv_sendCode_register).performClick();
        waitUntil(() -> server.lastSmsCode("13900000007") != null);
        // The code arrives before the screen has finished handling the send, so pending work runs
        // before the code is typed.
        settle();
        type(register, R.id.ed_code_register, server.lastSmsCode("13900000007"));
        type(register, R.id.ed_pwd_register, "abc123");
        register.findViewById(R.id.regBtn).performClick();
        waitUntil(register::isFinishing);
        assertEquals("注册成功", toast());
        Activity perfect = next(register);
        assertTrue(perfect instanceof PrefectUserInfoAct);

        // Saving without a nickname is refused on the device before any request is sent.
        perfect.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入昵称！", toast());
        type(perfect, R.id.ed_nickName_prefectInfo, "新同学");
        perfect.findViewById(R.id.iv_head_prefectInfo).performClick();
        pickPicture(perfect);
        perfect.findViewById(R.id.tv_right).performClick();
        waitUntil(perfect::isFinishing);
        assertEquals("保存成功", toast());
        assertTrue(next(perfect) instanceof MainActivity);
        JSONObject user = profile(perfect);
        assertEquals("新同学", user.getString("nickname"));
        // An upload path in the stored photo proves the picked file reached the server and was
        // saved to the profile.
        assertTrue(user.getString("photo").contains("/data/upload/"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeThenLogsIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_forget_pwdLogin).performClick();
        final Activity find = next(login);
        assertTrue(find instanceof FindPwdAct);
        type(find, R.id.ed_tel_findPwd, "13800000006");
        find.findViewById(R.id.tv_code_findPwd).performClick();
        waitUntil(() -> server.lastSmsCode("13800000006") != null);
        type(find, R.id.ed_code_findPwd, server.lastSmsCode("13800000006"));
        type(find, R.id.ed_pwd_findPwd, "newpwd66");
        find.findViewById(R.id.tv_save_findPwd).performClick();
        waitUntil(find::isFinishing);
        assertEquals("密码修改成功", toast());

        // The login screen stays open under the reset screen, so its own fields are reused to log
        // in with the new password.
        type(login, R.id.ed_tel_pwdLogin, "13800000006");
        type(login, R.id.ed_pwd_pwdLogin, "newpwd66");
        login.findViewById(R.id.tv_save_pwdLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals("13800000006", profile(login).getString("mobile"));
    }

    @Test
    public void profileIsEditedAndShowsAgainAfterReload() throws Exception {
        loginAs("13800000001");
        MainActivity main = (MainActivity) launchApp();
        click(main, "我的");
        settle();
        click(main, "会员基本信息");
        final Activity person = next(main);
        assertTrue(person instanceof PersonInfoActivity);
        waitUntil(() -> texts(person.getWindow().getDecorView()).contains("小明"));

        // tv_right is pressed once before editing and once at the end. Only the final press leads
        // to the success toast.
        person.findViewById(R.id.tv_right).performClick();
        person.findViewById(R.id.rr_nike_name).performClick();
        // The request intent is kept so the edit screen's result can be delivered back by hand,
        // which Robolectric does not do by itself.
        Intent asked = shadowOf(person).peekNextStartedActivityForResult().intent;
        Activity change = next(person);
        assertTrue(change instanceof ChangeInfoActivity);
        type(change, R.id.et_info, "小明同学");
        change.findViewById(R.id.tv_right).performClick();
        assertTrue(change.isFinishing());
        shadowOf(person).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

        person.findViewById(R.id.rr_icon).performClick();
        pickPicture(person);
        // The upload shows a dialog while it runs, so waiting for that dialog to close means the
        // upload is done before the address step.
        final Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !uploading.isShowing());
        person.findViewById(R.id.rr_address).performClick();
        // The address dialog appears only after its data loads, so the test waits before
        // confirming the preselected choice.
        waitUntil(() -> dialogShows("确定"));
        clickInDialog("确定");
        settle();
        person.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> "修改用户信息成功！".equals(toast()));

        JSONObject user = profile(person);
        assertEquals("小明同学", user.getString("nickname"));
        assertTrue(user.getString("photo").contains("/data/upload/"));
        // The saved city id holds three parts joined by "-"; the reload below must show this same
        // string.
        assertTrue(user.getString("cityid").split("-").length == 3);
        // Opens the info screen again from the main screen, so the check reads freshly loaded data
        // and not the edited screen.
        click(main, "会员基本信息");
        final Activity reloaded = next(main);
        waitUntil(() -> texts(reloaded.getWindow().getDecorView()).contains("小明同学"));
        assertTrue(texts(reloaded.getWindow().getDecorView()).contains(user.getString("cityid")));
    }

    @Test
    public void settingsChangePasswordAndLogOut() throws Exception {
        loginAs("13800000001");
        MainActivity main = (MainActivity) launchApp();
        click(main, "我的");
        settle();
        click(main, "设置");
        final Activity set = next(main);
        assertTrue(set instanceof SetActivity);
        click(set, "修改登录密码");
        Dialog pwd = ShadowDialog.getLatestDialog();
        type(pwd.findViewById(R.id.et_old_pwd), "123456");
        type(pwd.findViewById(R.id.et_new_pwd), "qwe789");
        type(pwd.findViewById(R.id.et_sure_pwd), "qwe789");
        clickInDialog("确定");
        waitUntil(() -> "密码修改成功".equals(toast()));
        // A successful change closes the dialog, unlike the refused change in the later test,
        // where the dialog stays open.
        assertFalse(pwd.isShowing());
        HashMap<String, String> params = new HashMap<>();
        params.put("mob", "13800000001");
        params.put("pwd", "qwe789");
        // Logs in directly with the new password to prove the server stored it, not just that the
        // screen showed success.
        assertEquals("1", new JSONObject(OkHttpClientManager.post(ApiConfig.URL_LOGIN, params)).getString("sta"));

        click(set, "退出登录");
        clickInDialog("确定");
        assertTrue(set.isFinishing());
        // Logout empties the stored token, so the Mine tab then opens the login screen instead of
        // the profile.
        assertEquals("", new PreferenceConfig(set).getToken());
        settle();
        click(main, "我的");
        assertTrue(next(main) instanceof LoginAct);
    }

    @Test
    public void recommendShowsInvitationCodeUpdateStateAndCopiesCode() throws Exception {
        loginAs("13800000001");
        MainActivity main = (MainActivity) launchApp();
        click(main, "推荐");
        final Activity recommend = next(main);
        assertTrue(recommend instanceof RecommendActivity);
        final View root = recommend.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("13800000001（点击复制）"));
        // The version check can take longer than a normal wait, so waitLong polls for longer.
        waitLong(() -> texts(root).contains("已是最新版本"));

        click(recommend, "13800000001（点击复制）");
        assertEquals("复制成功，赶快发给你的好朋友吧!", toast());
        ClipboardManager cm = (ClipboardManager) recommend.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text ends with the invitation code, which for this account is its phone
        // number.
        assertTrue(cm.getText().toString().endsWith("！！13800000001"));
    }

    @Test
    public void updateDialogShowsAtStartWhenServerVersionIsNewer() throws Exception {
        // Copies the seed data with a newer version than the app's, so the start-up check finds an
        // update.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replace("{\"version\": \"1.0.0\"", "{\"version\": \"1.0.2\"");
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        // The old server is stopped so that only the restarted one, loaded with the new seed,
        // answers requests.
        server.stop();
        System.setProperty("app.server.seed", file.getPath());
        try {
            server = CampusServer.start(0);
        } finally {
            // Cleared in finally so that later server starts use the default seed even if this
            // start fails.
            System.clearProperty("app.server.seed");
        }
        // Port 0 lets the server pick a free port, so the app must be told the new address before
        // launching.
        System.setProperty("app.server", server.address());

        launchApp();
        waitLong(() -> dialogShows("有新版本更新！"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("修复了一些问题，提升了稳定性"));
    }

    @Test
    public void webPagesOpenFromHomeBannerAndAgreementLink() throws Exception {
        final MainActivity main = (MainActivity) launchApp();
        final View root = main.getWindow().getDecorView();
        // Waits until the banner has placed at least one image, because clicking the banner itself
        // would not open a page.
        waitUntil(() -> find(root, Banner.class) != null && find(find(root, Banner.class), ImageView.class) != null);
        find(find(root, Banner.class), ImageView.class).performClick();
        Activity web = next(main);
        assertTrue(web instanceof WebActivity);
        assertTrue(texts(web.getWindow().getDecorView()).contains("开学季活动"));
        String banner = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The banner link loads the agreement page at the server's address, as the seed data sets
        // it.
        assertEquals(server.address() + "/index.php?g=user&m=public&a=app_agreement", banner);

        click(main, "我的");
        Activity login = next(main);
        click(login, "立即注册");
        Activity register = next(login);
        register.findViewById(R.id.agreeTxt).performClick();
        Activity agreement = next(register);
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户协议"));
        String url = shadowOf((WebView) agreement.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/index.php?g=user&m=public&a=app_agreement"));
        // Fetches the same page directly to check that the server serves the agreement text
        // itself.
        assertTrue(OkHttpClientManager.post(url, new HashMap<String, String>()).contains("使用本应用即表示同意本协议"));
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void loginAndRegisterFormsRefuseBadInput() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_save_pwdLogin).performClick();
        // An empty phone number is refused on the device before any request.
        assertEquals("请输入手机号", toast());
        click(login, "验证码快捷登录");
        type(login, R.id.ed_tel_codeLogin, "13800000001");
        type(login, R.id.ed_code_codeLogin, "000000");
        login.findViewById(R.id.tv_save_codeLogin).performClick();
        // A wrong code goes to the server, whose refusal arrives as a toast while the screen stays
        // open.
        waitUntil(() -> "验证码不正确".equals(toast()));
        assertFalse(login.isFinishing());

        click(login, "普通登录");
        settle();
        click(login, "立即注册");
        Activity register = next(login);
        // A seven-digit number fails the format check before any code is sent.
        type(register, R.id.ed_tell_register, "1380000");
        register.findViewById(R.id.tv_sendCode_register).performClick();
        assertEquals("请输入正确的手机号", toast());
        type(register, R.id.ed_tell_register, "13900000008");
        register.findViewById(R.id.tv_sendCode_register).performClick();
        waitUntil(() -> server.lastSmsCode("13900000008") != null);
        settle();
        // Picks a code that is sure to differ from the issued one: 999999, unless that was the
        // code issued, in which case 888888.
        type(register, R.id.ed_code_register, "999999".equals(server.lastSmsCode("13900000008")) ? "888888" : "999999");
        type(register, R.id.ed_pwd_register, "abc123");
        register.findViewById(R.id.regBtn).performClick();
        assertEquals("验证码不正确！", toast());
        type(register, R.id.ed_code_register, server.lastSmsCode("13900000008"));
        // With the correct code now typed, a three-character password fails the length check, so
        // each rule is hit on its own.
        type(register, R.id.ed_pwd_register, "abc");
        register.findViewById(R.id.regBtn).performClick();
        assertEquals("密码位数不正确！", toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordChangesRefusedByTheServerOrTheForm() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_forget_pwdLogin).performClick();
        Activity find = next(login);
        // The number has no account, so the server refuses the reset even though the form itself
        // is valid.
        type(find, R.id.ed_tel_findPwd, "13911112222");
        type(find, R.id.ed_code_findPwd, "123456");
        type(find, R.id.ed_pwd_findPwd, "abc123");
        find.findViewById(R.id.tv_save_findPwd).performClick();
        waitUntil(() -> "该手机号尚未注册".equals(toast()));
        assertFalse(find.isFinishing());

        loginAs("13800000001");
        // Builds the settings screen on its own after logging in, without going through the main
        // screen.
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, "修改登录密码");
        Dialog pwd = ShadowDialog.getLatestDialog();
        type(pwd.findViewById(R.id.et_old_pwd), "123456");
        type(pwd.findViewById(R.id.et_new_pwd), "qwe789");
        // A mismatched confirmation is refused on the device; no request is made.
        type(pwd.findViewById(R.id.et_sure_pwd), "qwe780");
        clickInDialog("确定");
        assertEquals("两次输入的密码不一致！", toast());
        // With the confirmation fixed but a wrong old password, the server refuses and the dialog
        // stays open for another try.
        type(pwd.findViewById(R.id.et_old_pwd), "654321");
        type(pwd.findViewById(R.id.et_sure_pwd), "qwe789");
        clickInDialog("确定");
        waitUntil(() -> "原密码不正确".equals(toast()));
        assertTrue(pwd.isShowing());
    }

    @Test
    public void bindingAPhoneOfAnotherAccountMovesItAfterConfirming() throws Exception {
        Activity login = openLogin();
        click(login, "验证码快捷登录");
        login.findViewById(R.id.iv_weChat_codeLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity bind = next(login);
        type(bind, R.id.ed_tel_bind, "13800000006");
        bind.findViewById(R.id.tv_code_bind).performClick();
        waitUntil(() -> server.lastSmsCode("13800000006") != null);
        type(bind, R.id.ed_code_bind, server.lastSmsCode("13800000006"));
        bind.findViewById(R.id.tv_save_bind).performClick();
        // The phone already belongs to another account, so the screen asks before moving it. Two
        // dialog confirmations follow, and the screen stays open until both are done.
        waitUntil(() -> dialogShows("绑定账号"));
        assertFalse(bind.isFinishing());
        clickInDialog("绑定账号");
        clickInDialog("确定");
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("13800000006", profile(bind).getString("mobile"));
    }

    // ------------------------------------------------------------ helpers

    /** The login screen as the Mine tab opens it for a visitor. */
    private Activity openLogin() throws Exception {
        Activity main = launchApp();
        click(main, "我的");
        Activity login = next(main);
        assertTrue(login instanceof LoginAct);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    /**
     * Casts without checking, so passing a view that is not an EditText throws ClassCastException.
     */
    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /**
     * Works on the most recent dialog only. Idling the main looper afterwards runs whatever work
     * the click posted before the test continues.
     */
    private static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no " + text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user the stored token belongs to, as the profile endpoint gives it. */
    private static JSONObject profile(Context context) throws Exception {
        // Uses the token and uid the app itself saved, so the check covers what the app stores and
        // not something the test set up.
        PreferenceConfig config = new PreferenceConfig(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("tok", config.getToken());
        params.put("uid", config.getUid());
        JSONObject answer = new JSONObject(OkHttpClientManager.post(ApiConfig.USER_GETINFO, params));
        assertEquals(answer.toString(), "1", answer.getString("sta"));
        return answer.getJSONObject("user");
    }

    /** Answers the picture picker the screen opened with one picture file, as the picker does. */
    private static void pickPicture(Activity activity) throws Exception {
        // Keeps the request intent so it can be answered, then removes it from the queue of
        // started activities so later next() calls see the start that follows.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a small file into the app cache to serve as the picked picture.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        ImageItem item = new ImageItem();
        item.setPath(picture.getPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        // Returns the picked file with the picker's result code and its items extra, the same
        // shape the screen reads after a real pick.
        shadowOf(activity).receiveResult(asked, ImagePicker.RESULT_CODE_ITEMS, data);
    }

    /**
     * Polls up to 60 times with a 200 ms pause each time, about 12 seconds, idling the main looper
     * every round. If the condition still fails, waitUntil gets the final attempt.
     */
    private void waitLong(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(200);
        }
        waitUntil(condition);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
