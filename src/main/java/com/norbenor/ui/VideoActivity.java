/*
 * Hosts three fragments that a FragmentTabAdapter swaps inside one container, and imports video
 * files the user picks into app storage. The tab labels and the first two fragments report clicks
 * by view id through one ClickTabListener, which either switches tabs through changeTabTxt or
 * starts the import. The import runs in two steps joined by onActivityResult. loadLocalVideo asks
 * for all-files access (request 1024) and opens a picker (request 100). Each picked file then goes
 * to trySave, which copies it with copyFile, stores a finished download record and posts an
 * UpDataEvent. selectTab and isRefuse carry state between these calls.
 */
package com.norbenor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.adapter.FragmentTabAdapter;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.ui.fragment.VideoNetFragment;
import com.norbenor.ui.fragment.VideoUSBFragment;
import com.norbenor.utils.FileUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityVideoBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;
import com.wkq.file.util.FilePickerResult;
import com.wkq.file.util.FileSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VideoActivity extends AppBaseActivity<ActivityVideoBinding> {

    private FragmentTabAdapter tabAdapter;

    private ArrayList<Fragment> fragments;

    /**
     * Index of the fragment currently shown; changeTabTxt calls the adapter only when the
     * requested index differs from it.
     */
    int selectTab = 0;

    private ClickTabListener tabListener;

    /**
     * Set from the result of the all-files access screen; while it is true, loadLocalVideo does
     * not reopen that screen.
     */
    private boolean isRefuse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the framework skip restoring saved
        // fragment and view state, so state saved before a recreation is not brought back.
        super.onCreate(null);
    }

    @Override
    protected void initView() {
        tabListener = new ClickTabListener() {
            @Override
            public void onClickTab(int resId) {
                // The local tab also calls showLoc on fragment 0, which relies on index 0 holding
                // the VideoLocalFragment. tvUSB switches no tab and only starts the import.
                if (resId == R.id.ll_local_dynamic_spectrum) {
                    initTitle(viewBinding.title, "本地乐谱");
                    changeTabTxt(0);
                    VideoLocalFragment fl = (VideoLocalFragment) fragments.get(0);
                    fl.showLoc();
                } else if (resId == R.id.ll_net_dynamic_spectrum) {
                    changeTabTxt(1);
                    initTitle(viewBinding.title, "在线乐谱");
                } else if (resId == R.id.tvUSB) {
                    loadLocalVideo();
                } else if (resId == R.id.tv_usb_tab) {
                    changeTabTxt(2);
                    initTitle(viewBinding.title, "U盘视频");
                }
            }
        };
        // 标签自己接收点击（片段顶行为标签留空）
        for (View tab : new View[]{viewBinding.llLocalDynamicSpectrum,
                viewBinding.llNetDynamicSpectrum, viewBinding.tvUSB, viewBinding.tvUsbTab}) {
            // Clicks are routed by view id into the same listener the fragments receive, so both
            // paths go through one switch.
            tab.setOnClickListener(v -> tabListener.onClickTab(v.getId()));
        }
        initTitle(viewBinding.title, "本地乐谱");
        changeTitleBg(viewBinding.title, R.drawable.ic_normal_top_bg);
        changeTitleTextColor(viewBinding.title, getResources().getColor(com.norbenor.R.color.black));
        fragments = new ArrayList<>();
        VideoLocalFragment videoLocalFragment = VideoLocalFragment.newInstance(1);
        videoLocalFragment.setClickTabListener(tabListener);
        // Order matters: index 0 is cast to VideoLocalFragment in the listener, changeTabTxt
        // passes indexes 0 to 2 to the adapter, and permission results go to index 2.
        fragments.add(videoLocalFragment);
        fragments.add(new VideoNetFragment(tabListener));
        fragments.add(new VideoUSBFragment());
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.fl_dynamic_spectrum);
        // selectTab is already 0, so this call only styles the labels and returns before calling
        // the adapter.
        changeTabTxt(0);
    }

    public void setNewTitle(String title) {
        initTitle(viewBinding.title, title);
    }

    @Override
    protected void initData() {
    }

    /**
     * Resets the tab labels, then highlights the chosen one. The adapter switches only when
     * index differs from selectTab.
     */
    private void changeTabTxt(int index) {
        viewBinding.llLocalDynamicSpectrum.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.llLocalDynamicSpectrum.getPaint().setFakeBoldText(false);

        viewBinding.llNetDynamicSpectrum.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.llNetDynamicSpectrum.getPaint().setFakeBoldText(false);

        viewBinding.tvUSB.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tvUSB.getPaint().setFakeBoldText(false);
        viewBinding.tvUsbTab.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tvUsbTab.getPaint().setFakeBoldText(false);

        // Index 2 highlights tvUsbTab; tvUSB, reset above, is not highlighted by any index.
        if (index == 0) {
            viewBinding.llLocalDynamicSpectrum.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.llLocalDynamicSpectrum.getPaint().setFakeBoldText(true);
        } else if (1 == index) {
            viewBinding.llNetDynamicSpectrum.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.llNetDynamicSpectrum.getPaint().setFakeBoldText(true);
        } else if (2 == index) {
            viewBinding.tvUsbTab.setTextColor(getResources().getColor(com.cast.R.color.white));
            viewBinding.tvUsbTab.getPaint().setFakeBoldText(true);

        }

        if (selectTab == index) {
            return;
        }
        selectTab = index;
        tabAdapter.setCurrentFragment(index);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on to the fragment at index 2, whatever the request
        // code.
        fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void loadLocalVideo() {
        if (Build.VERSION.SDK_INT >= 30) {
            // The settings screen opens only while no refusal is recorded and access is still
            // missing; its answer arrives in onActivityResult with code 1024.
            if (!isRefuse) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1024);
                }
            }
        }

        // This check runs right after the settings screen is launched, so when access was missing
        // no picker opens on this tap, and the user must tap again after granting it. The selector
        // allows only .mp4 and .mkv files, at most 9 picks, and returns with code 100.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(".mp4");
                strings.add(".mkv");
                FileSelector.Companion.builder()
                        .setFileType(strings)
                        .setMaxNum(9)
                        .bulid()
                        .startActivity(this, 100, RESULT_OK);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(intent, "选择一个要上传的文件"), 100);
            } catch (ActivityNotFoundException ex) {
                // no file manager available; nothing to pick from
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isRefuse changes only on RESULT_OK; a cancelled settings screen leaves it as it was.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    isRefuse = false;
                } else {
                    isRefuse = true;
                }
            }
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {
            String path = "";
            if (Build.VERSION.SDK_INT >= 30) {
                // On API 30 and up the selector returns File objects under the "result" extra.
                // Each picked file is imported on its own, so a failure or name clash on one does
                // not stop the others.
                FilePickerResult filePickerResult = (FilePickerResult) data.getSerializableExtra("result");
                Log.i(TAG, "filePickerResult 选中个数 : " + filePickerResult.getFileList().size());
                for (int i = 0; i < filePickerResult.getFileList().size(); i++) {
                    Log.i(TAG, "filePickerResult 文件路径 : " + filePickerResult.getFileList().get(i).getAbsolutePath());
                    trySave(filePickerResult.getFileList().get(i));
                }

            } else {
                Uri uri = data.getData();
                // Above API 24 the content Uri is first turned into a File. If that gives an empty
                // path, FileUtils.getPath resolves the Uri instead, as it does on older versions.
                if (Build.VERSION.SDK_INT > 24) {
                    File oriFile = FileUtils.getFileFromContentUri(uri, getContext());
                    path = oriFile.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = FileUtils.getPath(getContext(), uri);
                    }
                } else {
                    path = FileUtils.getPath(getContext(), uri);
                }

                trySave(new File(path));
            }
        }
    }


    private void trySave(File selectFile) {
        String fileName = selectFile.getName();
        if (TextUtils.isEmpty(fileName)) {
            YToast.shortToast(this, "文件名为空");
            return;
        }
        // The target folder is the root, FirstFolder, SecondVideoFolder and 本地导入 in turn, for
        // example root/FirstFolder/SecondVideoFolder/本地导入/clip.mp4 for clip.mp4. mkdirs here
        // creates folders only up to SecondVideoFolder, and copyFile creates the last level.
        String path = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
        String savePath = path + CreateFileUtil.SecondVideoFolder + File.separator;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        savePath = savePath + "本地导入" + File.separator;
        File saveFile = new File(savePath, fileName);
        // An existing file of the same name is never overwritten; the import stops with a toast.
        if (saveFile.exists()) {
            YToast.shortToast(this, "导入文件存在同名，请改名后重试");
        } else {
            VideoBean videoBean = new VideoBean();
            videoBean.setVideo_detail_title(fileName);
            // The type id is epoch seconds, for example 1700000000123 ms becomes "1700000000"; the
            // id is random, as the disk scan gives it, so files imported together keep a record each.
            videoBean.setVideo_type_id("" + (System.currentTimeMillis() / 1000));
            videoBean.setVideo_detail_type("本地导入");
            // The size is taken from the source before copying, and the path from the destination,
            // so the record points at the copy.
            videoBean.setVideo_detail_size(selectFile.length());
            videoBean.setVideo_detail_path(saveFile.getPath());
            videoBean.setType(2);
            videoBean.setColl(false);
            videoBean.setId("" + Math.abs(new java.util.Random().nextLong()));
            // When the copy fails, no record is stored and no event is posted.
            if (!copyFile(selectFile.getPath(), saveFile.getPath())) {
                YToast.shortToast(this, "导入失败");
                return;
            }
            // The download record points at the copy and is stored already marked complete.
            DownloadInfo info = DownloadManager.getInstance().createDownloadInfo_Video(videoBean, saveFile.getPath());
            info.setProgress(100L);
            info.setDownloadStatus("over");
            DownloadDBHelper.getInstance(getContext()).insert(info);
            // Posted after the database insert, once per imported file.
            EventBus.getDefault().post(new UpDataEvent());
        }
    }


    /**
     * Copies in 1 KB chunks and creates missing parent folders, and tells whether the copy was
     * made. A missing source copies nothing; a copy that fails part way is removed. Exceptions are
     * only printed, never passed to the caller.
     */
    private boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                File savePathFile = new File(newPath);
                File pNewPath = savePathFile.getParentFile();
                // The parent is created here because trySave makes only the folder above it.
                if (!pNewPath.exists()) {
                    pNewPath.mkdirs();
                }
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file and only length bytes are written, so the
                    // last chunk may be partial: a 2500-byte file is written as 1024, 1024 and 452
                    // bytes.
                    while ((length = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, length);
                    }
                }
                // Both streams are closed by try-with-resources before true is returned.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(newPath).delete();
        }
        return false;
    }

    /**
     * Receives the id of the clicked view. The activity's implementation maps four ids and ignores
     * any other id.
     */
    public interface ClickTabListener {
        void onClickTab(int resId);
    }

}
