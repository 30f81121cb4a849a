/*
 * Lets the user pick one of two roles for a video passed in by the caller. The bean read in
 * initView is handed unchanged to either the server-side or the client-side player screen through
 * JumpUtils.
 */
package com.norbenor.ui;

import android.os.Bundle;
import android.view.View;

import com.norbenor.net.bean.VideoBean;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityChooseHomeBinding;

public class ChooseHomeActivity extends AppBaseActivity<ActivityChooseHomeBinding> {

    VideoBean videoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "选择身份");
        changeTitleBg(viewBinding.title, R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        // The bean is read once, before the listeners are set, and both click handlers use this
        // field. A launch without a "data" extra leaves it null, and that null is passed on to the
        // player screen.
        videoBean = (VideoBean) getIntent().getSerializableExtra("data");
        viewBinding.tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpVideoPlayServer(v.getContext(), videoBean);
            }
        });
        viewBinding.tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpVideoPlayClient(v.getContext(), videoBean);
            }
        });
    }

    @Override
    protected void initData() {

    }


}
