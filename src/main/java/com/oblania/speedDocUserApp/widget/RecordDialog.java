/*
 * A DialogFragment that builds an AlertDialog around the record layout and forwards its two
 * buttons to a single RecordCallback. The volume image is looked up only inside onCreateDialog, so
 * getVolumeView returns null until the dialog has been created. setCallback must be called before
 * a button can be pressed, because both handlers call the callback directly.
 */
package com.oblania.speedDocUserApp.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.oblania.speedDocUserApp.R;

/**
 * 录音时弹出的对话框：显示音量图标，"取消"与"确定"两个按钮交给 RecordCallback 处理，
 * 回调中由调用方 dismiss 传入的 Dialog。
 * 用 show(getFragmentManager(), tag) 显示，tag 可在回调中用 getTag() 取回。
 */
public class RecordDialog extends DialogFragment {

    private RecordCallback callback;
    private ImageView volumeView;

    public interface RecordCallback {
        /** 点击"取消" */
        void onCancel(Dialog dialog);

        /** 点击"确定" */
        void onRecordConfirmed(Dialog dialog);
    }

    /**
     * Public no-argument constructor, which a fragment needs so the system can recreate it.
     */
    public RecordDialog() {
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 显示音量的图标，调用方按音量设置它的背景
     */
    public ImageView getVolumeView() {
        return volumeView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_record, null);
        volumeView = view.findViewById(R.id.dialog_record_image);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DialogInterface here is the created AlertDialog itself, so the cast
                        // hands that dialog to the caller.
                        callback.onCancel((Dialog) dialog);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRecordConfirmed((Dialog) dialog);
                    }
                })
                .create();
    }
}
