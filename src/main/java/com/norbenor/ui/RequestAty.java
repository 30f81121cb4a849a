/*
 * Shows two RequestFragment pages, created with the keys "heat" and "new", in a ViewPager that is
 * switched by two tab rows, plus two rows that open dialogs only when the user is logged in.
 * initView builds the fragments list and the titles list in the same order, so index i of titles
 * names page i, and initData wires the click listeners. changeTabTxt is the single path for
 * switching tabs: it restyles both tab labels, then updates the title and the pager only when the
 * index differs from selectTab.
 */
package com.norbenor.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norbenor.annotation.SingleClick;
import com.norbenor.ui.dialog.MyRequestAddDialog;
import com.norbenor.ui.dialog.MyRequestDialog;
import com.norbenor.ui.fragment.RequestFragment;
import com.norbenor.utils.YToast;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityRequestBinding;

import java.util.ArrayList;
import java.util.List;

public class RequestAty extends AppBaseActivity<ActivityRequestBinding> {
    /**
     * Pages in display order; the adapter reads this list directly, so its order must match
     * titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the page currently shown; it starts at 0, matching the ViewPager's default first
     * item.
     */
    int selectTab=0;
    List<String> titles=new ArrayList<>();
    private FramentAdp viewPageAdapter;

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "求谱排行榜");
        changeTitleBg(viewBinding.title, com.example.huoying.R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));

        // The position of each page here is the index the tab rows pass to changeTabTxt: 0 for ll1
        // and 1 for ll2.
        fragments.add(RequestFragment.create("heat"));
        fragments.add(RequestFragment.create("new"));

        titles.add("求谱热度榜");
        titles.add("最新求谱榜");


        // Only the visible page is moved to the resumed state; the other page stays at most
        // started.
        viewBinding.viewPager.setAdapter(viewPageAdapter = new FramentAdp(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments));
        // A limit equal to the page count (2 here) keeps both fragments attached instead of
        // recreating them on each switch.
        viewBinding.viewPager.setOffscreenPageLimit(fragments.size());

        // With selectTab at 0, this call only bolds tv1 and then returns early, so the screen
        // title set above stays and the pager remains on page 0.
        changeTabTxt(selectTab);
    }

    @Override
    protected void initData() {
        viewBinding.ll1.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                changeTabTxt(0);
            }
        });
        viewBinding.ll2.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                changeTabTxt(1);
            }
        });
        viewBinding.ll3.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // Both dialog rows use this check: without a login they show a short toast and
                // open the login screen instead of the dialog.
                if (JumpUtils.checkLogin(RequestAty.this)) {
                    MyRequestAddDialog requestDialog=new MyRequestAddDialog(RequestAty.this);
                    requestDialog.show();
                } else {
                    YToast.shortToast(RequestAty.this, "请先登录");
                    JumpUtils.jumpLogin(RequestAty.this);
                }
            }
        });
        viewBinding.ll4.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                if (JumpUtils.checkLogin(RequestAty.this)) {
                    MyRequestDialog requestDialog=new MyRequestDialog(RequestAty.this);
                    requestDialog.show();
                } else {
                    YToast.shortToast(RequestAty.this, "请先登录");
                    JumpUtils.jumpLogin(RequestAty.this);
                }
            }
        });
    }


    /**
     * Non-static inner class; getItem and getCount read the activity's fragments field, not the
     * constructor argument.
     */
    public class FramentAdp extends FragmentPagerAdapter {
        public FramentAdp(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // Highlights the chosen tab; title and page only change when the tab differs
    final void changeTabTxt(int selectIndex){
        // Both labels are reset first so that at most one tab is highlighted; an index other than
        // 0 or 1 leaves both plain.
        viewBinding.tv1.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tv1.getPaint().setFakeBoldText(false);
        viewBinding.tv2.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tv2.getPaint().setFakeBoldText(false);

        if (selectIndex ==0) {
            viewBinding.tv1.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.tv1.getPaint().setFakeBoldText(true);
        }else if (1== selectIndex) {
            viewBinding.tv2.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.tv2.getPaint().setFakeBoldText(true);
        }

        // Example: tapping ll2 while on page 0 sets selectTab to 1, sets the title to
        // titles.get(1) and jumps to page 1 without animation; tapping ll2 again only restyles the
        // labels.
        if(selectTab == selectIndex)return;
        selectTab= selectIndex;
        initTitle(viewBinding.title, titles.get(selectTab));

        viewBinding.viewPager.setCurrentItem(selectTab, false);
    }
}
