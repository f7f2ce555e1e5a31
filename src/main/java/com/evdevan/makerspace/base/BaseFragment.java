package com.evdevan.makerspace.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.university.universityofmicro.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every page fragment.
 * <p>
 * onCreateView runs initIntent → initContentView → initView(content) → initData → initLisener.
 * The content sits under the same title bar as the screens (layout_base_title), which stays
 * hidden until a title or right text is set, or setTitleVisible shows it.
 */
public abstract class BaseFragment extends RxFragment implements View.OnClickListener, BaseHelper.Host {

    /**
     * The fragment's name for BaseActivity.OnRightClickLisener.
     */
    public interface OnRightClickLisener extends BaseActivity.OnRightClickLisener {
    }

    /**
     * The fragment's name for BaseActivity.OnTimeFinish.
     */
    public interface OnTimeFinish extends BaseActivity.OnTimeFinish {
    }

    protected PreferenceConfig preferenceConfig;
    /**
     * The title bar's right text.
     */
    protected TextView tv_right;
    private final BaseHelper helper = new BaseHelper(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initIntent();
        View content = initContentView(inflater);
        View root = inflater.inflate(R.layout.layout_base_title, container, false);
        tv_right = helper.bindTitleBar(root);
        FrameLayout frame = (FrameLayout) root.findViewById(R.id.fl_base_content);
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        initView(content);
        initData();
        initLisener();
        return root;
    }

    /**
     * Reads the arguments or the host's intent; runs before initContentView.
     */
    protected void initIntent() {
    }

    protected abstract View initContentView(LayoutInflater inflater);

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initLisener();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

    // ------------------------------------------------------------------ title bar

    public void setMiddleTitle(String title) {
        helper.setMiddleTitle(title);
    }

    public void setRight(String text) {
        helper.setRight(text);
    }

    public void setRightClick(OnRightClickLisener listener) {
        helper.setRightClick(listener);
    }

    /**
     * View.VISIBLE or View.GONE for the whole title bar.
     */
    public void setTitleVisible(int visibility) {
        helper.setTitleVisible(visibility);
    }

    // ------------------------------------------------------------------ toasts and dialogs

    public void showToast(String message) {
        if (getActivity() != null) {
            T.showShort(getActivity(), message);
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            T.showShort(getActivity(), getString(resId));
        }
    }

    /**
     * Shows the loading dialog; does nothing when it is already showing or the fragment is not
     * attached. Main thread only.
     */
    public void showLoadDialog() {
        helper.showLoadDialog(getActivity());
    }

    /**
     * Closes the loading dialog; safe to call when it is not showing or was never created.
     */
    public void dismissDialog() {
        helper.dismissDialog();
    }

    // ------------------------------------------------------------------ user and network

    /**
     * True when NO user is logged in (no token stored).
     */
    public boolean isLogin() {
        return "".equals(preferenceConfig.getToken());
    }

    /**
     * False, with a toast, when there is no network.
     */
    public boolean checkNet() {
        if (!NetworkUtils.isConnected()) {
            showToast(R.string.net_not_use);
            return false;
        }
        return true;
    }

    /**
     * Same as BaseActivity.getUserState: refreshes the stored merchant review state from
     * GET_USER_STATE_INFO and tells the user where the review stands.
     */
    public void getUserState() {
        helper.getUserState(this.<String>bindToLifecycle(), preferenceConfig);
    }

    /**
     * Counts the code button down from seconds ("n秒后重发", one step a second). At zero the
     * button gets its text back and listener.timeFinish() runs. The count stops with the fragment.
     */
    public void startTimer(Activity activity, int seconds, TextView tv, OnTimeFinish listener) {
        BaseHelper.startTimer(this.<Long>bindUntilEvent(FragmentEvent.DESTROY), seconds, tv, listener);
    }

    // ------------------------------------------------------------------ receipt printer

    /**
     * Prints the receipt of one order on printer 0 of act's print service. Says so when the
     * printer is not connected, and shows the printer's error text when sending fails.
     */
    public void sendReceipt(MainActivity act, JSONObject order) {
        GpService gpService = act.gpService;
        try {
            // Connection state 3 is "connected" (the same test as the printer row of MineFragment).
            if (gpService == null || gpService.getPrinterConnectStatus(0) != 3) {
                showToast("打印机未连接");
                return;
            }
            String title = order.optString("abbreviation");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            byte[] command = escCommand(title, receiptText(order));
            int rel = gpService.sendEscCommand(0, Base64.encodeToString(command, Base64.DEFAULT));
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                showToast(GpCom.getErrorText(r));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showToast(GpCom.getErrorText(GpCom.ERROR_CODE.FAILED));
        }
    }

    /**
     * The receipt body from the order JSON: order number ("id"), time, state ("condition"), one
     * line per goods entry of "detail" ("spmc" × "number", "price") or, for a group order,
     * "groupname" × "number" at "groupprice", then "deliveryfee", "total", receiver ("name",
     * "tel"), address ("location") and "remarks". Empty or missing values leave their line out.
     */
    static String receiptText(JSONObject order) {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, "订单号：", order.optString("id"));
        appendLine(sb, "下单时间：", order.optString("time"));
        appendLine(sb, "订单状态：", order.optString("condition"));
        sb.append("--------------------------------\n");
        JSONArray detail = order.optJSONArray("detail");
        if (detail != null) {
            for (int i = 0; i < detail.length(); i++) {
                JSONObject goods = detail.optJSONObject(i);
                if (goods != null) {
                    sb.append(goodsLine(goods.optString("spmc"), goods.optString("number"), goods.optString("price")));
                }
            }
        } else if (!TextUtils.isEmpty(order.optString("groupname"))) {
            sb.append(goodsLine(order.optString("groupname"), order.optString("number"), order.optString("groupprice")));
        }
        sb.append("--------------------------------\n");
        appendLine(sb, "配送费：￥", order.optString("deliveryfee"));
        appendLine(sb, "合计：￥", order.optString("total"));
        String receiver = (order.optString("name") + " " + order.optString("tel")).trim();
        appendLine(sb, "收货人：", receiver);
        appendLine(sb, "收货地址：", order.optString("location"));
        appendLine(sb, "备注：", order.optString("remarks"));
        return sb.toString();
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(label).append(value).append('\n');
        }
    }

    private static String goodsLine(String name, String number, String price) {
        StringBuilder line = new StringBuilder(name);
        if (!TextUtils.isEmpty(number)) {
            line.append("  x").append(number);
        }
        if (!TextUtils.isEmpty(price)) {
            line.append("  ￥").append(price);
        }
        return line.append('\n').toString();
    }

    /**
     * ESC/POS bytes (GBK text, as the receipt printers expect): reset, centred double-size
     * title, left-aligned body, three blank lines, cut.
     */
    static byte[] escCommand(String title, String body) {
        Charset gbk = Charset.forName("GBK");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[][] parts = {
                {0x1B, 0x40},                 // ESC @   reset
                {0x1B, 0x61, 0x01},           // ESC a 1 centre
                {0x1D, 0x21, 0x11},           // GS ! 17 double width and height
                (title + "\n").getBytes(gbk),
                {0x1D, 0x21, 0x00},           // GS ! 0  normal size
                {0x1B, 0x61, 0x00},           // ESC a 0 left
                body.getBytes(gbk),
                {0x1B, 0x64, 0x03},           // ESC d 3 feed three lines
                {0x1D, 0x56, 0x01},           // GS V 1  cut
        };
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
