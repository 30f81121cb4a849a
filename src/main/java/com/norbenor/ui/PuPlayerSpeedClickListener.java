/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then opening a speed
 * dialog whose listener applies the chosen speed.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.dialog.PlayerSpeedDialog;
import com.norbenor.utils.YLog;

class PuPlayerSpeedClickListener implements View.OnClickListener{
    final PuPlayerActivity owner;
    PuPlayerSpeedClickListener(final PuPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        YLog.d("aroundJoinPoint");
        // Ignore clicks repeated within 650 ms
        if (v == null || XClickUtil.isFastDoubleClick(v, 650L)) {
            return;
        }
        // A new dialog is made on every accepted click, seeded with the current speed_progress and
        // speed_value.
        PlayerSpeedDialog playerSpeedDialog = new PlayerSpeedDialog(owner, owner.speed_progress, owner.speed_value, new PuPlayerSpeedListener(this));
        playerSpeedDialog.show();
    }
}
