/*
 * Search-entry screen for goods and services: it shows the stored search history as tappable tags,
 * lets the user type or pick a term, and on search records the term and opens
 * AllGoodsSearchListAct. History lives in preferenceConfig and is read in initData, rewritten by
 * addHistory on each search, and replaced with an empty list by the delete button. The keyboard's
 * search action and the search button share one path, because the editor-action handler calls
 * performClick on the button. The "data" extra received here is passed on unchanged as the "value"
 * extra of the results screen.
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

//关键字搜索页面
public class GoodsSearchHistoryActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText ed_search;
    private TextView tv_doSearch;
    private ImageView iv_delete_spaceSearch;
    private TagFlowLayout tfl_flowlayout;
    private TagAdapter tagAdapter;

    /**
     * Filled in initView from the incoming "data" extra and forwarded as "value" when searching;
     * getStringExtra gives null when the extra is absent, so the empty default does not survive a
     * missing extra.
     */
    private String yjfl="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allgoods_search);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        yjfl=getIntent().getStringExtra("data");
        ed_search = (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品或服务");
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
    }

    @Override
    protected void initData() {
        // History is read once, when the screen is built; with a null or empty list no adapter is
        // set and the tag area stays blank.
        final ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {
            for (final String historyItem : history) {
                View view = LayoutInflater.from(GoodsSearchHistoryActivity.this).inflate(R.layout.item_tag_history, null);
                TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                tv_tag_history.setText(historyItem);
                tv_tag_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(historyItem);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });
            }
            // Tags appear in stored order, oldest first, because addHistory appends each term at
            // the end. Selecting a tag swaps its background and puts its term in the search box.
            tagAdapter = new TagAdapter(history) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    String historyStr = (String) o;
                    // Each tag is inflated from item_demand, and the term goes into that layout's
                    // tv_tag_history view.
                    View view = LayoutInflater.from(GoodsSearchHistoryActivity.this).inflate(R.layout.item_demand, null);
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
                    // The adapter was built from this same list instance, so a tag's position
                    // indexes straight into history to recover its term.
                    ed_search.setText(history.get(position));
                    ed_search.setSelection(ed_search.getText().length());
                    return true;
                }
            });
        }
    }

    @Override
    protected void initLisener() {

        tv_doSearch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);

        // Maps each keyboard action to a message: the search action with an empty box yields ""
        // and triggers the toast below, while a search with text clicks tv_doSearch and yields
        // "search". Any other action also yields "search", so it shows nothing.
        RxTextView.editorActions(ed_search).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer action) {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(ed_search.getText().toString())) {
                        return "";
                    } else {
                        tv_doSearch.performClick();
                        return "search";
                    }
                } else {
                    return "search";
                }
            }
        }).subscribe(new Action1<String>() {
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
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_doSearch:
                // An empty box makes the button do nothing; the empty-input toast only comes from
                // the keyboard path.
                if (!TextUtils.isEmpty(ed_search.getText().toString())) {
                    addHistory(ed_search.getText().toString());
                    Intent intent = new Intent(GoodsSearchHistoryActivity.this, AllGoodsSearchListAct.class);
                    intent.putExtra("data", ed_search.getText().toString());
                    intent.putExtra("value",yjfl);
                    startActivity(intent);
                    // The screen closes after launching the results, so going back from the
                    // results skips this page.
                    finish();
                }
                break;
            case R.id.iv_delete_spaceSearch:
                // Clears both the tags on screen and the stored history; the adapter still holds
                // the old list, but its views are gone.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list=new ArrayList<String>();
                preferenceConfig.setSchoolHistory(list);
                break;
            default:
                break;
        }
    }

    /**
     * Removes every stored entry equal to the term, through the iterator so the list can be
     * changed while walking it, then appends the term and saves. Example: ["a","b","c"] searched
     * with "b" becomes ["a","c","b"]. No size limit is applied. The list returned by
     * getSchoolHistory is used without the null check that initData makes.
     */
    private void addHistory(String search) {
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.equals(search)) {
                iterator.remove();
            }
        }
        history.add(search);
        preferenceConfig.setSchoolHistory(history);
    }
}
