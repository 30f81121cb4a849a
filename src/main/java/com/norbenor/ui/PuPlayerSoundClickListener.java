/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then calling
 * JumpUtils.jumpSound with the owner activity and its speedNum.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;

class PuPlayerSoundClickListener implements View.OnClickListener{
    final PuPlayerActivity owner;
    PuPlayerSoundClickListener(final PuPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        YLog.d("aroundJoinPoint");
        // Ignore clicks repeated within 650 ms
        if (view == null || XClickUtil.isFastDoubleClick(view, 650L)) {
            return;
        }
        JumpUtils.jumpSound(owner,owner.speedNum);
    }

}
