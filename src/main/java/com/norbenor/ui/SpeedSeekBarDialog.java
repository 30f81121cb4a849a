/*
 * Speed dialog of the score player. Its bar mirrors the ProgressBar handed in by the screen, so
 * the position is kept between openings. "+", "-" and the end of a drag tell the listener, which
 * moves the screen's bar only when it takes the step; this bar then shows the screen's again.
 */
package com.norbenor.ui;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.norbenor.base.BaseDialog;
import com.example.huoying.databinding.DialogSpeedSeekBarBinding;

public class SpeedSeekBarDialog extends BaseDialog<DialogSpeedSeekBarBinding> {

    public interface SeekBarListener {
        void onSpeedAdd();

        void onSpeedReduce();

        void onSpeedsetProgress(int progress);
    }

    private final SeekBarListener listener;
    private final ProgressBar progressBar;

    public SpeedSeekBarDialog(Activity activity, SeekBarListener listener, ProgressBar progressBar) {
        super(activity);
        this.listener = listener;
        this.progressBar = progressBar;
    }

    @Override
    protected void onInit() {
        viewBinding.seekBar.setMax(progressBar.getMax());
        viewBinding.seekBar.setProgress(progressBar.getProgress());
        viewBinding.tvAdd.setOnClickListener(v -> {
            listener.onSpeedAdd();
            viewBinding.seekBar.setProgress(progressBar.getProgress());
        });
        viewBinding.tvReduce.setOnClickListener(v -> {
            listener.onSpeedReduce();
            viewBinding.seekBar.setProgress(progressBar.getProgress());
        });
        viewBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSpeedsetProgress(seekBar.getProgress());
                seekBar.setProgress(progressBar.getProgress());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }
}
