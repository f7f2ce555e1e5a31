/*
 * Shows a shopping cart backed by the shared static list DapengMarketActivity.lists, and keeps a
 * bottom bar in step with the adapter: the selected total, a checkout count and a select-all
 * toggle. A "cartchange" broadcast, registered in initView and unregistered in onDestroy, calls
 * setCartDatas to reload the list and refresh the bar. The adapter's onCheckChange callback
 * refreshes the same bar after each selection change. A title-bar button switches between checkout
 * mode and an edit mode that offers deletion. Checkout first posts the user id to fetch a
 * red-envelope amount, then opens the order preview with the chosen goods and that amount.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengOrderPreviewAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.adapter.DaPengCarAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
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
 * Implements the adapter's check listener so that selection changes in rows come back here through
 * onCheckChange.
 */
public class DaPengCarFragment extends BaseFragment implements DaPengCarAdapter.OnCheckChangeLisener{

    private ListView swipe_target;
    private DaPengCarAdapter carAdapter;
    private TextView tv_delete,tv_settle_accounts,tv_total_schoolCar;
    private ImageView iv_no_data;
    /**
     * False means checkout mode, with the settle button shown; true means edit mode, with the
     * delete button shown. Only the right title button flips it.
     */
    private boolean isEdit=false;
    private ImageView iv_check;
    private View rl_bottom;
    /**
     * Mirrors the select-all icon. setCartDatas and onCheckChange resync it from
     * adapter.isAllCheck(), and a click on the icon toggles it.
     */
    private boolean isAllCheck=false;


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.school_fragment_car,null);
    }

    private static DaPengCarFragment carFragment;

    public static DaPengCarFragment getInstance(){
        // Each call creates a new fragment and overwrites the static field, so the field holds
        // only the most recent instance.
        carFragment=new DaPengCarFragment();
        return carFragment;
    }

    @Override
    protected void initView(View view) {
        //通知栏沉浸处理
        rl_bottom = view.findViewById(R.id.rl_bottom);
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        //获取系统状态栏的高度
        int statusBarHeight = Util.getWindowStateHeight(getContext());
        //动态改变沉浸图片的高度
        params.height = statusBarHeight;
        view_top.setLayoutParams(params);

        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data= (ImageView) view.findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        // The fragment starts in checkout mode, so the right button first offers "修改" to enter
        // edit mode.
        setRight("修改");
        setMiddleTitle("购物车");
        carAdapter = new DaPengCarAdapter(getActivity());
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);
        // The receiver is registered on the host activity, not the view, so onDestroy must
        // unregister it. Any sender of "cartchange" triggers a full reload through setCartDatas.
        IntentFilter intentFilter=new IntentFilter("cartchange");
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
    }

    public void setCartDatas(){
            // Hands the shared list to the adapter, then chooses the layout by emptiness: an empty
            // list hides the bottom bar and shows the no-data image, otherwise the reverse. Both
            // branches format the total to two decimals, e.g. 12.5 shows as "合计：￥12.50", and set
            // the settle label to the count from getGoodNumbers, e.g. "去结算(3)".
            carAdapter.setLists(DapengMarketActivity.lists);
        if(DapengMarketActivity.lists.size()==0){
            rl_bottom.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.VISIBLE);
            tv_settle_accounts.setText("去结算");
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
        }else {
            iv_no_data.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
        }
        // The select-all flag and icon are derived from the adapter after the reload rather than
        // carried over, so a changed list cannot leave the icon stale.
        if(carAdapter.isAllCheck()){
            isAllCheck=true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
            isAllCheck=false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartDatas();
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The fragment handles clicks for settle, delete and select-all itself, and onClick routes
        // them by view id.
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the goods detail with the id of the first entry in the clicked item's
                // inner list. That list needs at least one entry, or get(0) throws.
                SchoolCarListVo.GoodsBean goodsBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(position);
                Intent intent=new Intent(getActivity(), DaPengGoodsDetailAct.class);
                intent.putExtra("orderid",goodsBean.getList().get(0).getId());
                startActivity(intent);
            }
        });
        iv_check.setOnClickListener(this);

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode calls setChangeAll(true) and shows the checked icon. Entering
                // edit mode calls setChangeAll(false) and shows the unchecked icon, swapping the
                // settle button for delete.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    carAdapter.setChangeAll(true);
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);

                } else {
                    isEdit = true;
                    setRight("完成");
                    carAdapter.setChangeAll(false);
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    tv_settle_accounts.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_check:
                // Flips the flag and picks the icon from the new value. It then pushes the value
                // to the adapter so every row follows the toggle.
                if(isAllCheck){
                    isAllCheck=false;
                }else {
                    isAllCheck=true;
                }
                if(isAllCheck){
                    iv_check.setImageResource(R.mipmap.radio_enable);
                }else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Deletion needs at least one chosen item and a confirming tap. The cancel button
                // has no listener and only closes the dialog.
                if(carAdapter.getChoseList().size()==0) {
                    showToast("请选择要删除的商品");
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("删除选中商品？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                   // The adapter removes its own chosen items.
                                   carAdapter.deleteChose();
                                }
                            }).setNegativeButton("取消",null).show();
                }
                break;
            case R.id.tv_settle_accounts:
                final ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                // An empty selection shows a toast and returns from onClick before any network
                // call.
                if(choseList.size()==0){
                    showToast("请选择要结算的商品");
                    return;
                }
                getRedPackMoney(choseList);
                break;
        }
    }

    private void getRedPackMoney(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        // Emits the endpoint URL and shows a loading dialog on subscribe. bindToLifecycle ties the
        // stream to the fragment's lifecycle. The blocking POST with the uid and the JSON parse
        // run on the io scheduler, and the result is handled on the main thread.
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object;
                        // A network or parse failure is caught and turned into null, so the stream
                        // continues and onNext receives null instead of onError firing.
                        try {
                            Map<String,String > map=new HashMap<>();
                            map.put("uid",preferenceConfig.getUid());
                            String post = OkHttpClientManager.post(s, map);
                              object=new JSONObject(post);
                        }catch (Exception e){
                            e.printStackTrace();
                            object=null;
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed in onNext, onCompleted and onError, so it closes on each
                // path, even though normal completion dismisses it twice.
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject s) {
                try {
                    dismissDialog();
                    // Null here means the request or the parse failed, so nothing happens.
                    if(s==null){
                        return;
                    }
                    // Only an "sta" of "1" proceeds. redenvelopes is parsed as a float, e.g.
                    // "5.00" becomes 5.0f, and passed with the chosen list, which goes as a
                    // Serializable extra, to the order preview. Any other status, or an
                    // unparseable number caught below, means no navigation.
                    if ("1".equals(s.getString("sta"))) {
                       float redenvelopes = Float.parseFloat(s.getString("redenvelopes"));
                        Intent intent = new Intent(getActivity(), DaPengOrderPreviewAct.class);
                        intent.putExtra("selectitems", choseList);
                        intent.putExtra("redenvelopes", redenvelopes);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f",money));
        tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
        if(carAdapter.isAllCheck()){
            isAllCheck=true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else {
            isAllCheck=false;
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }

}
