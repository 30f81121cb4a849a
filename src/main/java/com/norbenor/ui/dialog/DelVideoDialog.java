/*
 * Delete-confirmation dialog whose cancel button closes it behind a 650 ms repeated-tap guard,
 * while the OK action is left to the caller through setListener.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.utils.YLog;
import com.example.huoying.databinding.DialogVideoDeleteBinding;

public class DelVideoDialog extends BaseDialog<DialogVideoDeleteBinding>{

    public DelVideoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        viewBinding.tvCancel.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            //忽略650ms内的重复点击
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                cancel();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public DelVideoDialog setContent(String content){
        viewBinding.tvContent.setText(content);
        return this;
    }

    /**
     * The listener is installed as given, so unlike cancel it neither closes the dialog nor drops
     * repeated taps; the caller must dismiss it. Passing null removes the OK handler.
     */
    public DelVideoDialog setListener(View.OnClickListener listener){
        viewBinding.tvOk.setOnClickListener(listener);
        return this;
    }
}
