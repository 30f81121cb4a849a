/*
 * Speed dialog of the score player. Its bar mirrors the ProgressBar handed in by the screen, so
 * the position is kept between openings. "+" and "-" move both bars one step and tell the
 * listener; a drag sets both bars and reports the new progress when it ends.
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
            progressBar.incrementProgressBy(1);
            viewBinding.seekBar.setProgress(progressBar.getProgress());
            listener.onSpeedAdd();
        });
        viewBinding.tvReduce.setOnClickListener(v -> {
            progressBar.incrementProgressBy(-1);
            viewBinding.seekBar.setProgress(progressBar.getProgress());
            listener.onSpeedReduce();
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
                progressBar.setProgress(seekBar.getProgress());
                listener.onSpeedsetProgress(seekBar.getProgress());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }
}
