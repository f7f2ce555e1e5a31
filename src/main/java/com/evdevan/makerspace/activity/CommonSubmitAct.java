/*
 * Builds a demand form, fills the contact defaults from the server, and collects text, a voice
 * note and pictures before uploading and submitting everything in one background step. The form
 * rows are built in code: an optional type row and four typed rows, each edited in another
 * activity and routed back through onActivityResult by request code. imageList is shared with the
 * picture grid's adapter and gets the "addImage" placeholder in initView. Tapping that placeholder
 * opens the picker, and the upload skips it. amrfilePath holds the recorded note; it is set when a
 * recording finishes and cleared when the note is removed.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isoft.record.AudioRecordTextView;
import com.lzy.imagepicker.ImagePicker;
import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.net.Param;
import com.evdevan.makerspace.util.ImageChoseUtil;
import com.evdevan.makerspace.util.MediaPlayerUtil;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.vo.CommonListVo;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发布需求: the buyer's demand form, the buyer twin of BCommonSubmitAct (the merchant's quote).
 * The service type is picked among the second-level types ("businessBeanLists", through
 * CommonLocalListActivity), the contact rows are typed in CommonEdittextAct, then come a
 * description, an optional voice note and up to three pictures. Submitting uploads the voice note
 * and the pictures, posts the demand (NEW_C_ORDER_SUBMMIT) and shows it (OrderDetailActivity).
 */
public class CommonSubmitAct extends BaseActivity {

    /**
     * The typed rows, sent as "label||value" under keys that order them after the type row.
     */
    private static final String[] FIELD_NAMES = {"联系人", "联系电话", "服务地址", "服务时间"};
    /**
     * Parallel to FIELD_NAMES; tv_fields and the request codes use the same index.
     */
    private static final String[] FIELD_KEYS = {"B_NAME", "C_TEL", "D_ADDR", "E_TIME"};
    /**
     * Sits below REQUEST_FIELD's range of 200 to 203, so the two kinds of request never clash.
     */
    private static final int REQUEST_TYPE = 100;
    /**
     * Row i is edited with request code REQUEST_FIELD + i.
     */
    private static final int REQUEST_FIELD = 200;

    /**
     * The first-level type: an int from CHomeAdapter, a String from the other callers.
     */
    private String businessId;
    /**
     * Shown in the title bar and in the two hints, and passed on to the detail screen.
     */
    private String title;
    private ArrayList<BusinessBean> businessBeanLists;
    /**
     * Set only when a picked name matches a bean. While a type row exists, submit treats null here
     * as not yet picked.
     */
    private BusinessBean chosenType;

