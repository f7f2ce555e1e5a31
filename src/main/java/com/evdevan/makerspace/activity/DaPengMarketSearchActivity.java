/*
 * Goods search screen: shows the stored search history as tags, and on submit saves the query to
 * history and opens DaPengSchoolGoodsListAct with the query and the category passed in. The
 * history list lives in preferenceConfig behind the school-history accessors. initData reads it
 * once, addHistory rewrites it on each search, and the delete icon empties it. A search is
 * submitted through tv_doSearch, either by tap or by the keyboard's search action.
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
import com.evdevan.university.universityofmicro.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;

import rx.functions.Action1;
import rx.functions.Func1;

public class DaPengMarketSearchActivity extends BaseActivity {
    private ImageView iv_back;
    private TagFlowLayout tfl_flowlayout;
    private EditText ed_search;
    private TextView tv_doSearch;
    private ImageView iv_delete_spaceSearch;
    private TagAdapter tagAdapter;

    /**
     * Category forwarded unchanged as "value" to the results screen; the empty start value is
     * replaced by the "data" extra in initView, which is null when that extra is absent.
     */
    private String yjfl = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
    }
    @Override
    protected void initIntent() {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        yjfl = getIntent().getStringExtra("data");
        ed_search = (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
    }

    @Override
    protected void initData() {
        // Nothing is shown when the stored history is null or empty, since the adapter is only set
        // inside this branch.
        final ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {
            for (String str: history) {
                View textView = LayoutInflater.from(DaPengMarketSearchActivity.this).inflate(R.layout.item_tag_history, null);
                TextView tv = (TextView) textView.findViewById(R.id.tv_tag_history);
                tv.setText(str);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(str);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });
            }

            // Each tag shows one history entry; selecting a tag swaps its background drawable
            // and a tap on it puts its entry in the search field.
            tagAdapter = new TagAdapter<String>(history) {
                @Override
                public View getView(FlowLayout parent, int position, String historyStr) {
                    View view = LayoutInflater.from(DaPengMarketSearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(historyStr);
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

                @Override
                public void onSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history_select);
                }

                @Override
                public void unSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history);
                }
            };
            tfl_flowlayout.setAdapter(tagAdapter);
            tfl_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    ed_search.setText(history.get(position));
                    ed_search.setSelection(ed_search.getText().length());
                    return false;
                }
            });
        }
    }

    @Override
    protected void initLisener() {
        tv_doSearch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);
        // Keyboard actions map to a marker string. The search action on an empty field yields ""
        // and a toast, and on a non-empty field runs tv_doSearch's click handler. Every other
        // action maps to "search" and does nothing.
        RxTextView.editorActions(ed_search)
            .map(new Func1<Integer, String>() {
                @Override
                public String call(Integer integer) {
                    if (integer == EditorInfo.IME_ACTION_SEARCH) {
                        if (TextUtils.isEmpty(ed_search.getText().toString())) {

                            return "";
                        } else {
                            tv_doSearch.performClick();
                        }
                    }
                    return "search";

                }
            })
            .subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    if (TextUtils.isEmpty(s)) {
                        showToast("搜索内容不能为空!");
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_spaceSearch:
                // Clears the shown tags and stores an empty list, so the next visit shows no
                // history.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> history = new ArrayList<>();
                preferenceConfig.setSchoolHistory(history);
                break;
            case R.id.tv_doSearch:
                // Empty input is ignored here; the keyboard path reports it with a toast instead.
                if (!TextUtils.isEmpty((ed_search.getText().toString()))) {
                    addHistory(ed_search.getText().toString());
                    Intent intent=new Intent(this,DaPengSchoolGoodsListAct.class);
                    intent.putExtra("data",ed_search.getText().toString());
                    intent.putExtra("value",yjfl);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back from the
                    // results skips it.
                    finish();

                }
                break;
        }
    }

    /**
     * Removes every stored copy of the query before appending it, so the newest search is last and
     * appears once: history [a, b, a] searched for "a" becomes [b, a].
     */
    private void addHistory(String school) {
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        Iterator<String> it = history.iterator();
        while(it.hasNext()){
            String str = it.next();
            if(str.equals(school)){
                it.remove();
            }
        }
        history.add(school);
        preferenceConfig.setSchoolHistory(history);
    }
}
