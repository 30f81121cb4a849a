/*
 * Reusable two-button confirmation dialog, configured through chained setters that return this.
 * Each button setter sets the label and installs a handler that first cancels the dialog and then
 * runs the caller's optional listener.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.base.BaseDialog;
import com.example.huoying.databinding.DialogConfirmBinding;

public class ConfirmDialog extends BaseDialog<DialogConfirmBinding>{

    public ConfirmDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected void onInit() {

    }

    public ConfirmDialog setTitle(String title) {
        viewBinding.tvTitle.setText(title);
        return this;
    }

    public ConfirmDialog setContent(String content) {
        viewBinding.tvContent.setText(content);
        return this;
    }

    /**
     * With a null listener the button still closes the dialog. Calling the setter again replaces
     * the earlier handler.
     */
    public ConfirmDialog setCancel(String text, View.OnClickListener listener){
        viewBinding.tvCancel.setText(text);
        viewBinding.tvCancel.setOnClickListener(v -> {
            cancel();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }

    public ConfirmDialog setConfirm(String text, View.OnClickListener listener){
        viewBinding.tvOk.setText(text);
        viewBinding.tvOk.setOnClickListener(v -> {
            cancel();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }
}
