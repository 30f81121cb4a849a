/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then opening a speed
 * dialog whose listener applies the chosen speed.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.dialog.PlayerSpeedDialog;
import com.norbenor.utils.YLog;

class PuPlayerActivity$3 implements View.OnClickListener{
    final PuPlayerActivity owner;
    PuPlayerActivity$3(final PuPlayerActivity name) {
        owner = name;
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
        PlayerSpeedDialog playerSpeedDialog = new PlayerSpeedDialog(owner, owner.speed_progress, owner.speed_value, new PuPlayerActivity$3$1(this));
        playerSpeedDialog.show();
    }
}
