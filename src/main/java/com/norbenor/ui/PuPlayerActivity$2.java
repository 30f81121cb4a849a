/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then showing the owner
 * activity's pitch dialog.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.utils.YLog;

class PuPlayerActivity$2 implements View.OnClickListener {
    final  PuPlayerActivity owner;

    PuPlayerActivity$2( PuPlayerActivity name) {
        owner= name;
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
                    new PuPlayerActivity$2$1(this), new PuPlayerActivity$2$2(this));
        }
        owner.playerPitchDialog.show();
    }
}
