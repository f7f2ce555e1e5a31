/*
 * Shows a group-buy's reviews with pull-to-refresh and load-more. initData starts no request;
 * loading runs only through the layout's refresh and load-more listeners and after the reply
 * screen returns. getLists(0) resets to page 1 and replaces the list, while getLists(1) advances
 * the page and appends. A failed page undoes the advance. EvaluateAdapter binds straight from the
 * shared lists field, which the item tap also indexes by position.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.PictureAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 拼购评价: the reviews of one group-buy ("ID" = buying id), a page at a time
 * (URL_GROUP_EVALUATE_LIST), with the merchant's reply under each review that has one. For a
 * merchant (client state "2") a tap on a review opens BEvaluateAct to reply to it; the list is
 * read again when that screen closes.
 */
public class GroupEvaluateListAct extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView lv_evaluate;
    private String buyingId;
    /**
     * The last page requested, 1-based; getLists moves it before each request and rolls back a
     * failed load-more.
     */
    private int currentPage = 1;
    private List<GroupDetailVo.ReviewBean> lists = new ArrayList<>();
    private EvaluateAdapter evaluateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_goodlist);
    }

    @Override
    protected void initIntent() {
        // The buying id is sent as "buying_id" with every page request.
        buyingId = getIntent().getStringExtra("ID");
    }

    @Override
    protected void initView() {
        setMiddleTitle("全部评价");
        setBackEnable();
        lv_evaluate = (ListView) findViewById(R.id.swipe_target);
        evaluateAdapter = new EvaluateAdapter();
        lv_evaluate.setAdapter(evaluateAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Starts the refresh indicator; getLists clears both indicators on every outcome.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads page 1 (ref 0).
                getLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-up appends the next page (ref 1).
                getLists(1);
            }
        });
        lv_evaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only client state "2" can reply; for anyone else a tap does nothing.
                if ("2".equals(preferenceConfig.getClientState())) {
                    Intent intent = new Intent(GroupEvaluateListAct.this, BEvaluateAct.class);
                    // The reply screen takes the review's purchase id as "orderid".
                    intent.putExtra("orderid", lists.get(position).getPurchase_id());
                    // Request code 1 is the one matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply screen sets no result, so any return reads the list again.
        if (requestCode == 1) {
            getLists(0);
        }
    }

    /**
     * @param ref 0 reads the first page again and replaces the list, 1 appends the next page
     */
    private void getLists(final int ref) {
        // doOnSubscribe runs before the request, so the page is settled first: a refresh resets it
        // to 1, and a load-more moves e.g. from 2 to 3 and asks for page 3.
        Observable.just(ApiConfig.URL_GROUP_EVALUATE_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                }
                if (ref == 1) {
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("buying_id", buyingId);
                    map.put("page", String.valueOf(currentPage));
                    jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both indicators are reset, since the call may have come from either refresh or
                // load-more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    // Success needs sta "1"; the reviews are a JSON array under "list".
                    if (json != null && "1".equals(json.getString("sta"))) {
                        List<GroupDetailVo.ReviewBean> temps = new Gson().fromJson(json.getJSONArray("list").toString(),
                                new TypeToken<List<GroupDetailVo.ReviewBean>>() {
                                }.getType());
                        // The list is cleared only on a refresh and only after the new page
                        // parsed, so a failed refresh keeps the old reviews on screen.
                        if (ref == 0) {
                            lists.clear();
                        }
                        // An empty page appends nothing but keeps the advanced page number, so the
                        // next load-more asks for the page after it.
                        lists.addAll(temps);
                        evaluateAdapter.notifyDataSetChanged();
                    } else if (ref == 1) {
                        currentPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error rolls a load-more back the same way.
                    if (ref == 1) {
                        currentPage--;
                    }
                }
            }
        });
    }

    /**
     * Reads lists directly, so notifyDataSetChanged must follow every change to it.
     */
    private class EvaluateAdapter extends BaseAdapter {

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
            // Positions double as ids; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the tagged holder; every field below is set in both
            // branches, so a recycled row shows no stale picture or reply.
            if (convertView == null) {
                convertView = View.inflate(GroupEvaluateListAct.this, R.layout.item_group_evaluate, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupDetailVo.ReviewBean review = lists.get(position);
            Glide.with(GroupEvaluateListAct.this).load("http://" + review.getPhoto())
                    .transform(new CircleTransform(GroupEvaluateListAct.this))
                    .error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head).into(holder.iv_header);
            holder.tv_name.setText(review.getNickname());
            // An empty score shows 0 stars; otherwise the string is parsed, e.g. "4.5" gives 4.5
            // stars.
            holder.rb_score.setRating(TextUtils.isEmpty(review.getAssessment()) ? 0f : Float.parseFloat(review.getAssessment()));
            holder.tv_time.setText(review.getTime());
            holder.tv_content.setText(review.getContent());
            if (!TextUtils.isEmpty(review.getImage())) {
                holder.mgv_picture.setVisibility(View.VISIBLE);
                // Image paths come as one comma-separated string, e.g. "a.jpg,b.jpg" fills the
                // grid with two pictures.
                holder.mgv_picture.setAdapter(new PictureAdapter(GroupEvaluateListAct.this, Arrays.asList(review.getImage().split(","))));
            } else {
                holder.mgv_picture.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(review.getReplycontent())) {
                holder.tv_reply.setVisibility(View.VISIBLE);
                holder.tv_reply.setText("商家回复：" + review.getReplycontent());
            } else {
                holder.tv_reply.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; views are looked up once per inflated row.
     */
    private static class ViewHolder {
        private ImageView iv_header;
        private TextView tv_name;
        private RatingBar rb_score;
        private TextView tv_time;
        private TextView tv_content;
        private MyGridView mgv_picture;
        private TextView tv_reply;

        ViewHolder(View itemView) {
            iv_header = (ImageView) itemView.findViewById(R.id.iv_header_itemGroupEvaluate);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_itemGroupEvaluate);
            rb_score = (RatingBar) itemView.findViewById(R.id.rb_itemGroupEvaluate);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time_itemGroupEvaluate);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content_itemGroupEvaluate);
            mgv_picture = (MyGridView) itemView.findViewById(R.id.mgv_itemGroupEvaluate);
            tv_reply = (TextView) itemView.findViewById(R.id.tv_reply_itemGroupEvaluate);
        }
    }
}
