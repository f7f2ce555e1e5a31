/*
 * Edits three surrounding-transport texts (public transport, parking, bike storage), prefilled
 * from a string array passed in. Once all three are non-empty, it returns them to the caller as a
 * result array.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class TrafficActivity extends BaseActivity{

    private EditText et_traffic;
    private EditText et_park;
    private EditText et_bike;
    private String[] data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
    }

    @Override
    protected void initIntent() {
        // Expects an array whose first three elements are traffic, parking and bike text, in that
        // order. A null array leaves the fields empty.
        data = (String[]) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("周围交通");
        setRight("确定");
        et_traffic = (EditText) findViewById(R.id.et_traffic);
        et_park = (EditText) findViewById(R.id.et_park);
        et_bike = (EditText) findViewById(R.id.et_bike);
        if(data!=null){
            et_traffic.setText(data[0]);
            et_park.setText(data[1]);
            et_bike.setText(data[2]);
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
                // The fields are checked in order, and the first empty one shows its own toast and
                // stops the save.
                if(TextUtils.isEmpty(et_traffic.getText().toString())){
                    showToast("公共交通信息不能为空!");
                    return;
                }

                if(TextUtils.isEmpty(et_park.getText().toString())){
                    showToast("停车场信息不能为空!");
                    return;
                }

                if(TextUtils.isEmpty(et_bike.getText().toString())){
                    showToast("自行车存放信息不能为空!");
                    return;
                }
                // The result has five slots under the same "info" key used for input, and the last
                // two are left null.
                String[] DATA = {et_traffic.getText().toString(),et_park.getText().toString(),et_bike.getText().toString(),null,null};

                Intent new_data = new Intent();
                new_data.putExtra("info",DATA);
                setResult(RESULT_OK,new_data);
                finish();
            }
        });

    }

}
