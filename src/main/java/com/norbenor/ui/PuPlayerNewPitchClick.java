/*
 * Relays the pitch dialog's picks and steps to the player held as parent.owner, writing its
 * new-pitch fields.
 */
package com.norbenor.ui;

import com.norbenor.ui.dialog.PlayerPitchDialog;

class PuPlayerNewPitchClick implements PlayerPitchDialog.OnItemClick {
    final PuPlayerPitchClickListener parent;

    PuPlayerNewPitchClick(PuPlayerPitchClickListener parent) {
        this.parent = parent;
    }

    /**
     * Flag and index are set first, so set_pitch_value reads this pick.
     */
    public void onItemClick(int index) {
        this.parent.owner.is_selected_pitch_new = true;
        this.parent.owner.pitch_j = index;
        this.parent.owner.set_pitch_value();
    }

    public boolean onAdd(float add) {
        return this.parent.owner.setPitchValue(add);
    }
}
