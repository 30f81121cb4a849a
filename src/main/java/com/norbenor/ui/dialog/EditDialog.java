/*
 * Dialog with a title and an input area whose OK and Cancel buttons each close the dialog before
 * running an optional caller listener, with setters chained by returning this.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.base.BaseDialog;
import com.example.huoying.databinding.DialogEditBinding;

public class EditDialog extends BaseDialog<DialogEditBinding> {

    public EditDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected void onInit() {

    }

    public EditDialog setTitle(String title) {
        viewBinding.tvTitle.setText(title);
        return this;
    }

    /**
     * Exposes the view binding so callers can reach its views, for example to read the entered
     * text, which the dialog itself never collects.
     */
    public DialogEditBinding getBinding() {
        return viewBinding;
    }

    public EditDialog setCancel(String text, View.OnClickListener listener){
        viewBinding.tvCancel.setText(text);
        viewBinding.tvCancel.setOnClickListener(v -> {
            cancel();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }

    public EditDialog setConfirm(String text, View.OnClickListener listener){
        viewBinding.tvOk.setText(text);
        viewBinding.tvOk.setOnClickListener(v -> {
            cancel();
            if (listener != null) listener.onClick(v);
        });
        return this;
    }
}
