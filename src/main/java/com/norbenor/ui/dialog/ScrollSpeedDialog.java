/*
 * Lets the user pick a scroll speed from 0 to 20 on a seek bar, with a live label. It reports the
 * chosen value to an optional callback only when OK is tapped, and the cancel icon closes the
 * dialog without reporting.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.widget.SeekBar;

import com.norbenor.base.BaseDialog;
import com.cast.R;
import com.example.huoying.databinding.DialogScrollSpeedBinding;

public class ScrollSpeedDialog extends BaseDialog<DialogScrollSpeedBinding> {

    /**
     * The speed OK reports; it starts at 3 and afterwards holds the last value the user dragged
     * to.
     */
    int curProgress = 3;

    public interface ICallback {
        void onCallback(int progress);
    }

    private ICallback callback;

    public ScrollSpeedDialog(Context context) {
        super(context, R.style._custom_dialog);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onInit() {
        // Sets the max before the progress so the start value is held within 0 to 20.
        viewBinding.progressBarSpeed.setMax(20);
        viewBinding.progressBarSpeed.setProgress(curProgress);
        viewBinding.tvSpeed.setText("速度：" + curProgress);
        viewBinding.ivCancle.setOnClickListener(v -> cancel());
        viewBinding.tvOk.setOnClickListener(v -> {
            if (callback != null) {
                // The callback is optional; with none set, OK only closes the dialog.
                callback.onCallback(curProgress);
            }
            cancel();
        });
        viewBinding.progressBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made by code are ignored; only user drags change the value that
                // OK reports.
                if (fromUser) {
                    curProgress = progress;
                    viewBinding.tvSpeed.setText("速度：" + curProgress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
