/*
 * Shows a landscape screen whose pager holds a local fragment and an online fragment, and opens a
 * gallery picker for importing pictures. Both fragments receive a shared listener: tapping tv_1 or
 * tv_2 switches the page and the title, and tapping tv_3 starts the import. The import switches to
 * portrait, lets the user pick up to 9 items, and rejects the whole pick if any item is a video or
 * any file is missing. An accepted pick is passed to a PicSelectDialog after a short delay.
 */
package com.norbenor.ui;

import android.content.pm.ActivityInfo;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.norbenor.imageselect.ImageSelectUtil;
import com.norbenor.ui.dialog.PicSelectDialog;
import com.norbenor.ui.fragment.PuLocalFragment;
import com.norbenor.ui.fragment.PuNetFragment;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YToast;
import com.norbenor.widget.tablayout.TabsPagerAdapter;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityMusicBinding;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuActivity extends AppBaseActivity<ActivityMusicBinding> {
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabsPagerAdapter viewPageAdapter;
    /**
     * Index of the page currently shown. It starts at 0, which matches the ViewPager's default
     * first page, and changeTabTxt compares against it to skip redundant switches.
     */
    int selectTab = 0;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // tv_3 opens the gallery only while click is true, so repeated taps before the next
        // onResume do nothing.
        ClickTabListener clickTabListener = viewId -> {
            switch (viewId) {
                case R.id.tv_1:
                    changeTabTxt(0);
                    break;
                case R.id.tv_2:
                    changeTabTxt(1);
                    break;
                case R.id.tv_3:
                    if (click) {
                        loadLocalPic();
                        click = false;
                    }
                    break;
            }
        };
        PuActivity.this.initTitle(viewBinding.title, "本地图谱");
        PuActivity.this.changeTitleBg(viewBinding.title, R.drawable.ic_normal_top_bg);
        PuActivity.this.changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        titles.add("本地图谱");
        titles.add("在线图谱");
        titles.add("本地导入");
        fragments.add(new PuLocalFragment(clickTabListener));
        fragments.add(new PuNetFragment(clickTabListener));
        viewBinding.viewPager.setAdapter(viewPageAdapter = new TabsPagerAdapter(getSupportFragmentManager(), titles, fragments));
        DensityUtil.dp2px(getContext(), 1.0F);
        changeTabTxt(selectTab);
    }

    /**
     * Set back to true in each onResume and cleared once the gallery opens, so there is at most
     * one gallery launch per resume.
     */
    boolean click;

    @Override
    protected void onResume() {
        super.onResume();
        click = true;
        // Runs on every resume, which also restores landscape after the picker switched the screen
        // to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void loadLocalPic() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImageSelectUtil.openGalleryNoCamera(this.getContext(), 9, result -> {
            // media type 2 is a video, only pictures are accepted
            for (AlbumFile albumFile : result) {
                if (albumFile.getMediaType() == 2) {
                    YToast.shortToast(this.getContext(), "请选择图片");
                    return;
                }
            }
            // The first picked path that no longer exists on disk aborts the whole selection with
            // a toast.
            for (int i = 0; i < result.size(); i++) {
                File file = new File(result.get(i).getPath());
                if (!file.exists()) {
                    YToast.shortToast(this, "图片有损坏,请重新选择");
                    return;
                }
            }
            // The dialog is shown 500 ms after the picker returns rather than straight away.
            new Handler().postDelayed(() -> {
                showNameDialog(result);
            }, 500);
        });
    }

    private void showNameDialog(ArrayList<AlbumFile> path) {
        if (ListUtils.isValid(path)) {
            PicSelectDialog picSelectDialog = new PicSelectDialog(this);
            picSelectDialog.setPath(path).show();
        } else {
            YToast.shortToast(this.getContext(), "获取图片路径失败");
        }
    }


    public interface ClickTabListener {
        void onClickTab(int viewId);
    }

    private void changeTabTxt(int position) {
        // Tapping the tab that is already shown returns early, leaving the title and page
        // untouched.
        if (selectTab == position) {
            return;
        }
        selectTab = position;
        initTitle(viewBinding.title, titles.get(selectTab));
        // Passing false jumps to the page without the smooth-scroll animation.
        viewBinding.viewPager.setCurrentItem(selectTab, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
