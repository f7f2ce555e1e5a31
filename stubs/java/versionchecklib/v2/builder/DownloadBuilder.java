package versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import versionchecklib.v2.callback.ForceUpdateListener;

/**
 * Stand-in for the version checker library (not served by the Maven repository). Plain
 * stand-in for the download: excuteMission shows the update dialog, and its download button only
 * opens the download URL with ACTION_VIEW (the browser or store downloads the package). No file
 * is fetched or installed here, so the showDownloadingDialog and forceRedownload settings are kept
 * but have nothing to act on.
 */
public class DownloadBuilder {

    private final UIData uiData;
    private boolean showDownloadingDialog;
    private boolean forceRedownload;
    private ForceUpdateListener forceUpdateListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    /**
     * Marks the update as forced: the dialog can't be dismissed by back or outside taps, and
     * 取消 calls the listener.
     */
    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public void excuteMission(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.getTitle())
                .setMessage(uiData.getContent())
                .setCancelable(forceUpdateListener == null)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uiData.getDownloadUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdateListener != null) {
                            forceUpdateListener.onShouldForceUpdate();
                        }
                    }
                })
                .show();
    }
}
