/*
 * Shows a training screen with four pages in a view pager and four text labels that act as its
 * tabs. initView fills the title and fragment lists in matching order and attaches the adapter.
 * initData puts text on the four TextViews, collects them in that same order and wires each one to
 * changeTabTxt through a debounced click listener. changeTabTxt is the one place that restyles the
 * labels, updates the screen title and moves the pager, and selectTab holds the current page.
 */
package com.norbenor.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.fragment.TrainingFragment;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.utils.YLog;
import com.norbenor.widget.tablayout.TabsPagerAdapter;
import com.cast.R;
import com.example.huoying.databinding.ActivityTrainingBinding;

import java.util.ArrayList;
import java.util.List;

public class TrainingAty extends AppBaseActivity<ActivityTrainingBinding> {

    private TabsPagerAdapter viewPageAdapter;
    /**
     * Index i of titles, fragments and titleTvs all describe page i, so the three lists must be
     * kept in the same order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    int selectTab = 0;
    private List<TextView> titleTvs = new ArrayList<>();

    @Override
    protected void initView() {
        String name = "培训中心";
        initTitle(viewBinding.title, name);
        titles.add("本地乐谱");
        titles.add("使用说明");
        titles.add("名师课堂");
        titles.add("节奏训练");
        fragments.add(VideoLocalFragment.newInstance(2));
        fragments.add(TrainingFragment.create("4"));
        fragments.add(TrainingFragment.create("2"));
        fragments.add(TrainingFragment.create("3"));
        viewBinding.viewPager.setAdapter(viewPageAdapter = new TabsPagerAdapter(getSupportFragmentManager(), 1, titles, fragments));
        // titleTvs is filled in initData, so if it is still empty here the loop styles nothing.
        // With selectTab at 0, the call returns before touching the pager.
        changeTabTxt(selectTab);
    }

    @Override
    protected void initData() {
        viewBinding.tv1.setText(titles.get(0));
        viewBinding.tv4.setText(titles.get(1));
        viewBinding.tv2.setText(titles.get(2));
        viewBinding.tv3.setText(titles.get(3));

        titleTvs.add(viewBinding.tv1);
        // tv4 sits at index 1, matching the second title and page, so the label names do not
        // follow page order.
        titleTvs.add(viewBinding.tv4);
        titleTvs.add(viewBinding.tv2);
        titleTvs.add(viewBinding.tv3);

        viewBinding.tv1.setOnClickListener(new OnDebounceListener() {
            @Override
            public void onDebounceClick(View v) {
                changeTabTxt(0);
            }
        });

        viewBinding.tv4.setOnClickListener(new OnDebounceListener() {
            @Override
            public void onDebounceClick(View v) {
                changeTabTxt(1);
            }
        });

        viewBinding.tv2.setOnClickListener(new OnDebounceListener() {
            @Override
            public void onDebounceClick(View v) {
                changeTabTxt(2);
            }
        });


        viewBinding.tv3.setOnClickListener(new OnDebounceListener() {
            @Override
            public void onDebounceClick(View v) {
                changeTabTxt(3);
            }
        });

        changeTabTxt(0);
    }

    final void changeTabTxt(int index) {
        for (int i = 0; i < titleTvs.size(); i++) {
            TextView titleTv = titleTvs.get(i);
            // Every label is restyled on each call, so a repeat click on the current tab still
            // refreshes the highlight before the early return below.
            titleTv.getPaint().setFakeBoldText(index == i);
            titleTv.setTextColor(getResources().getColor(index == i ? R.color.white : com.example.huoying.R.color.textColor1));
        }

        if (selectTab == index) {
            return;
        }
        selectTab = index;
        initTitle(viewBinding.title, titles.get(selectTab));
        // Passing false switches pages without the scroll animation.
        viewBinding.viewPager.setCurrentItem(selectTab, false);
    }

    /**
     * Click listener that ignores repeated clicks on the same view within 650 ms.
     */
    private abstract static class OnDebounceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            YLog.d("aroundJoinPoint");
            // A null view is dropped so the debounce check never receives null.
            if (v == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(v, 650L)) {
                onDebounceClick(v);
            }
        }

        public abstract void onDebounceClick(View v);
    }
}
