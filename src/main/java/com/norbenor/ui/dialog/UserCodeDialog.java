/*
 * Takes an activation code from a text field and, for type 1, redeems it through
 * MusicApi.userBuyVideoType, reporting each outcome with a toast. The dialog closes only when the
 * server payload reports success; any other result leaves it open for another attempt.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.ExchangeBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.DialogCdkBinding;

import okhttp3.Call;

public class UserCodeDialog extends BaseDialog<DialogCdkBinding> {

    int type;

    /**
     * type selects the redemption request; the one-argument constructor leaves it at 0, for which
     * tryExchange sends nothing.
     */
    public UserCodeDialog(Context context, int type) {
        super(context);
        this.type=type;
    }

    public UserCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        // Click handlers are debounced by SingleClickAspect, woven in at build time
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        viewBinding.tvOk.setOnClickListener(v -> tryExchange());
    }

    private void tryExchange() {
        String code=viewBinding.etContent.getText().toString();
        // An empty field is caught locally with a prompt toast, so no request is made.
        if (TextUtils.isEmpty(code)){
            YToast.shortToast(getContext(),"请输入激活码");
            return;
        }
        if (type==1){
            MusicApi.userBuyVideoType(getContext(), code, new IHttpCallBack<BaseBean<ExchangeBean>>() {
                @Override
                public void onFail(Call call, Exception exception) {
                    YToast.shortToast(getContext(),"激活失败");
                }
                @Override
                public void onSuccess(Call call, BaseBean<ExchangeBean> data) {
                    // A null body or null payload counts as failure; a payload with status false
                    // shows the server's own message instead of the generic one.
                    if (data!=null&&data.getData()!=null){
                        if (data.getData().isStatus()){
                            YToast.shortToast(getContext(),"激活成功");
                            cancel();
                        }else {
                            YToast.shortToast(getContext(),data.getData().getMessage());
                        }
                    }else {
                        YToast.shortToast(getContext(),"激活失败");
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
