/*
 * Offers a choice between two training videos: each of two buttons plays its video if
 * DownloadManager already has it, or otherwise shows a shared wait dialog and starts the download.
 * Callers configure it through the chained setters before show(), and onInit binds each button to
 * a fixed position in the list.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.utils.DialogUtils;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.DialogVideoTrainBinding;

import java.util.List;

/**
 * 训练视频dialog
 */
public class TrainVideoDialog extends BaseDialog<DialogVideoTrainBinding> {
    private boolean enableMove = true;
    String name;
    List<VideoBean> listData;
    List<VideoLocalFragment.LocalAlbum> albumBeans;
    int type;

    public TrainVideoDialog(Context context) {
        super(context);
    }

    public TrainVideoDialog setTypeAndName(int type, String name) {
        this.type = type;
        this.name = name;
        return this;
    }

    /**
     * The list must hold at least two videos before a button is clicked: tv1 reads index 0 and tv2
     * reads index 1, so a shorter or null list throws on click.
     */
    public TrainVideoDialog setListData(List<VideoBean> listData) {
        this.listData = listData;
        return this;
    }

    @Override
    protected void onInit() {
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        // This dialog closes before either branch, so the wait dialog covers the download instead.
        // The isShowWaitDialog checks stop a repeated tap from stacking a second wait dialog or
        // dismissing one that is not showing.
        viewBinding.tv2.setOnClickListener(v -> {
            cancel();
            if (DownloadManager.getInstance().isDownload(listData.get(1))) {
                if (DialogUtils.isShowWaitDialog()) {
                    DialogUtils.dismissDialog();
                }
                JumpUtils.jumpVideoPlay(getContext(), listData.get(1));
            } else {
                if (!DialogUtils.isShowWaitDialog()) {
                    DialogUtils.showWaitDialog(getContext());
                }
                DownloadManager.getInstance().downloadVideo(listData.get(1)); //下载
            }
        });
        viewBinding.tv1.setOnClickListener(v -> {
            cancel();
            if (DownloadManager.getInstance().isDownload(listData.get(0))) {
                if (DialogUtils.isShowWaitDialog()) {
                    DialogUtils.dismissDialog();
                }
                JumpUtils.jumpVideoPlay(getContext(), listData.get(0));
            } else {
                if (!DialogUtils.isShowWaitDialog()) {
                    DialogUtils.showWaitDialog(getContext());
                }
                DownloadManager.getInstance().downloadVideo(listData.get(0)); //下载
            }
        });
        // A tap anywhere on the root view closes the dialog without a choice.
        viewBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();

    }
}