    private LinearLayout ll_fields;
    private TextView tv_type;
    private final TextView[] tv_fields = new TextView[FIELD_NAMES.length];
    private EditText et_describe;
    private AudioRecordTextView tv_record;
    private TextView tv_record_finish;
    private ImageView iv_close_record;
    private MyGridView gv_pic_choose;
    private TextView tv_submit;
    private ImageChoseAdapter mAdapter;
    /**
     * Shared with mAdapter; holds local image paths plus the "addImage" placeholder.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Empty until a recording finishes; submit uploads the note only if a file exists at this
     * path.
     */
    private String amrfilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_submit);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initIntent() {
        // get() with String.valueOf accepts either an int or a String extra; for example 5 becomes
        // "5".
        businessId = String.valueOf(getIntent().getExtras().get("business_id"));
        title = getIntent().getStringExtra("business_title");
        // May be null; initView then adds no type row and tv_type stays null.
        businessBeanLists = (ArrayList<BusinessBean>) getIntent().getSerializableExtra("businessBeanLists");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(title);
        ll_fields = (LinearLayout) findViewById(R.id.ll_fields);
        // Without second-level types (CHomeAdapter's direct entry) the demand is of the first-level
        // type and there is nothing to pick.
        if (businessBeanLists != null && !businessBeanLists.isEmpty()) {
            tv_type = addRow("服务类型", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the names go to the list screen; the choice comes back as a name and is
                    // matched to a bean in onActivityResult.
                    ArrayList<CommonListVo> lists = new ArrayList<>();
                    for (BusinessBean businessBean : businessBeanLists) {
                        CommonListVo commonListVo = new CommonListVo();
                        commonListVo.setDmnr(businessBean.getDmnr());
                        lists.add(commonListVo);
                    }
                    Intent intent = new Intent(CommonSubmitAct.this, CommonLocalListActivity.class);
                    intent.putExtra("TITLE", "服务类型");
                    intent.putParcelableArrayListExtra("lists", lists);
                    startActivityForResult(intent, REQUEST_TYPE);
                }
            });
            tv_type.setHint("请选择");
        }
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            final int index = i;
            // index is a final copy, so each row opens its own editor; request code REQUEST_FIELD
            // + index, for example 202 for 服务地址, brings the result back to that row.
            tv_fields[i] = addRow(FIELD_NAMES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommonSubmitAct.this, CommonEdittextAct.class);
                    intent.putExtra("business_title", FIELD_NAMES[index]);
                    intent.putExtra("item_id", index);
                    intent.putExtra("business_values", tv_fields[index].getText().toString());
                    startActivityForResult(intent, REQUEST_FIELD + index);
                }
            });
            tv_fields[i].setHint("请填写");
        }
        ((TextView) findViewById(R.id.tv_describe_hint)).setText("请您描述清楚" + title + "需求");
        ((TextView) findViewById(R.id.tv_record_hint)).setText("请您通过语音留言方式，说清楚" + title + "需求");
        et_describe = (EditText) findViewById(R.id.et_describe);
        tv_record = (AudioRecordTextView) findViewById(R.id.tv_record);
        tv_record_finish = (TextView) findViewById(R.id.tv_record_finish);
        iv_close_record = (ImageView) findViewById(R.id.iv_close_record);
        gv_pic_choose = (MyGridView) findViewById(R.id.gv_pic_choose);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // The placeholder is added before the adapter is built, so the grid starts with the add
        // tile.
        imageList.add("addImage");
        mAdapter = new ImageChoseAdapter(imageList, this);
        gv_pic_choose.setAdapter(mAdapter);
        // Runs after tv_fields is filled, because its reply writes rows 0 and 1.
        getUserData();
    }

    /**
     * One row of the form: its label, and the value view returned.
     */
    private TextView addRow(String name, View.OnClickListener listener) {
        // Rows are appended in call order, so the type row, added first, sits above the contact
        // rows.
        View row = View.inflate(this, R.layout.item_filter_string, null);
        ((TextView) row.findViewById(R.id.item_name)).setText(name);
        row.setOnClickListener(listener);
        ll_fields.addView(row);
        return (TextView) row.findViewById(R.id.item_values);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_submit.setOnClickListener(this);
        tv_record_finish.setOnClickListener(this);
        iv_close_record.setOnClickListener(this);
        tv_record.setAudioFinishRecorderListener(new AudioRecordTextView.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                // Keeps the path for playback and upload, then swaps the record button for the
                // finished view; the length shows in whole seconds, so 4.7 becomes 4''.
                amrfilePath = filePath;
                tv_record.setVisibility(View.GONE);
                tv_record_finish.setVisibility(View.VISIBLE);
                iv_close_record.setVisibility(View.VISIBLE);
                tv_record_finish.setText("         " + (int) seconds + "''");
            }
        });
        gv_pic_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder opens the picker; taps on chosen pictures do nothing here.
                if (imageList.get(position).equals("addImage")) {
                    ImageChoseUtil.pick(CommonSubmitAct.this, imageList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers with its own result code, so it is checked before the RESULT_OK
        // branch.
        if (requestCode == ImageChoseUtil.REQUEST_IMAGES && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            ImageChoseUtil.onPicked(data, imageList, mAdapter);
        } else if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("data");
            if (requestCode == REQUEST_TYPE) {
                // Matches by name without stopping, so if two types share a name the last one
                // wins.
                for (BusinessBean businessBean : businessBeanLists) {
                    if (businessBean.getDmnr().equals(value)) {
                        chosenType = businessBean;
                    }
                }
                // tv_type is non-null here because only its row starts this request.
                tv_type.setText(value);
            } else if (requestCode >= REQUEST_FIELD && requestCode < REQUEST_FIELD + FIELD_NAMES.length) {
                // For example, request code 201 writes row 1, 联系电话.
                tv_fields[requestCode - REQUEST_FIELD].setText(value);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Checked in screen order; the first row missing is named.
                if (tv_type != null && chosenType == null) {
                    showToast("请选择服务类型");
                    return;
                }
                for (int i = 0; i < FIELD_NAMES.length; i++) {
                    if (TextUtils.isEmpty(tv_fields[i].getText().toString())) {
                        showToast("请填写" + FIELD_NAMES[i]);
                        return;
                    }
                }
                if (TextUtils.isEmpty(et_describe.getText().toString())) {
                    showToast("需求描述不能为空!");
                } else {
                    submitData();
                }
                break;
            case R.id.iv_close_record:
                iv_close_record.setVisibility(View.GONE);
                tv_record.setVisibility(View.VISIBLE);
                tv_record_finish.setVisibility(View.GONE);
                // Restores the record button and forgets the note's path.
                amrfilePath = "";
                break;
            case R.id.tv_record_finish:
                // Plays back the recorded note from its stored path.
                MediaPlayerUtil.startPlay(amrfilePath);
                break;
        }
    }

    /**
     * Fills the contact rows with the user's nickname and phone (URL_BUSINESS_INFO), as the quote
     * form does.
     */
    private void getUserData() {
        // Runs without a load dialog or an error message; on failure the rows just keep what they
        // had.
        Observable.just(ApiConfig.URL_BUSINESS_INFO).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    // Sends the first-level type as "businesstypeid".
                    params.put("businesstypeid", businessId);
                    jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(JSONObject response) {
                try {
                    if (response != null && "1".equals(response.getString("sta"))) {
                        // Overwrites rows 0 and 1 with the nickname and mobile, replacing anything
                        // typed there before the reply came.
                        tv_fields[0].setText(response.getJSONObject("list").getString("nickname"));
                        tv_fields[1].setText(response.getJSONObject("list").getString("mobile"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitData() {
        // Built on the main thread from the views before subscribing; the upload results are added
        // later on the io thread.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        // Sends a picked second-level type's id, or otherwise the first-level id from the caller.
        params.put("business_id", chosenType != null ? chosenType.getId() : businessId);
        if (chosenType != null) {
            params.put("A_TYPE", "服务类型||" + chosenType.getDmnr());
        }
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            // Each value goes as label, "||", then text; for example the phone goes under C_TEL as
            // "联系电话||" followed by the number.
            params.put(FIELD_KEYS[i], FIELD_NAMES[i] + "||" + tv_fields[i].getText().toString());
        }
        params.put("zwms", "需求描述||" + et_describe.getText().toString());
        // A copy, so the upload loop works on the pictures as they were when submit was pressed.
        final ArrayList<String> images = new ArrayList<>(imageList);
        Observable.just(ApiConfig.NEW_C_ORDER_SUBMMIT).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    // A voice note or picture that fails to upload is left out; the demand goes
                    // ahead, as with the quote form.
                    String luyinid = "";
                    try {
                        File amrfile = new File(amrfilePath);
                        if (amrfile.exists()) {
                            String result = OkHttpClientManager.post(ApiConfig.USER_AMRLUYIN, "file", amrfile,
                                    new Param("upload", "file"), new Param("filename", amrfile.getName()),
                                    new Param("mimeType", "audior"));
                            // The upload reply is a JSON array whose first element is the stored
                            // id.
                            luyinid = new JSONArray(result).getString(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent even when there is no note, as "语音||" with an empty id.
                    params.put("luyin", "语音||" + luyinid);
                    StringBuilder imgids = new StringBuilder();
                    for (String image : images) {
                        if (!"addImage".equals(image)) {
                            try {
                                String result = OkHttpClientManager.post(ApiConfig.USER_SAVEIMG, "file", new File(image), (Param[]) null);
                                // Ids are joined by commas in picture order, so two uploads give
                                // "id1,id2"; a failed upload adds nothing.
                                imgids.append(imgids.length() == 0 ? "" : ",").append(new JSONArray(result).getString(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    params.put("uploadurl", imgids.toString());
                    // The demand is posted only after every upload has finished, within this same
                    // background call.
                    jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject response) {
                try {
                    dismissDialog();
                    if (response != null && "1".equals(response.getString("sta"))) {
                        showToast("发布成功");
                        Intent intent = new Intent(CommonSubmitAct.this, OrderDetailActivity.class);
                        // The server's new "orderid" opens the detail screen, and this form then
                        // finishes.
                        intent.putExtra("orderid", response.getString("orderid"));
                        intent.putExtra("title", title);
                        startActivity(intent);
                        finish();
                    } else if (response != null) {
                        showToast(response.getString("err"));
                    } else {
                        showToast("发布失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
