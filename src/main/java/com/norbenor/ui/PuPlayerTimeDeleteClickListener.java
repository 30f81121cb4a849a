/*
 * Click handler that removes the owner activity's timeList entry at a fixed position and refreshes
 * the whole adapter, ignoring null views and fast repeat taps.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;

class PuPlayerTimeDeleteClickListener implements View.OnClickListener  {
    final  PuPlayerActivity.TimeAdapter adapter;
    final int position;

    PuPlayerTimeDeleteClickListener(final PuPlayerActivity.TimeAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        YLog.d("aroundJoinPoint");
        // Ignore clicks repeated within 650 ms
        if (v == null || XClickUtil.isFastDoubleClick(v, 650L)) {
            return;
        }
        // Removal is skipped when timeList is empty; the index used is the position captured when
        // this listener was created.
        if (adapter.owner.timeList.size() > 0) {
            adapter.owner.timeList.remove(position);//删除数据源
            adapter.notifyDataSetChanged();//刷新列表
        }
    }
}
