/*
 * Keeps the cart lines in one list and their chosen flags in a map keyed by cart line id. Money,
 * pieces and the all-chosen state are recomputed from both on every call. Each change of choice or
 * amount goes through changed(), which redraws the rows and reports the new money to the listener.
 * The amount and delete requests are RxJava chains: the loading dialog shows on subscribe, the
 * post runs on the io scheduler with the subclass's url and shop parameters, and the reply is read
 * on the main thread. There, a "sta" of "1" counts as success and leads to refreshCart.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * What the cart adapters of the shop families share (DaPengCarAdapter, DaPengFreeCartAdapter and
 * the school and micro-shop carts): one row per cart line with a check mark, picture, name, price
 * and the amount with minus and plus. A new line starts chosen; the choice of a line survives
 * setLists as long as its cart id comes back. The amount and delete requests are posted here, to
 * the family's endpoints; after each change the family reloads its cart (refreshCart).
 */
public abstract class BaseCarAdapter extends BaseAdapter {

    /**
     * Called from changed(), and only when a listener has been set.
     */
    public interface OnCheckChangeLisener {
        /**
         * The chosen lines changed; money is the total of the chosen lines.
         */
        void onCheckChange(float money);
    }

    protected final Context context;
    protected final PreferenceConfig preferenceConfig;
    /**
     * One loading dialog shared by the amount and delete requests.
     */
    private final Dialog dialog;
    /**
     * Holds the very object passed to setLists, so the removals in deleteChose also shrink the
     * caller's list.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    /**
     * Cart line id → chosen.
     */
    private final Map<String, Boolean> checks = new HashMap<>();
    private OnCheckChangeLisener lisener;

