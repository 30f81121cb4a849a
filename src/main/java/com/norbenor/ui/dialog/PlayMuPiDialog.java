/*
 * Lets the user pick a speed offset with a seek bar or one of thirteen preset views and reports it
 * through OnSpeedListener. onInit, the BaseDialog setup hook, maps the stored starting value onto
 * the bar as progress = value*100 + 100 and attaches the handlers PlayMuPiRootClickListener and
 * PlayMuPiTrack...ClickListener, which use this dialog's package-visible listener and viewBinding.
 * A drag updates the title while it moves but reaches the listener only when the touch ends.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.widget.SeekBar;

import com.norbenor.base.BaseDialog;
import com.norbenor.utils.MathUtils;
import com.example.huoying.R;
import com.example.huoying.databinding.LayoutMpSpeedBinding;

public class PlayMuPiDialog extends BaseDialog<LayoutMpSpeedBinding> {
    /**
     * Called with no null check by the drag-end handler and by several preset handlers, so it must
     * not be null.
     */
    OnSpeedListener listener;
    /**
     * Starting offset, read only in onInit to fill the title and place the seek bar.
     */
    double value;
    public PlayMuPiDialog(Context context,double value, OnSpeedListener listener) {
        super(context);
        this.listener = listener;
        this.value = value;
    }

    @Override
    protected void onInit() {

        getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_radius);
        viewBinding.root.setOnClickListener(new PlayMuPiRootClickListener(this));
        float temp = (float) MathUtils.div( value*100,100,2);
        // Zero gets literal text because concatenating 0.0f would print 0.0.
        if(value==0){
            viewBinding.title.setText("音画调速：0");
        }else{
            viewBinding.title.setText("音画调速："+temp);
        }
        // Rounded to the nearest step: 0.25 gives 25 and progress 125, -0.1 gives -10 and progress
        // 90, and a stored 0.699999988 still gives 70.
        viewBinding.seekBar.setProgress((int)Math.round(value*100)+100);
        viewBinding.tvTrack025.setOnClickListener(new PlayMuPiTrack025ClickListener(this));
        viewBinding.tvTrack05.setOnClickListener(new PlayMuPiTrack05ClickListener(this));
        viewBinding.tvTrack075.setOnClickListener(new PlayMuPiTrack075ClickListener(this));
        viewBinding.tvTrack1.setOnClickListener(new PlayMuPiTrack1ClickListener(this));
        viewBinding.tvTrack125.setOnClickListener(new PlayMuPiTrack125ClickListener(this));
        viewBinding.tvTrack15.setOnClickListener(new PlayMuPiTrack15ClickListener(this));
        viewBinding.tvTrack175.setOnClickListener(new PlayMuPiTrack175ClickListener(this));
        viewBinding.tvTrackTwo.setOnClickListener(new PlayMuPiTrackTwoClickListener(this));
        viewBinding.tvTrack06.setOnClickListener(new PlayMuPiTrack06ClickListener(this));
        viewBinding.tvTrack08.setOnClickListener(new PlayMuPiTrack08ClickListener(this));
        viewBinding.tvTrack11.setOnClickListener(new PlayMuPiTrack11ClickListener(this));
        viewBinding.tvTrack13.setOnClickListener(new PlayMuPiTrack13ClickListener(this));
        viewBinding.tvTrack14.setOnClickListener(new PlayMuPiTrack14ClickListener(this));
        viewBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the presets' setProgress calls, keeping the title in step with
                // the bar; it never calls the listener.
                double temp =MathUtils.div(progress-100, 100,2);
                viewBinding.title.setText("音画调速："+(float)temp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removes the +100 shift again. This is a drag's only route to the listener, once
                // per touch.
                float temp = (float)MathUtils.div(seekBar.getProgress()-100, 100,2);
                listener.onSpeedChangeListener(temp);
                viewBinding.title.setText("音画调速："+ temp);
            }
        });
        viewBinding.seekBar.getThumb().setBounds(0,0,25,25);
    }

    @Override
    public void show() {
        super.show();
        showOnWindowCenter();
    }

    /**
     * Receives either the seek bar's converted progress after a drag, or a fixed value such as
     * 0.25f, -0.2f or 0 from a preset handler.
     */
    public interface OnSpeedListener {
        void onSpeedChangeListener(float value);
    }
}
