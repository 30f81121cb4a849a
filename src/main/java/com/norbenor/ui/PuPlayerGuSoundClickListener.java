/*
 * Handles a click by ignoring null views and taps repeated within 650 ms, then calling
 * JumpUtils.jumpGuSound with the owner activity and its path.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;

class PuPlayerGuSoundClickListener implements View.OnClickListener{
    final PuPlayerActivity owner;
    PuPlayerGuSoundClickListener(final PuPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        YLog.d("aroundJoinPoint");
        // Ignore clicks repeated within 650 ms
        if (view == null || XClickUtil.isFastDoubleClick(view, 650L)) {
            return;
        }
        JumpUtils.jumpGuSound(owner,owner.path);
    }
}
