/*
 * Handles the server reply for an album tap. An allowed status opens the album's detail page, and
 * a denied status opens CDKDialog. Both use the listener's fragment context. A failure, a
 * missing detail bean or a fragment left before the reply (no context) does nothing.
 */
package com.norbenor.ui.fragment;

import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.dialog.CDKDialog;

import okhttp3.Call;

class SongClickCallback implements IHttpCallBack<BaseBean2<String>> {
    final SongClickListener listener;

    SongClickCallback(final SongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(Call call, Exception e) {
    }

    @Override
    public void onSuccess(Call call, BaseBean2<String> result) {
        if (result.getDetailBean() != null && listener.fragment.getContext() != null) {
            if (result.getDetailBean().isStatus()) {
                JumpUtils.jumpPxVideoDetail(listener.fragment.getContext(), listener.song);
            } else {
                new CDKDialog(listener.fragment.getContext(), 1).show();
            }
        }
    }
}
