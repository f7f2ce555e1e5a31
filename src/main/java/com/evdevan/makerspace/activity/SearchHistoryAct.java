/*
 * Lets the user type a search term or pick one from the saved history, records it, and opens a
 * result screen chosen by the "type" extra the caller passed. initIntent reads the type and hint,
 * initView applies the hint, initData builds the history tags from preferenceConfig, and
 * initLisener wires the buttons and the keyboard's search key into onClick. The history list in
 * preferenceConfig is the shared state: the tv_doSearch branch of onClick appends to it through
 * addHistory, and the delete button overwrites it with an empty list.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.university.universityofmicro.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 搜索界面
 */
public class SearchHistoryAct extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_delete_spaceSearch;
    private EditText et_search;
    private TextView tv_doSearch;
    /**
     * Decides the result screen: "shop" and "company" each have their own, any other non-null
     * value goes to the group list, and null opens nothing.
     */
    private String type;//搜索的类型
    /**
     * Hint text from the caller; when it is null or empty, initView keeps the layout's own hint.
     * initView reads it, so it must already be filled by initIntent.
     */
    private String hint;//提示信息
    private TagFlowLayout tfl_flowlayout;
    /**
     * Adapter over the stored history list; it is created only when that list has at least one
     * entry, so an empty history leaves the flow layout without an adapter.
     */
    private TagAdapter tagAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getStringExtra(CommonString.TYPE);
        hint = getIntent().getStringExtra("hint");
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
        if (!TextUtils.isEmpty(hint)) {
            et_search.setHint(hint);
        }
    }


    @Override
    protected void initData() {
        final ArrayList<String> history = preferenceConfig.getHistory();
        if (history != null && history.size() > 0) {
            for (final String historyItem : history) {
                View view = LayoutInflater.from(SearchHistoryAct.this).
                        inflate(R.layout.item_tag_history, null);
                TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                tv_tag_history.setText(historyItem);
                tv_tag_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText(historyItem);
                        et_search.setSelection(et_search.getText().length());
                    }
                });
            }
            // Each tag inflates an item_demand row and puts one history string into its
            // tv_tag_history text view.
            tagAdapter = new TagAdapter<String>(history) {

                @Override
                public View getView(FlowLayout parent, int position, String str) {
                    final String historyStr = str;

                    View view = LayoutInflater.from(SearchHistoryAct.this).
                            inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(historyStr);
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

                // Swaps the tag background between the selected and plain drawables as
                // TagFlowLayout reports selection changes.
                @Override
                public void onSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history_select);

                }

                @Override
                public void unSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history);
                }

            };
            //初始化历史标签
            tfl_flowlayout.setAdapter(tagAdapter);
        }

    }

    @Override
    protected void initLisener() {
        iv_back.setOnClickListener(this);
        tv_doSearch.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);
        // Maps every editor action to a string. An empty box on the search key yields "" and a
        // toast. A non-empty box is submitted by clicking tv_doSearch, which runs the same path as
        // a tap in onClick. Other action ids also yield "search", which the subscriber ignores.
        RxTextView.editorActions(et_search)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer actionId) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(et_search.getText().toString())) {
                                return "";
                            } else {
                                tv_doSearch.performClick(); //模拟点击事件提交查询
                            }
                        }
                        return "search";
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String message) {
                        if (TextUtils.isEmpty(message)) {
                            showToast("搜索内容不能为空!");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_spaceSearch:
                // Removes the shown tags and saves an empty list, so the next time this screen
                // opens it shows no history.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setHistory(list);
                break;
            case R.id.tv_doSearch:
                //提交查询
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    //并保存到历史搜索
                    addHistory(et_search.getText().toString());
                    // Empty text does nothing. With text, the term is saved first; then, if type
                    // is null, the screen just finishes without opening any results.
                    if (type != null) {
                        if ("shop".equals(type)) {
                            intent = new Intent(this, ShopListAct.class);
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        } else if ("company".equals(type)) {
                            intent = new Intent(this, NewGroupSearchListActivity.class);
                            intent.putExtra("jstj", et_search.getText().toString());
                            // "fwlx" is forwarded unchanged from the intent that opened this
                            // screen, while the typed term goes out under both "jstj" and "data".
                            intent.putExtra("fwlx", getIntent().getStringExtra("fwlx"));
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        } else {
                            intent = new Intent(this, GroupListAct.class);
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        }
                    }
                    // Finishing after startActivity leaves the result screen on top of the caller,
                    // so pressing back returns to the caller rather than to this search page.
                    finish();
                }
        }

    }

    /**
     * 向历史记录中添加文字
     *
     * @param search 需要记录的文字
     */
    private void addHistory(String search) {
        // Removes every entry equal to the term, then appends the term, so the list keeps one copy
        // with the newest at the end: ["a","b","a"] plus "a" becomes ["b","a"]. The iterator's
        // remove is used because removing through the list while looping would throw
        // ConcurrentModificationException.
        ArrayList<String> history = preferenceConfig.getHistory();
        for (Iterator<String> iterator = history.iterator();
             iterator.hasNext(); ) {
            String next = iterator.next();
            if (next.equals(search)) {
                iterator.remove();
            }
        }
        history.add(search);
        preferenceConfig.setHistory(history);
    }
}
