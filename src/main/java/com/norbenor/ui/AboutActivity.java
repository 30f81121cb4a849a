/*
 * An About screen that sets up the title bar and click handlers, shows the app name with its
 * version, and loads a protocol list from the server. The agreement, privacy and app-name taps are
 * handled by separate listener classes that receive this activity. A tap on the logo shows a
 * stored first-use value.
 */
package com.norbenor.ui;

import android.text.TextUtils;

import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.ProtocolListBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.AppUtils;
import com.norbenor.utils.MmkvManager;
import com.norbenor.utils.YToast;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityAboutBinding;

import okhttp3.Call;

public class AboutActivity extends AppBaseActivity<ActivityAboutBinding> {
    private String privacyUrl;
    private String userUrl;
    private String filingInfo;

    @Override
    protected void initView() {
        viewBinding.title.tvTitle.setText("关于");
        changeTitleBg(viewBinding.title,R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        viewBinding.title.ivStart.setOnClickListener(v -> {
            finish();
        });

        viewBinding.llAgreement.setOnClickListener(new AgreementClickListener(this));

        viewBinding.llPrivate.setOnClickListener(new PrivacyClickListener(this));

        viewBinding.ivLogo.setOnClickListener(v -> {
            String time = MmkvManager.get("firstTime","");
            // The default is "", so a missing or empty value shows no toast.
            if (!TextUtils.isEmpty(time)){
                YToast.longToast(getContext(),time);
            }
        });

        viewBinding.tvAppName.setOnClickListener(new AppNameClickListener(this));
    }

    @Override
    protected void initData() {
        // The version name is appended after " v", giving the app name, then " v", then the
        // version.
        viewBinding.tvAppName.setText(getString(com.norbenor.R.string.app_name) + " v" + AppUtils.getVersionName(getContext()));

        MusicApi.protocolList(this, new IHttpCallBack<ProtocolListBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(AboutActivity.this,"获取数据失败，请重试");
            }

            @Override
            public void onSuccess(Call call, ProtocolListBean result) {
                // Only a result code of 200 counts as success. Any other code shows the same
                // failure toast as a network error.
                if (result.getCode()==200){
                    // Entries are read by position: index 0 gives privacyUrl, index 1 gives
                    // userUrl, and index 2 gives filingInfo from its content rather than its URL.
                    privacyUrl = result.getData().get(0).getUrl();
                    userUrl = result.getData().get(1).getUrl();
                    // Concatenating with "" turns a null content into the text "null" instead of
                    // leaving filingInfo null.
                    filingInfo = "" + result.getData().get(2).getContent();
                }else {
                    YToast.shortToast(AboutActivity.this,"获取数据失败，请重试");
                }
            }
        });
    }

    @Override
    public int getStatusBarColor() {
        return R.color.baseColor;
    }
}
