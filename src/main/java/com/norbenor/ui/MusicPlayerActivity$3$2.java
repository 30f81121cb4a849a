package com.norbenor.ui;

import com.norbenor.ui.dialog.PlayerPitchDialog;

class MusicPlayerActivity$3$2 implements PlayerPitchDialog.OnItemClick {
    final MusicPlayerActivity$3 parent;

    MusicPlayerActivity$3$2(MusicPlayerActivity$3 parent) {
        this.parent = parent;
    }

    /**
     * Records the new-key choice and then tries to apply the key pair.
     */
    public void onItemClick(int index) {
        this.parent.activity.is_selected_pitch_new = true;
        this.parent.activity.pitch_j = index;
        this.parent.activity.set_pitch_value();
    }

    /**
     * Fine-tune step from the dialog; the return value reports whether it was applied.
     */
    public boolean onAdd(float add) {
        return this.parent.activity.setPitchValue(add);
    }
}
