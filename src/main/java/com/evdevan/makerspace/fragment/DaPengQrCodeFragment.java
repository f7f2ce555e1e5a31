package com.evdevan.makerspace.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.university.universityofmicro.R;

/**
 * 大鹏市集的“二维码/条码”页：扫商品条码加入自由购购物车、打开自由购购物车、右上角打开自由购订单
 * （与学校超市的 QrCodeFragment 相同，换成大鹏的扫码、购物车和订单页）
 */
public class DaPengQrCodeFragment extends BaseFragment {
    private LinearLayout good_scan;
    private TextView tv_good_cart;

    /**
     * The argument is stored under the key "agrs1", as in QrCodeFragment.
     */
    public static DaPengQrCodeFragment newInstance(String param1) {
        DaPengQrCodeFragment fragment = new DaPengQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_qrcode, null);
    }

    @Override
    protected void initView(View view) {
        setMiddleTitle("二维码/条码");
        good_scan = (LinearLayout) view.findViewById(R.id.good_scan);
        tv_good_cart = (TextView) view.findViewById(R.id.tv_good_cart);
        setRight("自由购订单");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(getActivity(), DaPengFreeCartOrdersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_scan:
                // The scanner needs the camera; it opens at once when CAMERA is held, otherwise
                // from the grant callback, both with "code" = "cart".
                final String[] pers = new String[]{Manifest.permission.CAMERA};
                if (PermissionsUtil.hasPermission(getActivity(), pers)) {
                    Intent intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                    intent.putExtra("code", "cart");
                    startActivity(intent);
                } else {
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                            intent.putExtra("code", "cart");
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
                Intent intent = new Intent(getActivity(), DaPengFreeCartActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
