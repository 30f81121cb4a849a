/*
 * Listener for the speed dialog that applies a chosen speed to the activity's wlMedia player.
 */
package com.norbenor.ui;

import com.norbenor.ui.dialog.PlayerSpeedDialog;
import com.norbenor.utils.YLog;

class PuPlayerSpeedListener implements PlayerSpeedDialog.OnSpeedListener {
    final PuPlayerSpeedClickListener parent;

    PuPlayerSpeedListener(PuPlayerSpeedClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void onSpeedChangeListener(float progress) {
        // Stored so that the next speed dialog, which is built from speed_value, opens at this
        // speed.
        parent.owner.speed_value=progress;
        YLog.d(parent.owner.TAG, "onStopTrackingTouch=" + progress);
        parent.owner.wlMedia.setSpeed(progress);
    }


}
