/*
 * Single-line input screen configured by the launching intent. The title (under the upper-case key
 * "TITLE"), hint, preset content, input type and position are read in initIntent and must be set
 * before initView applies them. The confirm action on the right returns the text under "info" with
 * RESULT_OK and closes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class CommonFillActivity extends BaseActivity {
    private EditText et_input;
    private int inputtype, position;
    private String title, hint, content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fill);
    }

    @Override
    protected void initView() {
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setHint(hint);
        // -1 means no "inputtype" extra was sent, so the layout's input type is kept; any other
        // value is passed straight to setInputType.
        if (inputtype != -1) {
            et_input.setInputType(inputtype);
        }
        if (!TextUtils.isEmpty(content)) {
            et_input.setText(content);
        }
        setMiddleTitle(title);
        setBackEnable();
        setRight("确定");
    }

    @Override
    protected void initIntent() {
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("hint");
        content = getIntent().getStringExtra("content");
        inputtype = getIntent().getIntExtra("inputtype", -1);
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent data = new Intent();
                data.putExtra("info", et_input.getText().toString());
                // Position is not used by this screen; it is echoed back only when the caller sent
                // a value other than -1.
                if (position != -1) {
                    data.putExtra("position", position);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
