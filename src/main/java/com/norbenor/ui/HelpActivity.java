/*
 * Collects feedback text and a contact phone, checks that neither is empty, and posts them with
 * the current app user id through MusicApi.feedback. It reports the outcome with a short toast.
 * initView wires the title back button, a live character counter and the send button. initData
 * pre-fills the phone field from UserManager before the user can type.
 */
package com.norbenor.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.norbenor.manager.UserManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.ExchangeBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.ActivityHelpBinding;

import okhttp3.Call;

public class HelpActivity extends AppBaseActivity<ActivityHelpBinding> {

    @Override
    protected void initView() {
        viewBinding.title.tvTitle.setText("在线反馈");

        viewBinding.title.ivStart.setOnClickListener(v->{
            finish();
        });

        viewBinding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter reads the field's whole length after every edit, so paste and delete
                // update it as well as typing. The "/300" is only appended display text.
                int length = viewBinding.etContent.length();
                viewBinding.tvCount.setText(length + "/300");
            }
        });

        viewBinding.tvOK.setOnClickListener(v -> {
            trySend();
        });
    }


    /**
     * Checks stop at the first empty field, so with both fields blank only the content prompt
     * appears and no request is sent. Whitespace-only text is not empty for TextUtils.isEmpty and
     * passes.
     */
    private void trySend() {
        String content = viewBinding.etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            YToast.shortToast(getContext(), "请输入反馈内容");
            return;
        }
        String phone = viewBinding.etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            YToast.shortToast(getContext(), "请输入联系方式");
            return;
        }
        MusicApi.feedback(getContext(), UserManager.getInstance().getAppUserId(), content, phone, new IHttpCallBack<BaseBean<ExchangeBean>>() {
            @Override
            public void onSuccess(Call call, BaseBean<ExchangeBean> bean) {
                // A successful HTTP call is not enough: the status flag inside the returned data
                // decides which toast is shown.
                if (bean.getData().isStatus()) {
                    YToast.shortToast(HelpActivity.this.getContext(), "发送成功");
                } else {
                    YToast.shortToast(HelpActivity.this.getContext(), "发送失败");
                }
            }

            @Override
            public void onFail(Call call, Exception e) {
                // A network or parsing failure shows the same message as a false status, so the
                // user cannot tell the two apart.
                YToast.shortToast(HelpActivity.this.getContext(), "发送失败");
            }
        });
    }

    @Override
    protected void initData() {
        viewBinding.etPhone.setText(UserManager.getInstance().getPhone());
    }

}
