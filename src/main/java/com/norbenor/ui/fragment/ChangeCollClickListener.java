/*
 * Click listener for one row's collect icon in MusicListFragment that forwards taps to the
 * fragment's changeColl for the Song it was built with, dropping taps that XClickUtil flags as
 * repeated within 650 ms.
 */
package com.norbenor.ui.fragment;

import android.view.View;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.YLog;

class ChangeCollClickListener implements View.OnClickListener {

    final MusicListFragment fragment;
    final Song bean;

    ChangeCollClickListener(MusicListFragment fragment, Song bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        YLog.d("aroundJoinPoint");
        // ignore repeated taps within 650 ms
        if (view != null && !XClickUtil.isFastDoubleClick(view, 650L)) {
            fragment.changeColl(bean);
        }
    }
}
