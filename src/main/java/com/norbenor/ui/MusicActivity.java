/*
 * Hosts the music accompaniment screen: a pager with an online music fragment and a local music
 * fragment, which both report tab clicks through one shared PuActivity.ClickTabListener. The first
 * two tabs change the pager page and the title. The third tab reads the device's audio list and
 * then opens the system picker for an audio file. The picked file's path is resolved and shown in
 * a MusicSelectDialog.
 */
package com.norbenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.MusicSelectDialog;
import com.norbenor.ui.fragment.MusicLocalFragment;
import com.norbenor.ui.fragment.MusicNetFragment;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.FileUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.tablayout.TabsPagerAdapter;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityMusicBinding;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends AppBaseActivity<ActivityMusicBinding> {
    private TabsPagerAdapter    viewPageAdapter;
    /**
     * titles holds three labels and fragments holds two. The adapter gets both lists, and
     * changeTabTxt reads titles by tab index.
     */
    private List<String>        titles    = new ArrayList<>();
    private List<Fragment>      fragments = new ArrayList<>();

    @Override
    protected void initView() {
        PuActivity.ClickTabListener listener = new PuActivity.ClickTabListener() {
            @Override
            public void onClickTab(int id) {
                switch (id) {
                    case R.id.tv_1:
                        changeTabTxt(0);
                        break;
                    case R.id.tv_2:
                        changeTabTxt(1);
                        break;
                    case R.id.tv_3:
                        loadLocalMusic();
                        break;
                }
            }
        };
        initTitle(viewBinding.title, "音乐伴奏");
        changeTitleBg(viewBinding.title, R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        titles.add("在线音乐");
        titles.add("本地音乐");
        titles.add("本地导入");
        fragments.add(new MusicNetFragment(listener));
        fragments.add(new MusicLocalFragment(listener));
        viewBinding.viewPager.setAdapter(viewPageAdapter = new TabsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, titles, fragments));

        DensityUtil.dp2px(getContext(), 1.0F);
        // selectTab starts at 0, so this call returns at the guard and the title set by initTitle
        // above stays.
        changeTabTxt(selectTab);
    }

    @Override
    protected void initData() {

    }

    private void loadLocalMusic() {
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.TITLE_KEY);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Song music = new Song();
                // The columns are looked up by literal names, which equal the values of the
                // MediaStore projection constants.
                music.setSongId(cursor.getInt(cursor.getColumnIndex("_id")) + "");
                music.setSongName(cursor.getString(cursor.getColumnIndex("title")));
                music.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                music.setSinger(cursor.getString(cursor.getColumnIndex("artist")));
                music.setTypeName("本地导入");
                YLog.d(">>>>>>>  " + new Gson().toJson(music));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled. A cancelled pick or a null Uri does
        // nothing, and an empty resolved path gives a toast.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = FileUtils.getPath(getContext(), uri);
                if (!TextUtils.isEmpty(path)) {
                    new MusicSelectDialog(getContext()).setPath(path).show();
                } else {
                    YToast.shortToast(getContext(), "未获取到文件路径");
                }
            }
        }
    }

    int selectTab = 0;

    /**
     * Switches only when the index changes, so tapping the current tab does nothing. For example,
     * the second tab gives index 1, the title 本地音乐 and page 1 without animation.
     */
    private void changeTabTxt(int id) {
        if (selectTab == id) return;
        selectTab = id;
        initTitle(viewBinding.title, titles.get(selectTab));
        viewBinding.viewPager.setCurrentItem(selectTab, false);
    }
}