    public BaseCarAdapter(Context context) {
        this.context = context;
        // Supplies the uid that is sent with every request.
        preferenceConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    /**
     * Endpoint that sets the amount of a cart line.
     */
    protected abstract String getNumUrl();

    /**
     * Endpoint that drops cart lines.
     */
    protected abstract String getDeleteUrl();

    /**
     * Reloads the family's cart after an amount change or a delete.
     */
    protected abstract void refreshCart();

    /**
     * Adds the family's shop parameter to a request; none by default.
     */
    protected void putShopParams(Map<String, String> params) {
    }

    /**
     * A line was deleted: the category list shows the goods as no longer in the cart.
     */
    protected void lineDeleted(SchoolCarListVo.GoodsBean bean) {
        // Broadcasts "dapeng_clear_cart" with the id of the line's first item under "ID".
        Intent intent = new Intent("dapeng_clear_cart");
        intent.putExtra("ID", bean.getList().get(0).getId());
        context.sendBroadcast(intent);
    }

    public void setLisener(OnCheckChangeLisener lisener) {
        this.lisener = lisener;
    }

    public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
        // Only ids not seen before are added as chosen; known ids keep their choice. For example,
        // if A was cleared, setLists(A, B, C) leaves A cleared and chooses B and C. Ids of lines
        // that disappear stay in the map, and the listener is not called here.
        this.lists = lists;
        for (SchoolCarListVo.GoodsBean bean : lists) {
            if (!checks.containsKey(bean.getId())) {
                checks.put(bean.getId(), true);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isCheck(SchoolCarListVo.GoodsBean bean) {
        // A missing or null entry counts as not chosen.
        return Boolean.TRUE.equals(checks.get(bean.getId()));
    }

    /**
     * Price × amount summed over the chosen lines.
     */
    public float getSelectMoney() {
        float money = 0;
        for (SchoolCarListVo.GoodsBean bean : getChoseList()) {
            // Uses the price of the line's first item times the line's amount; for example, price
            // "2.5" with num "3" adds 7.5. A value that does not parse as a number throws
            // NumberFormatException.
            money += Float.parseFloat(bean.getList().get(0).getPrice()) * Integer.parseInt(bean.getNum());
        }
        return money;
    }

    /**
     * Pieces on the chosen lines.
     */
    public int getGoodNumbers() {
        int number = 0;
        for (SchoolCarListVo.GoodsBean bean : getChoseList()) {
            // For example, two chosen lines with amounts 2 and 3 give 5.
            number += Integer.parseInt(bean.getNum());
        }
        return number;
    }

    /**
     * True when there are lines and every one is chosen.
     */
    public boolean isAllCheck() {
        // An empty cart returns false, so nothing counts as all chosen.
        return lists.size() > 0 && getChoseList().size() == lists.size();
    }

    /**
     * Chooses or clears every line.
     */
    public void setChecked(boolean check) {
        // Only the current lines are set; ids of lines that are gone keep their old value.
        for (SchoolCarListVo.GoodsBean bean : lists) {
            checks.put(bean.getId(), check);
        }
        changed();
    }

    /**
     * Leaving the edit mode chooses every line again (true); entering it clears them (false).
     */
    public void setChangeAll(boolean check) {
        setChecked(check);
    }

    public ArrayList<SchoolCarListVo.GoodsBean> getChoseList() {
        // Builds a fresh list in the order of lists on each call; deleteChose keeps this snapshot
        // while its request runs.
        ArrayList<SchoolCarListVo.GoodsBean> chose = new ArrayList<>();
        for (SchoolCarListVo.GoodsBean bean : lists) {
            if (isCheck(bean)) {
                chose.add(bean);
            }
        }
        return chose;
    }

    private void changed() {
        // Every change of choice or amount passes through here, so the row images and the reported
        // total stay in step.
        notifyDataSetChanged();
        if (lisener != null) {
            lisener.onCheckChange(getSelectMoney());
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when lines are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and kept as its tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_base_car, null);
            holder = new ViewHolder();
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_reduce = (TextView) convertView.findViewById(R.id.tv_reduce);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SchoolCarListVo.GoodsBean bean = lists.get(position);
        // Each line shows and prices only its first item.
        SchoolCarListVo.GoodsBean.ListBean goods = bean.getList().get(0);
        // dontAnimate lets a recycled row swap pictures without a transition.
        Glide.with(App.getAppContext()).load("http://" + goods.getSptp())
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(holder.iv_icon);
        holder.tv_name.setText(goods.getSpmc());
        holder.tv_price.setText("￥" + goods.getPrice());
        holder.tv_number.setText(bean.getNum());
        holder.iv_check.setImageResource(isCheck(bean) ? R.mipmap.radio_enable : R.mipmap.radio_defaute);
        // Listeners are re-attached on every getView so that they capture this position's bean,
        // not the one the recycled row showed before.
        holder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checks.put(bean.getId(), !isCheck(bean));
                changed();
            }
        });
        holder.tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read from the bean at tap time, so repeated taps build on the last
                // amount the server agreed to.
                int num = Integer.parseInt(bean.getNum());
                // The amount does not go below 1; the line is dropped with delete.
                if (num > 1) {
                    changeNum(bean, num - 1);
                }
            }
        });
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is checked here.
                changeNum(bean, Integer.parseInt(bean.getNum()) + 1);
            }
        });
        return convertView;
    }

    /**
     * Sets the amount of one line on the server; the row shows it once the server agreed.
     */
    private void changeNum(final SchoolCarListVo.GoodsBean bean, final int num) {
        // The url is emitted by Observable.just; doOnSubscribe runs on the subscribing thread, and
        // the post then moves to io.
        Observable.just(getNumUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                // Any failure to post or parse is caught and becomes a null json, which onNext
                // reports as a network error.
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("shoppingcartid", bean.getId());
                    params.put("num", String.valueOf(num));
                    // Subclasses add their shop parameter here.
                    putShopParams(params);
                    json = new JSONObject(OkHttpClientManager.post(url, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // Errors that reach this point only close the dialog, with no message.
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject json) {
                dialog.dismiss();
                try {
                    // getString throws when "sta" is missing; the catch below swallows it and
                    // shows nothing.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // The amount stored in the bean changes only after success, so a failed
                        // request leaves the drawn amount as it was.
                        bean.setNum(String.valueOf(num));
                        changed();
                        // Runs after the local redraw, so the row shows the new amount before the
                        // family's reload arrives.
                        refreshCart();
                    } else if (json != null) {
                        T.showShort(context, json.getString("err"));
                    } else {
                        T.showShort(context, "网络异常，请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drops the chosen lines on the server (their cart ids joined with commas), then from the list.
     */
    public void deleteChose() {
        // The chosen lines are captured before the request, so choices changed while it runs do
        // not change which lines are removed. With nothing chosen, the request still goes out with
        // an empty id string.
        final ArrayList<SchoolCarListVo.GoodsBean> chose = getChoseList();
        final StringBuilder ids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean bean : chose) {
            // For example, ids "a" and "b" become "a,b".
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(bean.getId());
        }
        Observable.just(getDeleteUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("shoppingcartid", ids.toString());
                    putShopParams(params);
                    json = new JSONObject(OkHttpClientManager.post(url, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject json) {
                dialog.dismiss();
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        for (SchoolCarListVo.GoodsBean bean : chose) {
                            // Each line is removed from the shared list and from the choice map,
                            // and lineDeleted is called for it.
                            lists.remove(bean);
                            checks.remove(bean.getId());
                            lineDeleted(bean);
                        }
                        changed();
                        refreshCart();
                    } else if (json != null && !TextUtils.isEmpty(json.optString("err"))) {
                        T.showShort(context, json.getString("err"));
                    } else if (json == null) {
                        T.showShort(context, "网络异常，请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the row views of one inflated item_base_car, kept as the row's tag.
     */
    private static class ViewHolder {
        ImageView iv_check;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_price;
        TextView tv_reduce;
        TextView tv_number;
        TextView tv_add;
    }
}
