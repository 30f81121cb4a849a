/*
 * Shows the latest version's name, time and notes and, on confirm, downloads the APK through
 * DownloadUtils to a path built from CreateFileUtil.FirstFolder. In forced mode the dialog cannot
 * be dismissed by back or outside taps. Its cancel button, relabelled 退出, then pops every activity
 * through ActivityStackManager.
 */
package com.norbenor.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.VersionBean;
import com.norbenor.utils.ActivityStackManager;
import com.example.huoying.databinding.DialogUpgradeBinding;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadUtils;

/**升级
 *
 */
public class UpgradeDialog extends BaseDialog<DialogUpgradeBinding> {
    private boolean forced = false;
    private VersionBean versionBean;
    private Context context;

    public UpgradeDialog(Context context) {
        super(context);
        this.context=context;
    }

    public UpgradeDialog setVersionBean(VersionBean bean) {
        this.versionBean = bean;
        return this;
    }

    @Override
    protected void onInit() {
        if (versionBean!=null){
            viewBinding.tvVersion.setText("最新版本："+versionBean.getVersionName());
            viewBinding.tvUpdateTime.setText("更新时间："+versionBean.getCreateTime());
            viewBinding.tvContent.setText("更新说明："+versionBean.getBrief());
        }
        viewBinding.cancel.setOnClickListener(v -> doBack());
        // Unlike the text setup above, this handler reads versionBean without a null check. The
        // context given to the constructor must be an AppCompatActivity for the cast to succeed.
        viewBinding.confirm.setOnClickListener(v -> {
            cancel();
            String updateUrl = versionBean.getUrlName();
            String appDirFilePath = CreateFileUtil.FirstFolder + ".apk";
            new DownloadUtils((AppCompatActivity) context, updateUrl, appDirFilePath);
        });
        if (forced) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            viewBinding.cancel.setText("退出");
        }
    }

    private void doBack() {
        cancel();
        if (forced) {
            ActivityStackManager.getInstance().popAllActivity();
        }
    }

    /**
     * forced is read in onInit for the cancel settings and again when cancel is clicked, so call
     * this before onInit runs.
     */
    public UpgradeDialog setForcedUpgrade() {
        forced = true;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
}
