/*
 * Modal dialog that shows the download of one app: its name, a size line and a percentage bar. The
 * constructor builds the view and creates a DownloadTracker.DownloadListener2, which callers fetch
 * with getDownloadListener and attach to a download. The listener's callbacks update the size text
 * and the bar, and an unexpected status closes the dialog. The cancel button, the back key and a
 * failed status all run the optional CancelListener before cancel().
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;

import java.text.DecimalFormat;

public class DownloadProgressDialog extends AlertDialog {

    /**
     * Set through setCancelListener and may stay null; cancelling then only closes the dialog.
     */
    public interface CancelListener {
        public void onCancel();
    }

    private Context context;
    private CancelListener cancelListener;

    private LinearLayout contentLayout;
    private Button cancelButton;
    private LayoutInflater inflater;
    private TextView appNameView; // 应用名
    private ProgressBar progressBar; // 进度条
    private TextView sizeView; // 下载范围，如1M/100M，单位可能非M，根据实际而定
    private Button closeButton;
    private DownloadTracker.DownloadListener2 downloadListener;

    private String appName; // 应用名

    public DownloadProgressDialog(String appName, final Context context) {

        super(context);

        this.context = context;
        this.appName = appName;
        // layout
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (LinearLayout) inflater.inflate(
                ResourceIds.LayoutIds.download_progress_dialog, null);

        // viewIds
        progressBar = (ProgressBar) contentLayout
                .findViewById(ResourceIds.ViewIds.download_progress_bar);
        // A maximum of 100 matches the percentage that onProgress computes.
        progressBar.setMax(100);
        appNameView = (TextView) contentLayout
                .findViewById(ResourceIds.ViewIds.download_app_name);
        sizeView = (TextView) contentLayout
                .findViewById(ResourceIds.ViewIds.download_size);
        // Shows placeholders until the first progress report arrives.
        updateSizeText();
        // The listener is created during construction, so getDownloadListener never returns null
        // on a built dialog.
        createDownloadListener();

        cancelButton = (Button) contentLayout
                .findViewById(ResourceIds.ViewIds.download_cancel);
        // This is the shared cancel path: notify the listener, then cancel the dialog;
        // onStatusChanged reuses it through performClick.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                DownloadProgressDialog.this.cancel();
            }

        };
        cancelButton.setOnClickListener(onClickListener);
        updateTitle();

        setView(contentLayout);
    }

    /**
     * Fills both slots of the KB/KB format string with "--".
     */
    private void updateSizeText(){
    	String sizeText = String.format(
                context.getResources().getString(
                		ResourceIds.StringIds.download_size_kb_kb), "--", "--");
        sizeView.setText(sizeText);
    }
    
    private void updateTitle() {
        // Guards against a missing name view; the downloading text is a format string that takes
        // the app name.
        if (appNameView == null) {
            return;
        }
        String loadingText = context.getResources().getString(ResourceIds.StringIds.downloading_app);
        appNameView.setText(String.format(loadingText, appName));

    }

    private void createDownloadListener() {
        downloadListener = new DownloadTracker.DownloadListener2() {

            @Override
            public void onStatusChanged(int appId, int retCode) {
                // Accepted codes are 200 to 299, 301 and 302. Example: 206 or 302 are ignored,
                // while 404 or 500 show a failure toast and press the cancel button.
                if ((retCode < 200 || retCode > 299) && retCode != 301 && retCode != 302) {
                    ToastHelper.showToast(context,
                            ResourceIds.StringIds.download_failed);
                    if(cancelButton != null){
                    	cancelButton.performClick();
                    }
                }
            }

            @Override
            public void onProgress(int appId, long completed, long total) {
                // A zero total is skipped entirely, which also keeps the division at the end from
                // dividing by zero.
                if (0 == total) {
                	return;
                }
                String sizeText = null;
                DecimalFormat df = new DecimalFormat("##.##");
                // Units switch at 1024*1024 bytes. Example: completed 512000 and total 3145728
                // give the KB/MB string with 500 and 3. If completed reaches that size while total
                // is below it, no branch matches, the text stays as it was and only the bar moves.
                if (completed < 1024 * 1024 && total < 1024 * 1024) {
                    // 全部单位都是KB
                    sizeText = String
                            .format(context.getResources().getString(
                                    ResourceIds.StringIds.download_size_kb_kb), df
                                    .format((double) completed / 1024),
                                    df.format((double) total / 1024));
                } else if (completed < 1024 * 1024
                        && total >= 1024 * 1024) {
                    // completed KB单位 total MB单位
                    sizeText = String
                            .format(context.getResources().getString(
                                    ResourceIds.StringIds.download_size_kb_mb), df
                                    .format((double) completed / 1024),
                                    df.format((double) total / 1024 / 1024));

                } else if (completed >= 1024 * 1024
                        && total >= 1024 * 1024) {
                    // 全部单位是MB
                    sizeText = String
                            .format(context.getResources().getString(
                                    ResourceIds.StringIds.download_size_mb_mb), df
                                    .format((double) completed / 1024 / 1024),
                                    df.format((double) total / 1024 / 1024));

                }

                if (null != sizeText) {
                    sizeView.setText(sizeText);
                }
                // Multiplying before dividing keeps integer precision: 1572864 of 3145728 gives
                // 157286400 / 3145728 = 50.
                progressBar.setProgress((int) (completed * 100 / total));
            }

            @Override
            public void onComplete(int appId, int retCode) {

                // An appId of -1 skips the follow-up app info request, and the request's result is
                // ignored.
                if (appId != -1) {
                    AccountManager.getInstance().getAppInfo(appId,
                            context, new NdCallbackListener() {

                                public void callback(int responseCode, Object result) {
                                }
                            });
                }
            }

        };
    }

    public DownloadTracker.DownloadListener2 getDownloadListener() {
        return downloadListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Back runs the same steps as the cancel button and returns false; other keys go to
     * AlertDialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                cancel();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
