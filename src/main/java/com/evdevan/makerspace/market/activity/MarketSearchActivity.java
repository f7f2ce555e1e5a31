/*
 * Lets the user enter a goods search term, pick a saved term from a tag list, or clear the saved
 * list. Both the search button and the keyboard search key lead to the same onClick branch. That
 * branch records the term, opens SchoolGoodsListAct with the term and the category from the
 * launching intent, and closes this screen. Saved terms are read and written as a list through
 * preferenceConfig; addHistory moves a repeated term to the end instead of storing it twice.
 */
package com.evdevan.makerspace.market.activity;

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

/**
 * 商品搜索历史页面
 */
public class MarketSearchActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText ed_search;
    private TextView tv_doSearch;
    private ImageView iv_delete_spaceSearch;
    private TagFlowLayout tfl_flowlayout;
    private TagAdapter tagAdapter;
    /**
     * Category name from the launching intent, forwarded unchanged as "value" to the results
     * screen.
     */
    private String yjfl = ""; // 一级分类名 ；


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
        // Overwrites the "" default, so it becomes null when the launching intent has no "data"
        // extra.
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
        // The list is final so the tag click listener can index into it by the clicked position.
        final ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {
            for (final String str : history) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_tag_history, null);
                TextView tag = (TextView) v.findViewById(R.id.tv_tag_history);
                tag.setText(str);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(str);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });
            }

            // Draws one item_demand view per saved term, in stored order; because addHistory
            // appends, the most recently searched term comes last.
            tagAdapter = new TagAdapter<String>(history) {
                @Override
                public View getView(FlowLayout parent, int position, String str) {
                    View htview = LayoutInflater.from(MarketSearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) htview.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(str);
                    return htview;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

                @Override
                public void onSelected(int position, View view) {
                    // Selection state is shown only by swapping the tag background.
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
                    // Copies the tapped term into the box and places the cursor after it, without
                    // starting a search.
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

        // Maps each editor action to a string; only an empty string triggers the toast. The search
        // key with text clicks the search button, the search key with an empty box gives "", and
        // any other action gives "search" and does nothing.
        RxTextView.editorActions(ed_search)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer actionId) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//软键盘搜索键
                            if (TextUtils.isEmpty(ed_search.getText().toString())) {
                                return "";
                            } else {
                                // performClick runs the tv_doSearch branch of onClick
                                // synchronously, which saves the term and opens the results
                                // screen.
                                tv_doSearch.performClick();
                                return "search";
                            }
                        }
                        return "search";
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String object) {
                        if (TextUtils.isEmpty(object)) {
                            showToast("搜索内容不能为空!");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_doSearch:
                // An empty box does nothing here; the empty-input toast comes only from the
                // keyboard path.
                if (!TextUtils.isEmpty(ed_search.getText().toString())) {
                    addHistory(ed_search.getText().toString());
                    Intent intent = new Intent(this, SchoolGoodsListAct.class);
                    intent.putExtra("data", ed_search.getText().toString());
                    intent.putExtra("value", yjfl);
                    startActivity(intent);
                    // Finishing means that going back from the results skips this screen.
                    finish();
                }
                break;
            case R.id.iv_delete_spaceSearch:
                // Clears the shown tags and replaces the saved list with an empty one, so the next
                // visit also shows no history.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> noHistory = new ArrayList<>();//清空搜索历史记录
                preferenceConfig.setSchoolHistory(noHistory);
                break;

        }
    }

    /**
     * Example: saved ["a","b"] and a search for "a" give ["b","a"]. Unlike initData, this does not
     * check for null, so getSchoolHistory must return a list here.
     */
    private void addHistory(String str) {
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // earlier copy of the term, not just the first.
        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            final String next = iterator.next();
            if (next.equals(str)) {
                iterator.remove();
            }
        }
        history.add(str);
        preferenceConfig.setSchoolHistory(history);
    }
}
