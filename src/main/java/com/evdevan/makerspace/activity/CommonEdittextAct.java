/*
 * Edit screen for one text value. It reads a title and an existing value from the intent, then
 * either prefills the field or shows a prompt built from the title. The right-hand confirm action
 * returns the current text under "data" with RESULT_OK and closes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class CommonEdittextAct extends BaseActivity {
    private EditText mEd_input_commonEdittext;
    private String titleStr = "";
    private String values = "";
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_edit);
    }

    @Override
    protected void initView() {
        mEd_input_commonEdittext = (EditText) findViewById(R.id.ed_input_commonEdittext);
        // Each extra is read only if it is present, so missing ones keep the field defaults of
        // empty strings and -1.
        if (getIntent().hasExtra("business_title"))
            titleStr = getIntent().getStringExtra("business_title");

        if (getIntent().hasExtra("item_id"))
            type = getIntent().getIntExtra("item_id", -1);
        if (getIntent().hasExtra("business_values"))
            values = getIntent().getStringExtra("business_values");
        // With no preset value the field stays empty, and the hint (the prompt text plus the
        // title) shows instead.
        if (!TextUtils.isEmpty(values)) {
            mEd_input_commonEdittext.setText(values);
        } else {
            mEd_input_commonEdittext.setHint("请输入" + titleStr);
        }
        setMiddleTitle(titleStr);
        setBackEnable();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRight("确定");
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent();
                intent.putExtra("data", mEd_input_commonEdittext.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
