/*
 * Playback speed dialog: a seek bar from 0 to 20 whose progress divided by 10 is the speed
 * (10 = x1.0). The label follows the bar while dragging, and the speed is handed to the listener
 * when the drag ends.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.widget.SeekBar;

import com.norbenor.base.BaseDialog;
import com.example.huoying.databinding.DialogPlayerSpeedBinding;

public class PlayerSpeedDialog extends BaseDialog<DialogPlayerSpeedBinding> {

    public interface OnSpeedListener {
        void onSpeedChangeListener(float value);
    }

    /**
     * Initial bar position, from 0 to 20, placed on the bar in onInit.
     */
    private final int progress;
    /**
     * Speed shown in the label before any drag. It is used as given, not derived from progress.
     */
    private final double value;
    private final OnSpeedListener listener;

    public PlayerSpeedDialog(Context context, int progress, double value, OnSpeedListener listener) {
        super(context);
        this.progress = progress;
        this.value = value;
        this.listener = listener;
    }

    @Override
    protected void onInit() {
        viewBinding.tvClose.setOnClickListener(v -> cancel());
        // A range of 0..20 makes progress/10 run from 0.0 to 2.0 in steps of 0.1.
        viewBinding.seekBar.setMax(20);
        // Set before the change listener is attached, so this call neither updates the label nor
        // reaches the OnSpeedListener.
        viewBinding.seekBar.setProgress(progress);
        viewBinding.tvSpeed.setText("倍速：X" + value);
        viewBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the label; setProgress from code leaves it alone.
                if (fromUser) {
                    // Float division keeps the fraction: progress 15 shows X1.5.
                    viewBinding.tvSpeed.setText("倍速：X" + progress / 10f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Reported once per drag, on release, from the bar's final position. A null
                    // listener drops it.
                    listener.onSpeedChangeListener(seekBar.getProgress() / 10f);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }
}
