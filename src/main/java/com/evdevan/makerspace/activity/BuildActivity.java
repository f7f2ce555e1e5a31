/*
 * Edits four building-facility texts (team, cleaning, public service, network) and returns them to
 * the caller. The fields are prefilled from a String[] "info" extra, read in order 0 to 3. The
 * right-hand title button validates that all four are non-empty. It then returns a new array in
 * the same order under the same key with RESULT_OK and closes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

/**
 * description：建筑设施
 */

public class BuildActivity extends BaseActivity {
    private EditText et_team,et_clean,et_service,et_net;
    private String[]data;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build);
    }

    @Override
    protected void initIntent() {
        // The array's entries 0 to 3 fill the four fields. An array shorter than four would throw
        // at the matching setText below.
        data = (String[]) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("建筑设施");
        setRight("确定");
        et_team = (EditText)findViewById(R.id.et_team);
        et_clean = (EditText)findViewById(R.id.et_clean);
        et_service = (EditText)findViewById(R.id.et_service);
        et_net = (EditText)findViewById(R.id.et_net);

        // With no "info" extra, data is null and all fields start empty.
        if(data != null){
            et_team.setText(data[0]);
            et_clean.setText(data[1]);
            et_service.setText(data[2]);
            et_net.setText(data[3]);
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
                // The checks run top to bottom, and only the first empty field's message shows. In
                // that case no result is set and the screen stays open.
                if(TextUtils.isEmpty(et_team.getText().toString())){
                    showToast("工作团队信息不能为空!");
                }else if(TextUtils.isEmpty(et_clean.getText().toString())){
                    showToast("清洁服务信息不能为空!");
                }else if(TextUtils.isEmpty(et_service.getText().toString())){
                    showToast("公共服务信息不能为空!");
                }else if(TextUtils.isEmpty(et_net.getText().toString())){
                    showToast("网络信息不能为空!");
                }else {
                    // This local array shadows the field. Its order matches the indices used to
                    // prefill, so the caller can pass the result straight back in as "info".
                    String[]data = {
                            et_team.getText().toString(),
                            et_clean.getText().toString(),
                            et_service.getText().toString(),
                            et_net.getText().toString()
                    };

                    Intent intent = new Intent();
                    intent.putExtra("info",data);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }
}
