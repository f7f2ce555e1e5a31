/*
 * Lets the user submit a quote for a business type together with an optional voice note and
 * pictures. initView reads "TITLE", "ID" and "orderid" from the intent, seeds the picture grid
 * with the "addImage" entry and calls getUserData, which fills the phone and contact fields from
 * the server. The recorder listener and the close icon keep amrfilePath up to date, and the picker
 * and contact editor report back through onActivityResult. Tapping submit checks the description
 * and calls offerData. That method uploads the recording and pictures on an io thread, posts the
 * quote, and then either closes the screen or opens payment, depending on the reply's "state".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.isoft.record.AudioRecordTextView;
import com.lzy.imagepicker.ImagePicker;
import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.net.Param;
import com.evdevan.makerspace.util.ImageChoseUtil;
import com.evdevan.makerspace.util.MediaPlayerUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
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

public class BCommonSubmitAct extends BaseActivity {

    private RelativeLayout rl_content_CSubmit;
    private EditText et_describe;
    private MyGridView mGv_picChose_loan;
    private AudioRecordTextView tv_begain_record_loan;
    private TextView tv_begain_record_loan1;
    private TextView mTv_next_commonList, tv_describe_hint;
    private ImageView img_luyindct;
    private ImageChoseAdapter mAdapter;
    /**
     * Path of the last finished recording; the recorder listener sets it and the close icon resets
     * it to "". offerData uploads it only when a file exists at this path.
     */
    private String amrfilePath = "";
    /**
     * Holds the most recently created instance until it is destroyed; every onCreate overwrites it.
     */
    public static BCommonSubmitAct activity;
    private TextView tv_tel_CSubmit;
    private TextView tv_content_CSubmit;
    private String type;// 业务类型id
    private String title;
    /**
     * Stays null when the intent has no "orderid"; it is sent as "orderID" on submit.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_boffer);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        title=getIntent().getStringExtra("TITLE");
        mTv_next_commonList = (TextView) findViewById(R.id.tv_submit);
        rl_content_CSubmit = (RelativeLayout) findViewById(R.id.rl_content_CSubmit);
        TextView tv_record_hint=(TextView) findViewById(R.id.tv_record_hint);
        tv_describe_hint= (TextView)findViewById(R.id.tv_describe_hint);
        // The title from the intent is put into both hint texts, so a missing "TITLE" extra shows
        // up inside the hints.
        tv_describe_hint.setText("请您描述清楚"+title+"报价方案");
        tv_record_hint.setText("请您通过语音留言方式，说清楚"+title+"报价方案");
        tv_tel_CSubmit = (TextView) findViewById(R.id.tv_tel_CSubmit);
        tv_content_CSubmit = (TextView) findViewById(R.id.tv_content_CSubmit);
        setMiddleTitle("报价方案");
        et_describe = (EditText) findViewById(R.id.et_describe);
        tv_begain_record_loan = (AudioRecordTextView) findViewById(R.id.tv_record);
        tv_begain_record_loan1 = (TextView) findViewById(R.id.tv_record_finish);
        img_luyindct = (ImageView) findViewById(R.id.iv_close_record);

        mGv_picChose_loan = (MyGridView) findViewById(R.id.gv_pic_choose);
        // This entry is the "add picture" cell: tapping it opens the picker, and offerData skips
        // any path that contains "addImage".
        imageList.add("addImage");
        mAdapter = new ImageChoseAdapter(imageList, this);
        mGv_picChose_loan.setAdapter(mAdapter);
        // type stays null without "ID" (OrderDetailActivity's order type). It is sent as
        // "businesstypeid" here and as "businessID" on submit.
        if (getIntent().hasExtra("ID")) {
            type = getIntent().getStringExtra("ID");
        }
        if(getIntent().hasExtra("orderid")){
            orderId=getIntent().getStringExtra("orderid");
        }
        // The request runs on an io thread and only writes the phone and contact views afterwards
        // on the main thread, so those views keep their layout text until it answers.
        getUserData();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        rl_content_CSubmit.setOnClickListener(this);
        mTv_next_commonList.setOnClickListener(this);
        tv_begain_record_loan.setAudioFinishRecorderListener(new AudioRecordTextView.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                amrfilePath = filePath;
                tv_begain_record_loan.setVisibility(View.GONE);
                tv_begain_record_loan1.setVisibility(View.VISIBLE);
                img_luyindct.setVisibility(View.VISIBLE);
                // The cast drops the fraction, so 3.7 seconds shows as "3''"; the spaces only pad
                // the label.
                tv_begain_record_loan1.setText("         " + (int) seconds + "''");
            }
        });
        tv_begain_record_loan1.setOnClickListener(this);
        img_luyindct.setOnClickListener(this);
        mGv_picChose_loan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell reacts; tapping a picture that is already picked does nothing
                // here.
                if (imageList.get(position).equals("addImage")) {
                    ImageChoseUtil.pick(BCommonSubmitAct.this, imageList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results go to ImageChoseUtil.onPicked, which is given both the list and the
        // adapter so it can update the grid.
        if (requestCode == ImageChoseUtil.REQUEST_IMAGES && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            ImageChoseUtil.onPicked(data, imageList, mAdapter);
        }
        // Request code 100 is the contact-name editor started from rl_content_CSubmit. A null
        // "info" leaves the current contact text as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String info = data.getStringExtra("info");
                    if (info != null) {
                        tv_content_CSubmit.setText(info);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Only the description is required; the voice note and pictures are optional.
                if (TextUtils.isEmpty(et_describe.getText().toString())) {
                    showToast("报价信息不能为空!");
                } else {
                    offerData();
                }
                break;
            case R.id.iv_close_record:
                img_luyindct.setVisibility(View.GONE);
                tv_begain_record_loan.setVisibility(View.VISIBLE);
                tv_begain_record_loan1.setVisibility(View.GONE);
                // Resetting the path means the next submit finds no file, so no recording is
                // uploaded.
                amrfilePath = "";
                break;
            case R.id.rl_content_CSubmit:
                Intent intent = new Intent(this, CommonFillActivity.class);
                intent.putExtra("TITLE", "联系人");
                intent.putExtra("hint", "请输入联系人");
                intent.putExtra(CommonString.CONTENT, tv_content_CSubmit.getText().toString());
                // The current contact text goes along as CommonString.CONTENT, and the edited
                // value comes back under request code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_record_finish:
                // Plays back the recording at amrfilePath.
                MediaPlayerUtil.startPlay(amrfilePath);
                break;
        }
    }

    // 图片选择
    private ArrayList<String> imageList = new ArrayList<>();

    private void getUserData() {
        // The post and JSON parse run on the io scheduler. Any exception inside map yields null
        // instead of an error, so onError does not see failed requests; onNext checks for null
        // instead.
        Observable.just(ApiConfig.URL_BUSINESS_INFO).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    params.put("businesstypeid", type);
                    String reslut = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(reslut);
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
                    // Only a "sta" of "1" fills the fields; any other reply, or none, changes
                    // nothing and shows no message.
                    if (response != null && "1".equals(response.getString("sta"))) {
                        tv_tel_CSubmit.setText(response.getJSONObject("list").getString("mobile"));
                        tv_content_CSubmit.setText(response.getJSONObject("list").getString("nickname"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each form value carries a label and "||" before the text, so a contact of "Li" is sent as
     * "联系人||Li". The remaining parameters are added on the io thread before the final post.
     */
    private void  offerData(){
        final HashMap<String, String> params = new HashMap<>();
        params.put("A_TEL", "联系电话||"+tv_tel_CSubmit.getText().toString());
        params.put("B_CONTENT", "联系人||"+tv_content_CSubmit.getText().toString());
        params.put("zwms","报价方案||" +et_describe.getText().toString());
        params.put("tok", preferenceConfig.getToken());
        params.put("uid", preferenceConfig.getUid());
        // doOnSubscribe shows the loading dialog as soon as subscription happens, before the work
        // moves to the io thread. Every subscriber callback closes it again.
        Observable.just("http://api.example/index.php?g=user&m=public&a=app_upload_sound").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    // luyinid stays "" when there is no recording file or its upload fails, so
                    // "luyin" is still sent as "语音||". The inner try keeps a failed voice upload
                    // from stopping the quote.
                    String luyinid="";
                    try {
                        File amrfile = new File(amrfilePath);
                        if (amrfile.exists()) {
                            Param p1 = new Param("upload", "file");
                            Param p2 = new Param("filename", amrfile.getName());
                            Param p3 = new Param("mimeType", "audior");
                            String result=OkHttpClientManager.post(s, "file", amrfile, new Param[]{p1, p2, p3});
                            JSONArray jsonArray=new JSONArray(result);
                             // The server answers with a JSON array, and its first element is
                             // taken as the id of the uploaded sound.
                             luyinid=jsonArray.getString(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // params is the final map built on the main thread. From here on only this
                    // io-thread work adds to it, before the single quote post.
                    params.put("luyin","语音||" +luyinid);
                    ArrayList<String> imgList = mAdapter.getImageList();
                    String imgids="";
                    // Paths containing CommonString.JYBSOFT are added as they are; others are
                    // uploaded first. Each id is followed by a comma, so two pictures give
                    // "a,b,". A picture that fails to upload is left out; the others still go.
                    for (int i = 0; i < imgList.size(); i++) {
                        if (!imgList.get(i).contains("addImage")) {
                            if (imgList.get(i).contains(CommonString.JYBSOFT)) {
                                imgids+= imgList.get(i) + ",";
                            } else {
                                try {
                                    String result= OkHttpClientManager.post("http://api.example/index.php?g=user&m=public&a=app_upload", "file", new File(imgList.get(i)), (Param[]) null);
                                    JSONArray jsonArray=new JSONArray(result);
                                    imgids+=jsonArray.getString(0)+",";
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // With no picked pictures this is "", and the quote is still posted.
                    params.put("uploadurl", imgids);
                    params.put("businessID", type);
                    params.put("orderID",orderId);
                    // Every submit from this screen sends "state" as "2".
                    params.put("state","2");
                    String resultmy = OkHttpClientManager.post(ApiConfig.URL_B_OFFER_SUBMIT, params);
                    // A failure in the quote post or its parse leaves jsonObject null, and onNext
                    // reports that as "报价失败".
                    jsonObject = new JSONObject(resultmy);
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
                    // Only a "sta" of "1" moves on. Otherwise the dialog closes and the screen
                    // stays as it is; no reply also shows a failure toast.
                    if (response != null && "1".equals(response.getString("sta"))) {
                        // The reply's "state" picks the next step: 2 closes this screen, and 1
                        // opens payment. Any other number shows only the success toast and leaves
                        // the screen open.
                        int state=Integer.parseInt(response.optString("state"));
                        T.showShort(BCommonSubmitAct.this,"报价成功");
                        if(state==2){//无需支付
                                finish();
                        }else if(state==1){//需支付
                            String money=response.getString("money");
                            Intent intent=new Intent(BCommonSubmitAct.this, WXPayEntryActivity.class);
                            intent.putExtra(CommonString.TYPE,"order");
                            // The payment order id is CommonString.QD() followed by the returned
                            // "offerid", and the amount goes as a float under "data". This screen
                            // stays open under the payment screen.
                            intent.putExtra("orderid",CommonString.QD()+response.getString("offerid"));
                            intent.putExtra("data",Float.parseFloat(money));
                            startActivity(intent);
                        }

                    } else if (response == null) {
                        showToast("报价失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
