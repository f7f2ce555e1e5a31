/*
 * Edits one value, either as free text or as a male/female choice, and hands it back to the
 * caller. initView and the right-button handler both rely on title, hint and content, so
 * initIntent must read them first.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.university.universityofmicro.R;

/**
 * 修改一项个人信息（昵称、邮箱、身份证号、联系方式、性别）。
 * 读取"TITLE"（标题）、"data"（提示）和CommonString.CONTENT（当前值），确定后以"info"返回，RESULT_OK。
 * 标题为"性别"时改为男/女选择（调用方不传当前值），未选时提示"data"。
 */
public class ChangeInfoActivity extends BaseActivity {
    private EditText et_info;
    private RadioGroup rg_sex;
    private RadioButton rb_male, rb_female;
    /**
     * title decides the mode through isSex. hint is the empty-field hint in text mode and the
     * toast text when no sex is picked.
     */
    private String title, hint, content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
    }

    @Override
    protected void initIntent() {
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("data");
        content = getIntent().getStringExtra(CommonString.CONTENT);
    }

    @Override
    protected void initView() {
        et_info = (EditText) findViewById(R.id.et_info);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        setMiddleTitle(title);
        setBackEnable();
        setRight("确定");
        if (isSex()) {
            et_info.setVisibility(View.GONE);
            rg_sex.setVisibility(View.VISIBLE);
        } else {
            et_info.setHint(hint);
            // A null or empty current value leaves the field blank with its hint; otherwise the
            // cursor is placed at the end of the text.
            if (!TextUtils.isEmpty(content)) {
                et_info.setText(content);
                et_info.setSelection(content.length());
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                String info;
                if (isSex()) {
                    if (rb_male.isChecked()) {
                        info = "男";
                    } else if (rb_female.isChecked()) {
                        info = "女";
                    } else {
                        showToast(hint);
                        return;
                    }
                } else {
                    // Text mode returns whatever was typed, an empty string included, without any
                    // check here.
                    info = et_info.getText().toString();
                }
                Intent data = new Intent();
                data.putExtra("info", info);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private boolean isSex() {
        // Only the exact title "性别" switches to the choice mode.
        return "性别".equals(title);
    }
}
