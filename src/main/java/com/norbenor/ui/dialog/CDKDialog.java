/*
 * Dialog that takes an activation code typed by the user and redeems it through one of two
 * MusicApi calls, chosen by the type given at construction. onInit wires the cancel and OK buttons
 * behind a 650 ms repeated-tap guard, and OK runs tryExchange. tryExchange rejects empty input,
 * sends the code, shows a toast for the outcome and closes the dialog on success. The non-video
 * path also refreshes the user's info through UserManager after a 200 code.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.manager.UserManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.ExchangeBean;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.DialogCdkBinding;

import okhttp3.Call;

/**
 * CDK 兑换
 */
public class CDKDialog extends BaseDialog<DialogCdkBinding> {
    /**
     * Selects the redemption endpoint: 9999 means the video purchase call, and any other value
     * means the general exchange call. The one-argument constructor leaves it at 0, so that dialog
     * takes the general exchange path.
     */
    int type;



    public CDKDialog(@NonNull Context context, int type) {
        super(context);
        this.type = type;
    }
    public CDKDialog(@NonNull Context context ) {
        super(context);
    }

    @Override
    protected void onInit() {
        // Both buttons pass through XClickUtil.isFastDoubleClick with 650 ms, so a second tap
        // inside that window is dropped and OK does not send the code again.
        viewBinding.tvCancel.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            //忽略650ms内的重复点击
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                cancel();
            }
        });
        viewBinding.tvOk.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            //忽略650ms内的重复点击
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                tryExchange();
            }
        });
    }

    private void tryExchange() {
        // The text is sent as typed; the only check is isEmpty, which is false for whitespace, so
        // input of only spaces is still sent.
        String content = viewBinding.etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            YToast.shortToast(getContext(),"请输入激活码");
            return;
        }
        if (type == 9999){
            //如果是视频
            MusicApi.userBuyVideoType(getContext(), content, new IHttpCallBack<BaseBean<ExchangeBean>>() {
                @Override
                public void onFail(Call call, Exception e) {
                    YToast.shortToast(CDKDialog.this.getContext(), "激活失败");
                }

                @Override
                public void onSuccess(Call call, BaseBean<ExchangeBean> result) {
                    // Success on this path depends on data.isStatus(), not on a response code. A
                    // missing body or data gives the generic failure toast, while a false status
                    // shows the server's message instead.
                    if (result != null && result.getData() != null) {
                        if (result.getData().isStatus()) {
                            YToast.shortToast(CDKDialog.this.getContext(), "激活成功");
                            CDKDialog.this.cancel();
                        } else {
                            YToast.shortToast(CDKDialog.this.getContext(), result.getData().getMessage());
                        }
                    } else {
                        YToast.shortToast(CDKDialog.this.getContext(), "激活失败");
                    }
                }
            });
        }else {
            // The general exchange sends the app-wide UUID from MyApplication together with the
            // code.
            String uuid = MyApplication.getInstance().getUuid();
            MusicApi.exChange(getContext(),uuid ,content, new CallBack<BaseBean>(){
                @Override
                public void onResultOk(BaseBean result) {
                    super.onResultOk(result);
                    if (result != null) {
                        // Only code 200 counts as redeemed, and the user info is refreshed before
                        // the dialog closes. Any other code keeps the dialog open and appends the
                        // server message when it is not null.
                        if (result.getCode() == 200) {
                            YToast.shortToast(getContext(), "激活成功");
                            UserManager.getInstance().refreshUserInfo();
                            CDKDialog.this.cancel();
                        } else {
                            YToast.shortToast(getContext(), "激活失败" + (result.getMsg() == null ? "" : result.getMsg()));
                        }
                    } else {
                        YToast.shortToast(getContext(), "激活失败");
                    }

                }

                @Override
                public void onResultError(BaseBean result) {
                    super.onResultError(result);
                    //错误
                    YToast.shortToast(getContext(), "激活失败");
                    Toast.makeText(getContext(), "激活失败", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
    /**
     * Sends the same UUID to MusicApi.bindIMEI. Any non-null result counts as a successful bind,
     * with no code check, and closes the dialog.
     */
    private void bindIEMI(){
        String uuid = MyApplication.getInstance().getUuid();
        MusicApi.bindIMEI(getContext(),uuid, new CallBack<BaseBean>(){
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);
                if(result == null){
                    YToast.shortToast(getContext(),"绑定设备失败");
                }else {
                    YToast.shortToast(getContext(),"绑定设备成功");
                    CDKDialog.this.cancel();
                }
            }

            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                Toast.makeText(getContext(),"绑定设备失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
