package com.evdevan.makerspace.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * What BaseActivity and BaseFragment share: the title bar of layout_base_title, the loading
 * dialog, the count-downs and the posts made with the loading dialog up. Each base holds one and
 * hands in its own lifecycle binding.
 */
final class BaseHelper {

    /**
     * The base holding the helper; a post shows and closes the loading dialog and toasts through it.
     */
    interface Host {
        void showLoadDialog();

        void dismissDialog();

        void showToast(String message);
    }

    /**
     * Takes a reply whose "sta" is "1".
     */
    interface OnSuccess {
        void onSuccess(JSONObject json) throws Exception;
    }

    private final Host host;
    private RelativeLayout rl_base_title;
    private TextView tv_middle;
    private TextView tv_right;
    private Dialog loadDialog;

    BaseHelper(Host host) {
        this.host = host;
    }

    // ------------------------------------------------------------------ title bar

    /**
     * Finds the bar in root (holding an inflated layout_base_title) and returns its right text.
     */
    TextView bindTitleBar(View root) {
        rl_base_title = (RelativeLayout) root.findViewById(R.id.rl_base_title);
        tv_middle = (TextView) root.findViewById(R.id.tv_middle);
        tv_right = (TextView) root.findViewById(R.id.tv_right);
        return tv_right;
    }

    void setTitleVisible(int visibility) {
        rl_base_title.setVisibility(visibility);
    }

    void setMiddleTitle(String title) {
        rl_base_title.setVisibility(View.VISIBLE);
        tv_middle.setText(title);
    }

    void setRight(String text) {
        rl_base_title.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(text);
    }

    void setRightClick(final BaseActivity.OnRightClickLisener listener) {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightClick();
            }
        });
    }

    // ------------------------------------------------------------------ loading dialog

    /**
     * Shows the loading dialog over activity; does nothing when it is already showing or activity
     * is missing or finishing. Main thread only.
     */
    void showLoadDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadDialog == null) {
            loadDialog = LoadingDialog.createDialog(activity);
        }
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    /**
     * Closes the loading dialog; safe to call when it is not showing or was never created.
     */
    void dismissDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    // ------------------------------------------------------------------ posts

    /**
     * Refreshes the stored merchant review state (GET_USER_STATE_INFO, reply
     * {"sta","user":{"state"}}) and tells the user where the review stands.
     */
    void getUserState(Observable.Transformer<String, String> bind, final PreferenceConfig preferenceConfig) {
        Map<String, String> map = new HashMap<>();
        map.put("tok", preferenceConfig.getToken());
        map.put("uid", preferenceConfig.getUid());
        post(bind, ApiConfig.GET_USER_STATE_INFO, map, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) throws Exception {
                String state = json.getJSONObject("user").getString("state");
                preferenceConfig.setState(state);
                host.showToast(userStateText(state));
            }
        });
    }

    /**
     * Text of a merchant review state: "1" not submitted, "2" under review, "3" approved,
     * "4" rejected.
     */
    static String userStateText(String state) {
        if ("1".equals(state)) {
            return "未提交审核";
        } else if ("2".equals(state)) {
            return "正在审核中";
        } else if ("3".equals(state)) {
            return "审核已通过";
        } else if ("4".equals(state)) {
            return "审核未通过";
        }
        return "审核状态未知";
    }

    /**
     * Posts params to url off the main thread with the loading dialog up. A reply whose "sta" is
     * "1" goes to success, another one's "err" is shown; no reply only closes the dialog.
     */
    void post(Observable.Transformer<String, String> bind, String url, final Map<String, String> params,
              final OnSuccess success) {
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                host.showLoadDialog();
            }
        }).compose(bind).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                host.dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                host.dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                host.dismissDialog();
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        success.onSuccess(json);
                    } else if (json != null) {
                        host.showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ------------------------------------------------------------------ count-downs

    /**
     * Counts the code button down from seconds ("n秒后重发", one step a second). At zero the
     * button gets its text back and listener.timeFinish() runs. The count stops with untilDestroy.
     */
    static void startTimer(Observable.Transformer<Long, Long> untilDestroy, int seconds, final TextView tv,
                           final BaseActivity.OnTimeFinish listener) {
        final CharSequence text = tv.getText();
        countDown(untilDestroy, seconds, tv, "%d秒后重发", new Action0() {
            @Override
            public void call() {
                tv.setText(text);
                listener.timeFinish();
            }
        });
    }

    /**
     * Shows the seconds left on tv in format (one step a second); at zero finish runs instead.
     * The count stops with untilDestroy.
     */
    static void countDown(Observable.Transformer<Long, Long> untilDestroy, final int seconds, final TextView tv,
                          final String format, final Action0 finish) {
        tv.setText(String.format(format, seconds));
        Observable.interval(1, TimeUnit.SECONDS).take(seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(untilDestroy)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long tick) {
                        long left = seconds - 1 - tick;
                        if (left > 0) {
                            tv.setText(String.format(format, left));
                        } else {
                            finish.call();
                        }
                    }
                });
    }
}
