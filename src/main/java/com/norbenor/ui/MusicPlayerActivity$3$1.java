package com.norbenor.ui;

import com.norbenor.ui.dialog.PlayerPitchDialog;

class MusicPlayerActivity$3$1 implements PlayerPitchDialog.OnItemClick {
    final MusicPlayerActivity$3 parent;


    MusicPlayerActivity$3$1(MusicPlayerActivity$3 parent) {
        this.parent = parent;
    }

    /**
     * Records the original-key choice and then tries to apply the key pair.
     */
    public void onItemClick(int index) {
        this.parent.activity.is_selected_pitch_original = true;
        this.parent.activity.pitch_i = index;
        this.parent.activity.set_pitch_value();
    }

    /**
     * Fine-tune step from the dialog; the return value reports whether it was applied.
     */
    public boolean onAdd(float add) {
        return this.parent.activity.setPitchValue(add);
    }
}
