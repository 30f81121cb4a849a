/*
 * Shows a centered choice dialog with three exits: one option opens a new CDK dialog, the other
 * jumps to the pay screen, and the cancel text or any tap on the backdrop just dismisses it.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.norbenor.base.BaseDialog;
import com.norbenor.ui.JumpUtils;
import com.example.huoying.databinding.DialogActivationSelBinding;

public class SelActivationDialog extends BaseDialog<DialogActivationSelBinding> {

    public SelActivationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        viewBinding.tv2.setOnClickListener(v -> {
            JumpUtils.jumpPayActivity(v.getContext());
            cancel();
        });
        viewBinding.tv1.setOnClickListener(v -> {
            // The follow-up dialog is shown before this one is cancelled, and it is built from the
            // stored context field rather than the clicked view's context.
            new CDKDialog(context).show();
            cancel();
        });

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
