/*
 * Builds a dialog that shows one group-buy coupon. The JSON string is parsed with Gson into
 * GroupCouponVo, its group-buying and user parts fill five labelled text views, and one
 * caller-supplied listener is attached to both buttons.
 */
package com.evdevan.makerspace.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.vo.GroupCouponVo;
import com.evdevan.university.universityofmicro.R;

/**
 * Each call binds these static fields while building a dialog and clears them before returning,
 * so they hold no views afterwards.
 */
public class CheckCouponInfoDialog {
    private static TextView mTv_groupName_couponDialog;
    private static TextView mTv_userName_couponDialog;
    private static TextView mTv_tell_couponDialog;
    private static TextView mTv_groupPrice_couponDialog;
    private static TextView mTv_marketPrice_couponDialog;
    private static TextView mTv_cancel_couponDialog;
    private static TextView mTv_sure_couponDialog;

    /**
     * The same listener handles both cancel and confirm, so it must tell them apart by the clicked
     * view, for example by its id.
     */
    public static Dialog creatDialog(Context context, String coupon, View.OnClickListener mOnClickListener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_check_coupon, null);
        mTv_groupName_couponDialog = layout.findViewById(R.id.tv_groupName_couponDialog);
        mTv_userName_couponDialog = layout.findViewById(R.id.tv_userName_couponDialog);
        mTv_tell_couponDialog = layout.findViewById(R.id.tv_tell_couponDialog);
        mTv_groupPrice_couponDialog = layout.findViewById(R.id.tv_groupPrice_couponDialog);
        mTv_marketPrice_couponDialog = layout.findViewById(R.id.tv_marketPrice_couponDialog);
        mTv_cancel_couponDialog = layout.findViewById(R.id.tv_cancel_couponDialog);
        mTv_sure_couponDialog = layout.findViewById(R.id.tv_sure_couponDialog);

        // coupon must be a JSON object string. For null or empty input Gson returns null, and the
        // getter call on the next line then throws a NullPointerException.
        GroupCouponVo groupCouponVo = new Gson().fromJson(coupon, GroupCouponVo.class);
        GroupCouponVo.GroupbuyingBean groupbuying = groupCouponVo.getGroupbuying();
        GroupCouponVo.UsercBean usercBean = groupCouponVo.getUserc();


        mTv_groupName_couponDialog.setText("团购名称："+groupbuying.getGroupname());
        mTv_userName_couponDialog.setText("姓名："+usercBean.getNickname());
        mTv_tell_couponDialog.setText("电话："+usercBean.getMobile());
        mTv_groupPrice_couponDialog.setText("团购价："+groupbuying.getGroupprice());
        mTv_marketPrice_couponDialog.setText("市场价"+groupbuying.getRetailprice());
        mTv_cancel_couponDialog.setOnClickListener(mOnClickListener);
        mTv_sure_couponDialog.setOnClickListener(mOnClickListener);

        Dialog loadingDialog = new Dialog(context, R.style.DialogTheme);
        // Neither the back key nor an outside touch can close this dialog, so it stays open until
        // code dismisses it, for example from mOnClickListener.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // -1 is MATCH_PARENT, so the content fills the dialog window in both directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(-1, -1));
        // Clearing the static fields drops their references to this dialog's views once setup is
        // done; the views stay reachable through the returned dialog.
        mTv_groupName_couponDialog = mTv_userName_couponDialog = mTv_tell_couponDialog = null;
        mTv_groupPrice_couponDialog = mTv_marketPrice_couponDialog = null;
        mTv_cancel_couponDialog = mTv_sure_couponDialog = null;
        return loadingDialog;
    }
}
