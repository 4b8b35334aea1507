/*
 * A dialog-style activity that asks whether to cancel the download of the ad named by the "adId"
 * extra. While it is open, it stays registered in DialogRegistry, so other code can close it with
 * event command 1 and a matching ad id. The left button cancels the matching task in AdManager's
 * registry. The right button and Back only close the dialog, and every path removes the activity
 * from the registry.
 */
package com.fc.lk.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fc.lk.sdk.download.AdManager;
import com.fc.lk.sdk.download.AdTask;
import com.fc.lk.sdk.download.AdTaskRegistry;
import com.fc.lk.sdk.download.AdTaskRunnable;
import com.fc.lk.sdk.download.DownloadInfo;
import com.fc.lk.sdk.event.DialogListener;
import com.fc.lk.sdk.event.DialogRegistry;
import com.fc.lk.sdk.utils.ResourceUtils;

/**
 * 下载任务中取消
 */

public class LkCancelDiaActivity extends Activity implements DialogListener {

    /**
     * Taken from the launch intent; onNewIntent replaces it only when the new extra is non-empty.
     */
    String adId;
    private Button leftButton, rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(ResourceUtils.getResourceId(getApplicationContext(), "layout", "lk_downcancel"));


        adId = getIntent().getStringExtra("adId");

        DialogRegistry dialogRegistry = DialogRegistry.getInstance();
        // The contains check keeps one registry entry per dialog instance.
        if (!dialogRegistry.listeners.contains(this)) {
            dialogRegistry.listeners.add(this);
        }

        leftButton = findViewById(ResourceUtils.getResourceId(this, "id", "lk_dialog_left"));
        rightButton = findViewById(ResourceUtils.getResourceId(this, "id", "lk_dialog_right"));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消对应的下载任务
                AdManager manager = AdManager.getInstance();
                // With no id or no registry, nothing is cancelled and the dialog just closes.
                if (!TextUtils.isEmpty(adId) && manager.taskRegistry != null) {
                    AdTaskRegistry taskRegistry = manager.taskRegistry;
                    if (taskRegistry.tasks != null) {
                        AdTask task = taskRegistry.tasks.get(adId);
                        // A download that has already ended has no task left to cancel.
                        if (task == null) {
                            closeDialog();
                            return;
                        }
                        // The cancel flag is set on both the task and its download info.
                        task.canceled = true;
                        if (task.downloadInfo != null) {
                            task.downloadInfo.canceled = true;
                        }
                        // Only a running download is notified as CANCELED, then stored as STOPPED
                        // and saved through downloadDao.
                        if (task.downloadInfo.state == DownloadInfo.STATE_DOWNLOADING) {
                            task.notifyState(DownloadInfo.STATE_CANCELED);
                            task.downloadInfo.state = DownloadInfo.STATE_STOPPED;
                            task.downloadDao.update(task.downloadInfo);
                        }
                        task.setStatus(AdTask.Status.Status_canceled);
                        task.handler.post(new AdTaskRunnable(task));
                    }
                }
                closeDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra keeps the dialog bound to its current ad.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("adId"))) {
            adId = intent.getStringExtra("adId");
        }
    }

    /**
     * Every close path leaves the registry before finishing, so no later event reaches this
     * dialog.
     */
    final void closeDialog() {
        DialogRegistry dialogRegistry = DialogRegistry.getInstance();
        dialogRegistry.listeners.remove(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also leaves the registry when the system destroys the activity without closeDialog.
        DialogRegistry.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Back behaves like the right button and cancels nothing.
     */
    @Override
    public void onBackPressed() {
        closeDialog();
    }

    @Override
    public final void onEvent(int command, Object extra) {
        // 1: 关闭对应广告的下载取消弹窗
        if (command == 1) {
            // The extra is compared by its string form, so a dialog for a different ad stays open.
            if (adId.equals(extra.toString())) {
                closeDialog();
            }
        }
    }

}
