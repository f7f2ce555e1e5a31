/*
 * Acts as the entry screen for free shopping. It offers a scan button, a cart link and a title-bar
 * link to the free-shopping orders. The scan button opens QrCodeActivity with code "cart", but
 * only once the camera permission is held or has just been granted. The last created instance is
 * kept in a static field. createQrDialog can show a bitmap in a modal dialog that only its delete
 * icon closes.
 */
package com.evdevan.makerspace.market.activity;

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
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.fragment.FreeCartOrdersActivity;
import com.evdevan.university.universityofmicro.R;

public class FreeCartQrCodeActivity extends BaseActivity {

    private LinearLayout good_scan;
    private TextView tv_good_cart;
    /**
     * Set in onCreate to the instance being created, so other code can reach this screen, for
     * example to call createQrDialog on it; onDestroy clears it again for that instance.
     */
    public static FreeCartQrCodeActivity activity;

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
        good_scan = (LinearLayout) findViewById(R.id.good_scan);
        tv_good_cart = (TextView) findViewById(R.id.tv_good_cart);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Adds a right-side title-bar action labelled with the orders text; its click handler is
        // registered in initLisener.
        setRight("自由购订单");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // The activity itself is the click listener for both views, and onClick tells them apart
        // by view id.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(FreeCartQrCodeActivity.this, FreeCartOrdersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_scan:
                // Only CAMERA is asked for, because the scanner screen needs the camera.
                String[] pers = new String[]{Manifest.permission.CAMERA};
                // If the permission is already granted, the scanner opens at once; otherwise it
                // opens from the grant callback with the same extras.
                if (PermissionsUtil.hasPermission(this, pers)) {
                    Intent intent = new Intent(FreeCartQrCodeActivity.this, QrCodeActivity.class);
                    // The "cart" code extra is passed to QrCodeActivity.
                    intent.putExtra("code", "cart");
                    startActivity(intent);
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(FreeCartQrCodeActivity.this, QrCodeActivity.class);
                            intent.putExtra("code", "cart");
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            // A denial only shows a toast about the missing camera permission, and
                            // the user stays on this screen.
                            showToast("没有相机的权限");
                        }
                    }, pers, false, null);
                }
                break;
            case R.id.tv_good_cart:
                Intent intent = new Intent(FreeCartQrCodeActivity.this, FreeCartActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Holds the most recently created QR dialog, so the delete icon's listener can dismiss it.
     */
    private AlertDialog tipDialog;

    /**
     * Inflates dialog_qrcode, puts the given bitmap in its image view and shows it at once. Each
     * call builds a new dialog and overwrites tipDialog.
     */
    public void createQrDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FreeCartQrCodeActivity.this, R.style.DialogTheme);
        View view = LayoutInflater.from(FreeCartQrCodeActivity.this).inflate(R.layout.dialog_qrcode, null);
        ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setImageBitmap(bitmap);
        ImageView mDelete = (ImageView) view.findViewById(R.id.iv_delete_tip);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        builder.setView(view);
        tipDialog = builder.create();
        // Touches outside the dialog do not close it, so the delete icon is the way to dismiss it.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

}
