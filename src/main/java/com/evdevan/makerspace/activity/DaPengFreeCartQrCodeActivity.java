/*
 * Entry screen of a free-shopping flow with three actions. Tapping the scan area opens
 * DaPengQrCodeActivity with the extra "code" set to "cart". If the camera permission is missing,
 * it is requested first. The cart text opens DaPengFreeCartActivity, and the right title action
 * opens DaPengFreeCartOrdersActivity. The public static activity field and the public
 * createQrDialog method together let other code reach the current instance and show a QR bitmap in
 * a dialog on it.
 */
package com.evdevan.makerspace.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class DaPengFreeCartQrCodeActivity extends BaseActivity {
    private LinearLayout good_scan;
    private TextView tv_good_cart;
    /**
     * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy
     * when it still refers to this instance.
     */
    public static DaPengFreeCartQrCodeActivity activity;
    private AlertDialog tipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_dapeng_freecart_qrcode);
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
        setMiddleTitle("自由购");
        good_scan = findViewById(R.id.good_scan);
        tv_good_cart = findViewById(R.id.tv_good_cart);
        // The close icon is shown explicitly here and simply finishes this screen.
        ImageView iv_close = findViewById(R.id.iv_close);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRight("自由购订单");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Both views share this activity as their listener, so onClick tells them apart by view
        // id.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(DaPengFreeCartQrCodeActivity.this, DaPengFreeCartOrdersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_scan:
                // Only the camera permission is checked and requested here.
                String[] pers = {Manifest.permission.CAMERA};
                if (PermissionsUtil.hasPermission(this, pers)) { // 检测是否已经授予了指定的权限，有则返回true，没有则返回false
                    Intent intent=new Intent(this,DaPengQrCodeActivity.class);
                    // The scanner gets the extra "code" = "cart" in both branches, so it starts
                    // the same way whether or not the permission had to be requested first.
                    intent.putExtra("code","cart");
                    startActivity(intent);
                } else {
                    // When the user grants the request, this builds the same scanner intent as the
                    // branch above. When the user denies it, only a toast is shown and no screen
                    // opens.
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            //此处为申请权限成功的回调
                            Intent intent=new Intent(DaPengFreeCartQrCodeActivity.this,DaPengQrCodeActivity.class);
                            intent.putExtra("code","cart");
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            showToast("没有相机的权限");
                        }
                    }, pers, false, null);
                }
                break;
            case R.id.tv_good_cart:
                Intent intent=new Intent(this,DaPengFreeCartActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each call builds a new dialog and stores it in tipDialog. The close icon dismisses whatever
     * dialog tipDialog refers to when it is clicked.
     */
    public void createQrDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qrcode, null);
        ImageView iv_qrcode = view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setImageBitmap(bitmap);
        ImageView mDelete = view.findViewById(R.id.iv_delete_tip);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        builder.setView(view);
        tipDialog = builder.create();
        // Touches outside the dialog do not close it. Cancelable is left at its default, so the
        // back key can still cancel it.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }


}
