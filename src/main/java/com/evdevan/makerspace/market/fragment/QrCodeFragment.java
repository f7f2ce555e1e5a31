/*
 * Shows a scan entry and a cart entry under a title bar and sends each tap to another screen.
 * initView binds the two views and sets the header texts. initLisener then attaches clicks to
 * onClick and to the header's right button, so it relies on initView having run first. The target
 * activities come from scanScreen, cartScreen and ordersScreen, so a subclass can swap screens
 * without touching the click logic. Scanning checks the camera permission first and asks for it
 * when it is missing.
 */
package com.evdevan.makerspace.market.fragment;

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
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.university.universityofmicro.R;

public class QrCodeFragment extends BaseFragment {
    private LinearLayout good_scan;
    private TextView tv_good_cart;

    /**
     * Stores param1 in the arguments bundle under the key "agrs1"; the code shown never reads that
     * key back.
     */
    public static QrCodeFragment newInstance(String param1) {
        QrCodeFragment fragment = new QrCodeFragment();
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
        // Both fields are assigned in initView, so this method must run after it or these calls
        // meet null.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // The class is resolved through ordersScreen() at click time, so an override in a
                // subclass is honoured here.
                Intent intent =new Intent(getActivity(),ordersScreen());
               startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.good_scan:
                // The scanner is opened with the same "code" = "cart" extra in both branches
                // below, either right away or later from the permission callback.
                final String[] pers = new String[]{Manifest.permission.CAMERA};
                // If the camera is already granted, the scanner opens at once. Otherwise it opens
                // only from permissionGranted, and a denial shows a toast and opens nothing.
                if(PermissionsUtil.hasPermission(getActivity(), pers)){
                    Intent intent = new Intent(getActivity(), scanScreen());
                    intent.putExtra("code","cart");
                    startActivity(intent);
                }else{
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(getActivity(), scanScreen());
                            intent.putExtra("code","cart");
                            startActivity(intent);
                        }
                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            showToast("没有相机的权限");
                        }
                    },pers,false,null);
                }
                break;
            case R.id.tv_good_cart:
                // The cart target comes from cartScreen(), so subclasses can redirect this entry
                // as well.
                Intent intent = new Intent(getActivity(),cartScreen());
                startActivity(intent);
                break;
            default:break;
        }
    }

    /** The scanner good_scan opens with "code" = "cart"; the DaPeng market's page overrides it. */
    protected Class<?> scanScreen() {
        return QrCodeActivity.class;
    }

    /** The free cart tv_good_cart opens. */
    protected Class<?> cartScreen() {
        return FreeCartActivity.class;
    }

    /** The free-cart orders the header's right button opens. */
    protected Class<?> ordersScreen() {
        return FreeCartOrdersActivity.class;
    }

}
