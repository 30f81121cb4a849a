/*
 * Shows locally stored videos as a grid of folder tiles above a grid of the videos in the selected
 * folder, with a title search box. Folder tiles come from scanning the subdirectories of the video
 * and px-video folders in LoadAlbumsAsyncTask. loadAllLocal then reads the kind-2 rows from
 * DownloadDBHelper into allVideoList and recomputes every tile's count from that list. datas is
 * the filtered view that NetAdapter renders, chosen by curAlbum or by the search text, replaced
 * rather than edited before each notify. While IsFirstLoadVideo is true, or after a reset,
 * LoadAllAsyncTask first registers every untracked file on disk as a finished download so the
 * database query sees it; EventBus handlers for downloads, deletions, collection changes and
 * search requests patch this shared state and refresh both adapters.
 */
package com.norbenor.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.event.AiUiEvent;
import com.norbenor.manager.MusicManager;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.VideoActivity;
import com.norbenor.ui.dialog.SelectSetFileDialog;
import com.norbenor.ui.dialog.VideoLocFileSaveDialog;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.SPUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentVideoLocalBinding;
import com.example.huoying.databinding.ItemVideoAlbumBinding;
import com.example.huoying.databinding.ItemVideoAlbumDetailBinding;
import com.example.huoying.db.CollEvent;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@IEventBus
public class VideoLocalFragment extends BaseFragment<FragmentVideoLocalBinding> implements View.OnClickListener {
    /**
     * Folder tiles in display order. After a scan the last three are always the USB, collection
     * and new-folder tiles, and the holders rely on this when they treat the final positions
     * specially.
     */
    List<LocalAlbum> albumBeans = new ArrayList<>();
    /**
     * What the video grid shows. It is reassigned to a new filtered list, or sometimes to
     * allVideoList itself, and NetAdapter reads the field on every call, so assigning and then
     * notifying is how the grid changes.
     */
    List<VideoBean> datas = new ArrayList<>();
    /**
     * Every video loaded from the database, before filtering; search and folder filters both start
     * from here.
     */
    private List<VideoBean> allVideoList = new ArrayList<>();
    private AlbumAdapter albumAdapter;
    private NetAdapter netAdapter;
    /**
     * Title of the selected tile, or 本地收藏 for the collection; null until the first album scan
     * picks entry 0.
     */
    private String curAlbum;
    /**
     * Set from the data argument in initData. 1 means both folders are scanned and
     * DownloadManager's isDownload rows are kept; any other value limits both the scan and the
     * kept rows to the px folder.
     */
    private int type = 1;
    private LocalAlbum usbAlbum;

