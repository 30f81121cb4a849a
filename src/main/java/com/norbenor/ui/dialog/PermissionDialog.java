/*
 * Builds a confirm-style prompt whose title, body, extra info and two buttons are filled through
 * chained setters that each return the dialog. Button labels keep the layout's own text when none
 * is given, and each button closes the dialog before running the caller's listener.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.norbenor.base.BaseDialog;
import com.norbenor.utils.StringUtils;
import com.example.huoying.R;
import com.example.huoying.databinding.DialogPermissionBinding;

/**  授权弹窗 */

public class PermissionDialog extends BaseDialog<DialogPermissionBinding> {

    public PermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_radius);
        // Back presses and outside touches do not dismiss it, so closing normally goes through a
        // button wired by setCancel or setConfirm.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();

    }

    public PermissionDialog setTitle(String title){
        viewBinding.tvTitle.setText(title);
        return this;
    }

    public PermissionDialog setContent(String content){
        viewBinding.tvContent.setText(content);
        return this;
    }
    public PermissionDialog setInfo(String info){
        viewBinding.tvInfo.setText(info);
        return this;
    }

    public PermissionDialog setCancel(String text, View.OnClickListener listener){
        if (!StringUtils.isEmpty(text)){
            viewBinding.tvCancel.setText(text);
        }
        // cancel() runs first, then the listener if one was given; a null listener makes the
        // button simply close the dialog.
        viewBinding.tvCancel.setOnClickListener(v -> {
            cancel();
            if (listener != null){
                listener.onClick(v);
            }
        });
        return this;
    }
    public PermissionDialog setConfirm(String text, View.OnClickListener listener){
        if (!StringUtils.isEmpty(text)){
            viewBinding.tvOk.setText(text);
        }
        viewBinding.tvOk.setOnClickListener(v -> {
            cancel();
            if (listener != null){
                listener.onClick(v);
            }
        });
        return this;
    }
}
