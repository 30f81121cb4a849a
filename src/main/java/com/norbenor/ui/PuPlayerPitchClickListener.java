/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then showing the owner
 * activity's pitch dialog.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.utils.YLog;

class PuPlayerPitchClickListener implements View.OnClickListener {
    final  PuPlayerActivity owner;

    PuPlayerPitchClickListener(PuPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        YLog.d("aroundJoinPoint");
        // Ignore clicks repeated within 650 ms
        if (view == null || XClickUtil.isFastDoubleClick(view, 650L)) {
            return;
        }
        // The dialog is built only on the first accepted click, from pitch_i and pitch_j as they
        // are then, and is kept in the owner for reuse.
        if (owner.playerPitchDialog == null) {
            owner.playerPitchDialog =new PlayerPitchDialog( owner, owner.pitch_i, owner.pitch_j,
                    new PuPlayerOriginalPitchClick(this), new PuPlayerNewPitchClick(this));
        }
        owner.playerPitchDialog.show();
    }
}
