/*
 * A search entry screen for third-party goods. It shows the stored search history as tags, and it
 * takes a query from the button or the keyboard's search action. The query is recorded in history
 * and ThirdGoodsListAct opens with it and the yjfl value. History lives in preferenceConfig's
 * school history list, which is read in initData, appended in addHistory and emptied by the clear
 * button.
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

public class ThirdMarketSearchActivity extends BaseActivity {

    private TagFlowLayout tfl_flowlayout;
    private TagAdapter tagAdapter;
    private EditText ed_search;
    private ImageView iv_back;
    private TextView tv_doSearch;
    private ImageView iv_delete_spaceSearch;
    /**
     * Overwritten in initView from the "data" extra, so it is null when the extra is absent. It is
     * forwarded unchanged as "value" to the goods list.
     */
    private String yjfl="";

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
        yjfl=getIntent().getStringExtra("data");
        ed_search = (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);


    }

    @Override
    protected void initData() {
        // History is read once per creation; the tag layout gets an adapter only when the list is
        // non-null and non-empty.
        final ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {

            for(final String str:history) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.item_tag_history, null);
                TextView tv_tag_history = (TextView) inflate.findViewById(R.id.tv_tag_history);
                tv_tag_history.setText(str);
                tv_tag_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(str);
                        ed_search.setSelection(ed_search.getText().length());

                    }
                });
            }


            // Each tag inflates item_demand and shows one history string. Selecting or unselecting
            // a tag swaps its background between the selected and normal drawables, and a tap on
            // it puts its string in the search box.
            tagAdapter = new TagAdapter<String>(history) {

                @Override
                public View getView(FlowLayout parent, int position, String o) {
                    String data = o;
                    View inflate = LayoutInflater.from(ThirdMarketSearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) inflate.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(data);
                    return inflate;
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

        // Handles the keyboard search action. An empty box maps to "", which shows the empty-query
        // toast. A non-empty box triggers tv_doSearch's click handler synchronously and maps to
        // "search". Any other action id also maps to "search", so it shows nothing.
        RxTextView.editorActions(ed_search)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer actionId) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(ed_search.getText().toString())) {
                                return "";
                            } else {
                                tv_doSearch.performClick();
                            }
                        }
                        return "search";
                    }
                }).subscribe(new Action1<String>() {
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
                // Removes the shown tags and saves an empty list, so the clearing also holds for
                // later screens that read the history.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setSchoolHistory(list);

                break;

            case R.id.tv_doSearch:
                // An empty query from the button is ignored silently; only the keyboard path shows
                // the toast.
                if (!TextUtils.isEmpty(ed_search.getText().toString())) {
                    addHistory(ed_search.getText().toString());
                    Intent intent = new Intent(this, ThirdGoodsListAct.class);
                    intent.putExtra("data",ed_search.getText().toString());
                    intent.putExtra("value",yjfl);
                    startActivity(intent);
                    // Finishes after starting the list, so going back from the results skips this
                    // screen.
                    finish();

                }
                break;
        }
    }

    /**
     * Drops every existing entry equal to the query, then appends it, so a repeated query appears
     * once and moves to the end: ["a","b"] plus "a" gives ["b","a"]. The list has no size limit.
     * Unlike initData, this does not check for null, so getSchoolHistory must return a list here.
     */
    private void addHistory(String search) {
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        Iterator<String> it=history.iterator();
        while(it.hasNext()){
            String str=it.next();
            if(str.equals(search)){
                it.remove();
            }
        }
        history.add(search);
        preferenceConfig.setSchoolHistory(history);
    }

}