    /**
     * The mode travels through the fragment arguments under the data key, and initData reads it
     * back from there.
     */
    public static VideoLocalFragment newInstance(int type) {
        VideoLocalFragment fragment = new VideoLocalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView() {
        viewBinding.localRv.setEmptyView(viewBinding.localEmpty.getRoot());
        viewBinding.localRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        viewBinding.localRv.setAdapter(albumAdapter = new AlbumAdapter());
        viewBinding.netRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        viewBinding.netRv.setEmptyView(viewBinding.netEmpty.getRoot());
        viewBinding.netRv.setAdapter(netAdapter = new NetAdapter());
        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action key triggers a search; returning false leaves the
                // editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                return false;
            }
        });
        viewBinding.btn.setOnClickListener(v -> trySearch());
        viewBinding.llLocalDynamicSpectrum.setOnClickListener(this);
        viewBinding.llNetDynamicSpectrum.setOnClickListener(this);
        viewBinding.tvUSB.setOnClickListener(this);
        viewBinding.tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset drops the current tiles and videos and reruns the disk registration
                // regardless of IsFirstLoadVideo. LoadAllAsyncTask then rebuilds the tiles with
                // loadChild set, which reloads the videos and closes this wait dialog in
                // onComplete.
                DialogUtils.showWaitDialog(getContext(), "加载中...");
                albumBeans.clear();
                datas.clear();
                // Only the plain video folder is registered; the px folder is scanned for tiles
                // later but its files are never inserted by this task.
                String localPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
                String localPathVideo = localPath + CreateFileUtil.SecondVideoFolder + File.separator;

                File localVideoFile = new File(localPathVideo);
                new LoadAllAsyncTask().execute(localVideoFile);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three tab views are forwarded to the host's listener, which must be set through
        // setClickTabListener before they can be tapped.
        if (id == R.id.ll_local_dynamic_spectrum || id == R.id.ll_net_dynamic_spectrum || id == R.id.tvUSB) {
            clickTabListener.onClickTab(v.getId());
        }
    }

    private VideoActivity.ClickTabListener clickTabListener;

    public void setClickTabListener(VideoActivity.ClickTabListener clickTabListener) {
        this.clickTabListener = clickTabListener;
    }

    private String filterStr;

    /**
     * The text is kept in filterStr and searched as typed; the search itself ignores the selected
     * folder.
     */
    private void trySearch() {
        filterStr = viewBinding.et.getText().toString();
        search(filterStr);
    }

    private void selAlbum() {//类别
        List<VideoBean> newDatas = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            VideoBean bean = datas.get(i);
            if (TextUtils.equals(bean.getVideo_detail_type(), curAlbum)) {
                newDatas.add(bean);
            }
        }
        datas = newDatas;
        netAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by title substring across allVideoList, so results can come from several folders. An
     * empty string matches every title, so searching with a cleared box shows all N videos again.
     */
    public void search(String str) {
        List<VideoBean> newDatas = new ArrayList<>();
        for (int i = 0; i < allVideoList.size(); i++) {
            VideoBean bean = allVideoList.get(i);
            if (bean.getVideo_detail_title().contains(str)) {
                newDatas.add(bean);
            }
        }
        datas = newDatas;
        netAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AiUiEvent event) {
        // Event type 1 carries a search phrase; it is written into the box as well so the visible
        // text matches the result.
        if (event.getEventType() == 1) {
            viewBinding.et.setText(event.getInfo());
            search(event.getInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only finished downloads of kind 2 matter. Tiles are rescanned without selecting the first
        // one; the scan then reloads the list and recounts the tiles it made.
        if ("over".equals(downloadInfo.getDownloadStatus()) && downloadInfo.getType() == 2) {
            loadAlbums(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoBean usbVideoBean) {
        // Appends one incoming video to the full list, updates both totals and the usbAlbum tile's
        // count, and reapplies the folder filter so the new item appears only if it belongs to
        // curAlbum. Without a video folder no scan has made the tiles, and so no usbAlbum.
        allVideoList.add(usbVideoBean);
        viewBinding.et.setHint("共" + allVideoList.size() + "首");
        viewBinding.tvNum.setText("共" + allVideoList.size() + "首");
        datas = checkCurrentAlbum(allVideoList);
        if (usbAlbum != null) {
            usbAlbum.count++;
        }
        netAdapter.notifyDataSetChanged();
        albumAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEvent(UpDataEvent event) {
        // Any data update reloads from scratch through initData, including the login check and the
        // IsFirstLoadVideo branch.
        initData();
    }

    @Subscribe
    public void onEvent(CollEvent event) {
        // Only video favourites (type 2) count. The event's task already holds its new state, so a
        // newly collected task adds one to the collection tile and an uncollected one removes one.
        // indexOf finds that tile by title through LocalAlbum.equals.
        if (event.getTask().getType() != 2) return;
        if (event.getTask().isColl()) {
            collAlbum.count++;
        } else {
            collAlbum.count--;
        }
        albumAdapter.notifyItemChanged(albumBeans.indexOf(collAlbum));
        // The video grid is rebuilt only while the collection tile is selected, since that is the
        // only filter that depends on the collected flag.
        if (curAlbumIsLocalColl()) {
            datas = checkCurrentAlbum(allVideoList);
            if (datas.size() > 0) {
                showAlbumTitle();
            }
            netAdapter.notifyDataSetChanged();
        }
    }

    private boolean curAlbumIsLocalColl() {
        return curAlbum.equals("本地收藏");
    }

    private LocalAlbum collAlbum;

    @Subscribe
    public void onEvent(DeleteEvent event) {
        // Type -1 means a folder was removed. The tile list is emptied and rebuilt with loadChild
        // set, which also reselects the first tile and reloads the videos.
        if (event.getType() == -1) {
            YToast.shortToast(MyApplication.getInstance(), "删除文件夹成功！");
            albumBeans.clear();
            albumAdapter.notifyDataSetChanged();
            loadAlbums(true);
            return;
        }
        // Type 2 removes a single video by id; every other type is ignored.
        if (event.getType() != 2) return;
        boolean isColl = false;
        String albumName = "";
        for (int i = 0; i < datas.size(); i++) {
            if (TextUtils.equals(datas.get(i).getId(), event.getId())) {
                datas.remove(i);
                netAdapter.notifyItemRemoved(i);
            }
        }
        // The folder name and collected flag are taken from the full list, because they decide
        // which tiles lose one from their count.
        for (int i = 0; i < allVideoList.size(); i++) {
            if (TextUtils.equals(allVideoList.get(i).getId(), event.getId())) {
                albumName = allVideoList.get(i).getVideo_detail_type();
                isColl = allVideoList.get(i).isColl();
                allVideoList.remove(i);
            }
        }
        if (isColl) {
            collAlbum.count--;
        }
        // The owning folder tile loses one, and a tile that reaches zero is dropped; a folder with
        // count 1 disappears once its last video is deleted.
        for (int i = 0; i < albumBeans.size(); i++) {
            LocalAlbum album = albumBeans.get(i);
            if (TextUtils.equals(album.title, albumName)) {
                album.count--;
                if (album.count <= 0) {
                    albumBeans.remove(i);
                    break;
                }
            }
        }
        albumAdapter.notifyDataSetChanged();
        netAdapter.notifyDataSetChanged();
        totalFileCount--;
        // Hint and counter show the size of the full list, not of the filtered one.
        viewBinding.et.setHint("共" + allVideoList.size() + "首");
        viewBinding.tvNum.setText("共" + allVideoList.size() + "首");
    }

    private List<VideoBean> checkCurrentAlbum(List<VideoBean> allTasks) {
        return checkCurrentAlbum(allTasks, curAlbum);
    }

    /**
     * The collection title keeps collected videos from every folder. Any other title keeps the
     * videos whose detail type equals it, which LoadAllAsyncTask sets to the parent folder name. A
     * null or empty title returns allTasks itself rather than a copy, so a caller that edits the
     * result also edits the source list.
     */
    private List<VideoBean> checkCurrentAlbum(List<VideoBean> allTasks, String curAlbum) {
        List<VideoBean> tasks = new ArrayList<>();
        if (!TextUtils.isEmpty(curAlbum)) {
            for (VideoBean task : allTasks) {
                if (curAlbum.equals("本地收藏")) {
                    if (task.isColl()) {
                        tasks.add(task);
                    }
                } else {
                    if (TextUtils.equals(task.getVideo_detail_type(), curAlbum)) {
                        tasks.add(task);
                    }
                }
            }
        } else {
            return allTasks;
        }
        return tasks;
    }

    @Override
    protected void initData() {
        type = getArguments().getInt("data");
        // Nothing loads unless the user is both logged in and VIP; otherwise a toast is shown and
        // the lists stay as they were.
        if (UserManager.getInstance().isLogin() && UserManager.getInstance().isVip()) {

        } else {
            YToast.shortToast(getContext(), "请先登录并激活");
            return;
        }
        DialogUtils.showWaitDialog(getContext(), "加载中...");
        // IsFirstLoadVideo defaults to true, so where it was never written the disk files are
        // registered in the database before the albums load. Once it is false, only the folders
        // and the database rows are read.
        boolean isFirstLoad = SPUtils.getInstance(getContext()).getBoolean("IsFirstLoadVideo", true);
        if (isFirstLoad) {
            String localPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
            String localPathVideo = localPath + CreateFileUtil.SecondVideoFolder + File.separator;

            File localVideoFile = new File(localPathVideo);
            new LoadAllAsyncTask().execute(localVideoFile);
        } else {
            loadAlbums(true);
        }
    }

    /**
     * Tells LoadAlbumsAsyncTask whether to select the first tile before it loads the videos once
     * it finishes; loadAlbums sets it and onPostExecute reads it.
     */
    boolean loadChild = false;

    private void loadAlbums(boolean loadChild) {
        this.loadChild = loadChild;
        String localPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
        String localPathVideo = localPath + CreateFileUtil.SecondVideoFolder + File.separator;
        File localVideoFile = new File(localPathVideo);

        String localPathpx = localPath + CreateFileUtil.SecondPxVideoFolder + File.separator;
        File localVideoFilepx = new File(localPathpx);


        // With neither folder present no task starts, so the wait dialog is closed here and the
        // previous tiles are left untouched.
        if (!localVideoFile.exists() && !localVideoFilepx.exists()) {
            DialogUtils.dismissDialog();
            return;
        }
        // Rebuilt from zero by the scan that follows.
        totalFileCount = 0;
        // In mode 1 the video folder is passed first and the px folder second, so a folder name
        // found in both keeps the video folder's tile.
        if (type == 1) {
            new LoadAlbumsAsyncTask().execute(localVideoFile, localVideoFilepx);
        } else {
            new LoadAlbumsAsyncTask().execute(localVideoFilepx);
        }
    }

    /**
     * Sum of the entry counts of every scanned folder, duplicate px folders included; a type-2
     * delete subtracts one.
     */
    int totalFileCount = 0;

    /**
     * Builds the folder tiles off the main thread from one or two root folders, one tile per
     * subdirectory with its entry count, and refreshes the album grid in onPostExecute.
     */
    class LoadAlbumsAsyncTask extends android.os.AsyncTask<File, Void, List<LocalAlbum>> {
        @Override
        protected List<LocalAlbum> doInBackground(File... files) {
            File rootFile = files[0];
            List<LocalAlbum> tasks = new ArrayList<>();
            File[] firstFiles = rootFile.listFiles();
            if (firstFiles != null) {
                for (int i = 0; i < firstFiles.length; i++) {
                    File first = firstFiles[i];
                    if (first.isDirectory()) {
                        // Counts every entry in the folder, files and subfolders alike.
                        // loadAllLocal later replaces this with the number of kept database rows
                        // for that folder.
                        int realFileCount = first.listFiles().length;
                        totalFileCount = totalFileCount + realFileCount;
                        LocalAlbum album = new LocalAlbum();
                        album.count = realFileCount;
                        album.title = first.getName();
                        tasks.add(album);
                    }
                }
            }

            if (files.length > 1) {
                File rootFile1 = files[1];
                firstFiles = rootFile1.listFiles();
                if (firstFiles != null) {
                    for (int i = 0; i < firstFiles.length; i++) {
                        File first = firstFiles[i];
                        if (first.isDirectory()) {
                            int realFileCount = first.listFiles().length;
                            totalFileCount = totalFileCount + realFileCount;
                            LocalAlbum album = new LocalAlbum();
                            album.count = realFileCount;
                            album.title = first.getName();

                            // contains compares by title only, so a px folder named like a video
                            // folder adds no tile and its files are not added to that tile's
                            // count, though they still go into totalFileCount.
                            if (!tasks.contains(album)) {
                                tasks.add(album);
                            }
                        }
                    }
                }
            }


            // The USB, collection and new-folder tiles always come last, in that order, and AlbumVH
            // treats the final position as the new-folder tile. Fresh usbAlbum and collAlbum are
            // made on every scan, and the event handlers adjust those instances. The tiles go into
            // this scan's own list, a scan that finds no folders included, which replaces the
            // shown one on the main thread.
            usbAlbum = new LocalAlbum();
            usbAlbum.title = "USB缓存文件";
            tasks.add(usbAlbum);
            collAlbum = new LocalAlbum();
            collAlbum.title = "本地收藏";
            collAlbum.count = 0;
            tasks.add(collAlbum);
            LocalAlbum album = new LocalAlbum();
            album.title = "新建文件夹";
            album.count = 0;
            tasks.add(album);

            return tasks;
        }

        @Override
        protected void onPostExecute(List<LocalAlbum> localAlbums) {
            super.onPostExecute(localAlbums);
            YLog.d("AsyncTask onPostExecute");
            albumBeans = localAlbums;
            albumAdapter.notifyDataSetChanged();
            // The list always ends with the three fixed tiles, so it is never empty here. When it
            // holds no folder tiles, entry 0 is the USB tile and curAlbum becomes USB缓存文件.
            // Without loadChild the selection stays and the videos are reloaded all the same, so
            // the raw disk counts of this scan are replaced by the kept rows' counts.
            if (loadChild) {
                if (albumBeans.size() > 0) {
                    curAlbum = albumBeans.get(0).title;
                    loadAllLocal();
                } else {
                    DialogUtils.dismissDialog();
                }
            } else {
                loadAllLocal();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            YLog.d("AsyncTask onProgressUpdate");
        }
    }

    /**
     * Registers each file found one level down in the video folder's subfolders as a finished
     * kind-2 download, skipping names the database already has. This lets loadAllLocal list files
     * that exist on disk without a download record.
     */
    class LoadAllAsyncTask extends android.os.AsyncTask<File, Void, List<LocalAlbum>> {
        @Override
        protected List<LocalAlbum> doInBackground(File... files) {
            File localVideoFile = files[0];
            File[] localVideoList = localVideoFile.listFiles();
            if (localVideoList != null) {
                for (int i = 0; i < localVideoList.length; i++) {
                    File tmpFile = localVideoList[i];
                    if (tmpFile.isDirectory()) {
                        File[] dataFiles = tmpFile.listFiles();
                        if (dataFiles.length > 0) {
                            for (int i2 = 0; i2 < dataFiles.length; i2++) {
                                File dataFile = dataFiles[i2];
                                if (!dataFile.isDirectory()) {
                                    // Lookup is by file name with kind 2. Any existing row means
                                    // the file is already registered, so rerunning the scan does
                                    // not duplicate it.
                                    List<DownloadTask> allTasks = DownloadDBHelper.getInstance(getContext()).getAllTasksByFilter(2, dataFile.getName());
                                    if (allTasks.size() > 0) {
                                        continue;
                                    }

                                    VideoBean bean = new VideoBean();
                                    bean.setVideo_detail_title(dataFile.getName());
                                    bean.setVideo_type_id("" + System.currentTimeMillis() / 1000);
                                    // The folder name becomes the detail type that
                                    // checkCurrentAlbum matches against tile titles. Type 2 marks
                                    // the video as disk-registered, which VideoVH uses to pick
                                    // player type 5 and to disable moving.
                                    bean.setVideo_detail_type(tmpFile.getName());
                                    bean.setVideo_detail_size(dataFile.length());
                                    bean.setVideo_detail_path(dataFile.getPath());
                                    bean.setType(2);
                                    bean.setColl(false);
                                    // Ids are random rather than derived from the path, so
                                    // DeleteEvent matching depends on the value stored here.
                                    bean.setId("" + Math.abs(new Random().nextLong()));
                                    DownloadInfo info = DownloadManager.getInstance().createDownloadInfo_Video(bean, dataFile.getPath());
                                    // Progress 100 with status over makes the row look like a
                                    // completed download.
                                    info.setProgress(100);
                                    info.setDownloadStatus("over");
                                    DownloadDBHelper.getInstance(getContext()).insert(info);
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // albumBeans is returned only to fit the result type; onPostExecute does not read it.
            return albumBeans;
        }

        @Override
        protected void onPostExecute(List<LocalAlbum> localAlbums) {
            super.onPostExecute(localAlbums);
            YLog.d("AsyncTask onPostExecute");
            // The flag is cleared only once the scan has finished, so a scan that never reaches
            // this point reruns next time. The tiles are then rebuilt and the first one is
            // selected.
            SPUtils.getInstance(getContext()).putBoolean("IsFirstLoadVideo", false);
            loadAlbums(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            YLog.d("AsyncTask onProgressUpdate");
        }
    }

    private void showAlbumTitle() {
        // Puts the selected folder name into the host title; callers use it only when that folder
        // has videos.
        if (getContext() instanceof VideoActivity) {
            ((VideoActivity) getActivity()).setNewTitle("本地乐谱-" + curAlbum);
        }
    }

    public void showLoc() {
        // Sets the host title back to the plain heading.
        if (getContext() instanceof VideoActivity) {
            ((VideoActivity) getActivity()).setNewTitle("本地乐谱");
        }
    }

    private void loadAllLocal() {
        // Each load fills its own list item by item in onNext and makes it the full list in
        // onComplete, so two loads back to back don't both append to one list.
        final List<VideoBean> loaded = new ArrayList<>();
        // The database read and JSON parsing run on the io scheduler, because subscribeOn affects
        // the upstream wherever it is placed; items are delivered on the main thread.
        Observable.just(2).map(new Function<Integer, List<DownloadTask>>() {
            @Override
            public List<DownloadTask> apply(Integer integer) throws Exception {
                return DownloadDBHelper.getInstance(getContext()).getAllTasksByFilter(2, "");
            }
        }).flatMapIterable(new Function<List<DownloadTask>, Iterable<VideoBean>>() {
            @SuppressLint("CheckResult")
            @Override
            public Iterable<VideoBean> apply(List<DownloadTask> allTasks) throws Exception {
                List<VideoBean> tasks = new ArrayList<>();
                if (ListUtils.isValid(allTasks)) {
                    for (int i = 0; i < allTasks.size(); i++) {
                        // Each row stores its VideoBean as JSON. The collected flag comes from the
                        // row, not from the JSON.
                        VideoBean task = new Gson().fromJson(allTasks.get(i).getJson(), VideoBean.class);
                        // && binds before ||, so a bean is kept when isDownload holds in mode 1,
                        // or when isPxDownload holds in any mode. In mode 1 a row that fails both
                        // checks is deleted from the database; in other modes it is only left out.
                        if (DownloadManager.getInstance().isDownload(task) && type == 1 || DownloadManager.getInstance().isPxDownload(task)) {
                            task.setColl(allTasks.get(i).isColl());
                            tasks.add(task);
                        } else {
                            if (type == 1) {
                                DownloadDBHelper.getInstance(getContext()).delete(allTasks.get(i));
                            }
                        }
                    }
                }
                return tasks;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).
                subscribe(new Observer<VideoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(VideoBean videoBean) {
                        YLog.d("onNext");
                        loaded.add(videoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onComplete() {
                        DialogUtils.dismissDialog();
                        YLog.d("onComplete");
                        allVideoList = loaded;
                        // Tile counts are recomputed from what was actually kept. A tile titled A
                        // with 5 entries on disk but 3 kept rows shows 3, and the collection tile
                        // counts collected rows across all folders.
                        for (int i = 0; i < albumBeans.size(); i++) {
                            String curAlbum = albumBeans.get(i).title;
                            List<VideoBean> newDatas = checkCurrentAlbum(allVideoList, curAlbum);
                            albumBeans.get(i).count = newDatas.size();
                        }

                        viewBinding.et.setHint("共" + allVideoList.size() + "首");
                        viewBinding.tvNum.setText("共" + allVideoList.size() + "首");
                        // Refiltered by curAlbum, which LoadAlbumsAsyncTask set to the first tile
                        // before calling here.
                        datas = checkCurrentAlbum(allVideoList);
                        netAdapter.notifyDataSetChanged();
                        albumAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Holds no list of its own and reads datas on every call, so reassigning datas and then
     * notifying is enough.
     */
    private class NetAdapter extends RecyclerView.Adapter<VideoVH> {

        @NonNull
        @NotNull
        @Override
        public VideoVH onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            return new VideoVH(ItemVideoAlbumDetailBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull VideoVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }
    }


    /**
     * Reads albumBeans on every call, so a list replaced by a background scan shows after the next
     * notify.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumVH> {

        @NonNull
        @NotNull
        @Override
        public AlbumVH onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            return new AlbumVH(ItemVideoAlbumBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull AlbumVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return albumBeans == null ? 0 : albumBeans.size();
        }
    }

    private class VideoVH extends BaseVH2<ItemVideoAlbumDetailBinding> {
        public VideoVH(ItemVideoAlbumDetailBinding unBinding) {
            super(unBinding);
        }

        @Override
        public void update(int position) {
            VideoBean bean = datas.get(position);
            viewBinding.tvName.setText(bean.getVideo_detail_title());
            viewBinding.tvNum.setText(bean.getVideo_detail_type());
            viewBinding.getRoot().setLongClickable(true);
            // Long press opens the file dialog for this one video; moving is disabled for
            // disk-registered videos of type 2.
            viewBinding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List<VideoBean> music = new ArrayList<>();
                    music.add(bean);
                    new SelectSetFileDialog(getContext())
                            .setTypeAndName(2, bean.getVideo_detail_title()).setMoveEnable(bean.getType() != 2)
                            .setListData(music)
                            .setLocListData(albumBeans).show();
                    // Consumed, so that the tap does not open the player as well.
                    return true;
                }
            });
            viewBinding.getRoot().setOnClickListener(v -> {
                // The player type is chosen in steps: 2 by default, 4 when only the px file
                // exists, and 5 for type-2 videos. The type-2 check runs last and overrides both,
                // so a scanned file whose regular path exists still plays as type 5.
                MusicManager.getInstance().setMusicType(2);
                File localFile = DownloadManager.getInstance().getLocalFile(bean);
                if (!localFile.exists()) {
                    localFile = DownloadManager.getInstance().getLocalPxFile(bean);
                    if (localFile.exists()) {
                        MusicManager.getInstance().setMusicType(4);
                    }
                }
                // The whole visible list and this position are handed over, so the player moves
                // through the filtered or searched videos, not through all of allVideoList.
                MusicManager.getInstance().setMusicList(datas);
                MusicManager.getInstance().setCurIndex(position);
                if (bean.getType() == 2) {
                    MusicManager.getInstance().setMusicType(5);
                }
                JumpUtils.jumpVideoPlay(v.getContext(), bean);
            });
        }
    }

    private class AlbumVH extends BaseVH2<ItemVideoAlbumBinding> {
        public AlbumVH(ItemVideoAlbumBinding unBinding) {
            super(unBinding);
        }

        @Override
        public void update(int position) {
            // Guards against binding a position left over after the list shrank.
            if (position > albumBeans.size() - 1) return;
            LocalAlbum bean = albumBeans.get(position);
            viewBinding.tvName.setText(bean.title);
            // Every tile but the last shows its count. The last is the new-folder tile and shows
            // its own position, which equals the number of tiles before it: 3 folders plus the
            // USB and collection tiles give 已创建: 5.
            if (position < albumBeans.size() - 1) {
                viewBinding.tvNum.setText("数量：" + bean.count);
                viewBinding.ivLogo.setImageResource(R.drawable.ic_item_folder);
            } else {
                viewBinding.tvNum.setText("已创建: " + position);
                viewBinding.ivLogo.setImageResource(R.drawable.ic_item_folder_add);
            }
            viewBinding.getRoot().setOnClickListener(v -> {
                // Tapping the new-folder tile opens the create dialog. Any other tile becomes
                // curAlbum, all tiles rebind to move the highlight, and the video grid is
                // refiltered.
                if (position == albumBeans.size() - 1) {
                    new VideoLocFileSaveDialog(getContext()).setTypeAndName(1, "").show();
                } else {
                    curAlbum = bean.title;
                    albumAdapter.notifyDataSetChanged();
                    datas = checkCurrentAlbum(allVideoList);
                    if (datas.size() > 0) {
                        showAlbumTitle();
                    }
                    netAdapter.notifyDataSetChanged();
                }
            });
            viewBinding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press acts only on folder tiles, below the three fixed tiles (USB,
                    // collection, new folder). It selects the tile as a tap would, then opens the
                    // file dialog with that folder's videos and the tile itself.
                    if (position < albumBeans.size() - 3) {
                        curAlbum = bean.title;
                        albumAdapter.notifyDataSetChanged();
                        datas = checkCurrentAlbum(allVideoList);
                        if (datas.size() > 0) {
                            showAlbumTitle();
                        }
                        netAdapter.notifyDataSetChanged();

                        List<LocalAlbum> music = new ArrayList<>();
                        music.add(bean);
                        new SelectSetFileDialog(getContext())
                                .setTypeAndName(1, curAlbum)
                                .setListData(datas)
                                .setLocListData(music).show();
                    }
                    return false;
                }
            });
            // The highlight follows curAlbum by title, so the collection tile is highlighted while
            // 本地收藏 is selected.
            if (TextUtils.equals(curAlbum, bean.title)) {
                viewBinding.vBg.setBackgroundResource(R.drawable.sh_bg_video_sel);
            } else {
                viewBinding.vBg.setBackgroundResource(R.drawable.sh_bg_music);
            }
        }
    }

    /**
     * Folder tile with a display title and a count. Equality is by title alone, which the
     * px-folder check in LoadAlbumsAsyncTask and indexOf in the CollEvent handler rely on.
     */
    public class LocalAlbum {
        public String title;
        public int count;

        @Override
        public boolean equals(@Nullable @org.jetbrains.annotations.Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            LocalAlbum that = (LocalAlbum) obj;
            return title.equals(that.title);
        }
    }
}
