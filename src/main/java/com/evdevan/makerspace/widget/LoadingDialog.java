/*
 * Creates a loading dialog from the dialog_loading layout, using its dialog_view LinearLayout as
 * the content, sized to MATCH_PARENT both ways.
 */
package com.evdevan.makerspace.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevan.university.universityofmicro.R;

public class LoadingDialog {
    public static Dialog createDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_loading, null);

        LinearLayout parent = layout.findViewById(R.id.dialog_view);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Only outside touches are blocked. setCancelable keeps its default, so the back key can
        // still cancel the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(parent, new LinearLayout.LayoutParams(-1, -1));
        return loadingDialog;
    }
}
