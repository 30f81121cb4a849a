/*
 * Lists the score folders found under the app's qupu directory in a four-column grid, and lets the
 * user search them by folder name, toggle favourites, open an entry in the player or delete it.
 * initData starts LoadAllAsyncTask, which fills the shared datas list from disk and adds a
 * download-database record for any folder that lacks one. EventBus handlers run on the main thread
 * and either append single entries or start a full reload. The adapter and view holders read datas
 * directly by position, so every change to the list is followed by notifyDataSetChanged. Deleting
 * an entry removes its folder recursively, its list item and its matching database record.
 */
package com.norbenor.ui.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.PuLocalitemDataBean;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.PuActivity;
import com.norbenor.ui.dialog.DelVideoDialog;
import com.norbenor.ui.dialog.PicSelectDialog;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.SPUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentMusiceLocalBinding;
import com.example.huoying.databinding.ItemTuMusicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:用于谱的本地进行展示的fragment
 */
@IEventBus
public class PuLocalFragment extends BaseFragment<FragmentMusiceLocalBinding> implements View.OnClickListener {
    /**
     * Single backing list shared by the adapter, the loaders, the event handlers and, on click,
     * MusicManager. It is cleared and refilled in place, never replaced, so the adapter keeps
     * reading the same list object.
     */
    private List<PuLocalitemDataBean> datas = new ArrayList<>();
    private RAdapter adapter;
    /**
     * Receives the clicks on tv1, tv2 and tv3; onClick calls it with no null check, so a listener
     * must be supplied.
     */
    private PuActivity.ClickTabListener tabListener;
    /**
     * Last non-empty search text, written only by trySearch; it stays null until a search runs.
     */
    private String filterStr;

    public PuLocalFragment(PuActivity.ClickTabListener listener) {
        tabListener = listener;
    }

    @Override
    protected void initView() {
        // Four items per row.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 4));

        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        viewBinding.searchLayout.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after the search starts.
                return false;
            }
        });
        viewBinding.searchLayout.btn.setOnClickListener(v -> {
            trySearch();
        });
        viewBinding.tv1.setOnClickListener(this);
        viewBinding.tv2.setOnClickListener(this);
        viewBinding.tv3.setOnClickListener(this);
    }

    private void trySearch() {
        String txt = viewBinding.searchLayout.et.getText().toString();
        // An empty query does not reload the full list; the previous results stay on screen.
        if (TextUtils.isEmpty(txt))
            return;

        filterStr = txt;
        loadLocal(txt);
    }

    /**
     * Clears the list at once, then scans the qupu directory on a new thread and keeps only
     * subfolders whose name contains filterTxt, using a case-sensitive String.contains. For
     * example, filter "ab" matches "Cabin" but not "AB". The refresh is posted back to the
     * RecyclerView's thread.
     */
    private void loadLocal(String filterTxt) {
        datas.clear();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled here and handed to datas on the main thread, where the adapter reads it.
                List<PuLocalitemDataBean> list = new ArrayList<>();
                // Same root, FirstFolder and qupu path that localFile builds.
                String musicDirPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
                String musicdir = musicDirPath + "qupu" + File.separator;
                File dir = new File(musicdir);
                File[] files = dir.listFiles();

                // listFiles returns null when the directory is missing or unreadable. In that case
                // nothing is posted, so the list stays cleared.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File fileTmp = files[i];
                        if (fileTmp.isDirectory() && fileTmp.getName().contains(filterTxt)) {
                            // Each entry uses the folder name as both id and title, the folder
                            // path as detail path, the fixed local-import type and an empty
                            // singer, matching LoadAllAsyncTask and onEvent.
                            QupuBean songBean = new QupuBean();
                            songBean.setId(fileTmp.getName());
                            String file_path = fileTmp.getPath();
                            songBean.setQupu_detail_path(file_path);
                            songBean.setQupu_detail_title(fileTmp.getName());
                            songBean.setQupu_detail_type("本地导入");
                            songBean.setQupu_detail_singer("");
                            PuLocalitemDataBean dataBean = new PuLocalitemDataBean();
                            dataBean.setSong(songBean);
                            // The favourite flag comes from the folder's record.
                            DownloadTask task = DownloadDBHelper.getInstance(getContext()).getRelationMusicInfo(fileTmp.getName(), 3);
                            dataBean.isColl = task != null && task.isColl();
                            list.add(dataBean);
                            try {
                                // Adds 5 ms per matching folder, so 100 matches take about half a
                                // second more.
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    viewBinding.rv.post(new Runnable() {
                        @Override
                        public void run() {
                            // A later search's results are the ones to show.
                            if (!filterTxt.equals(filterStr)) {
                                return;
                            }
                            datas.clear();
                            datas.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Full reload: the wait dialog is shown before the task starts and is dismissed in
     * onPostExecute.
     */
    private void localFile() {
        String musicDirPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
        String musicdir = musicDirPath + "qupu" + File.separator;
        File dir = new File(musicdir);

        datas.clear();
        adapter.notifyDataSetChanged();
        DialogUtils.showWaitDialog(getContext());
        new LoadAllAsyncTask().execute(dir);
    }

    /**
     * Turns download records into list items, parsing each record's JSON into a QupuBean with Gson
     * and keeping only those DownloadManager reports as downloaded. An item is marked as a folder
     * only when its type is the local-import label and its singer is non-empty. The favourite flag
     * comes from the record. Input that ListUtils.isValid rejects yields an empty list.
     */
    private List<PuLocalitemDataBean> checkDownloadState(List<DownloadTask> downloadTasks) {
        List<PuLocalitemDataBean> list = new ArrayList<>();
        if (ListUtils.isValid(downloadTasks)) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                DownloadTask task = downloadTasks.get(i);
                QupuBean bean = new Gson().fromJson(task.getJson(), QupuBean.class);
                if (DownloadManager.getInstance().isDownload(bean)) {
                    PuLocalitemDataBean dataBean = new PuLocalitemDataBean();
                    if ("本地导入".equals(bean.getQupu_detail_type()) && !TextUtils.isEmpty(bean.getQupu_detail_singer())) {
                        dataBean.isfolder = true;
                    } else {
                        dataBean.isfolder = false;
                    }
                    dataBean.song = bean;
                    dataBean.isColl = downloadTasks.get(i).isColl();
                    list.add(dataBean);
                }
            }
        }
        return list;
    }

    @Override
    protected void initData() {
        localFile();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo info) {
        // Type 6 dismisses the wait dialog and appends an entry whose path is the event path. The
        // list is appended without checking for an existing entry, but a database record under
        // code 3 is inserted only when none with that title exists.
        if (info.getType() == 6) {
            DialogUtils.dismissDialog();
            QupuBean songBean = new QupuBean();
            songBean.setId(info.getFileName());
            String file_path = info.getPath();
            songBean.setQupu_detail_path(file_path);
            songBean.setQupu_detail_title(info.getFileName());
            songBean.setQupu_detail_type("本地导入");
            songBean.setQupu_detail_singer("");
            PuLocalitemDataBean dataBean = new PuLocalitemDataBean();
            dataBean.setSong(songBean);
            datas.add(dataBean);
            adapter.notifyDataSetChanged();
            DownloadTask task = DownloadDBHelper.getInstance(getContext()).getRelationMusicInfo(songBean.getQupu_detail_title(), 3);
            if (task == null) {
                DownloadInfo downloadInfo = DownloadManager.getInstance().createDownloadInfo_Qupu(songBean, info.getPath());
                DownloadDBHelper.getInstance(getContext()).insert(downloadInfo);
            }
        }
        // Type 7 removes the first entry whose title equals the event id, then appends a
        // replacement built from the file name and path. The replacement moves to the end of the
        // list; when no title matches, it is only appended.
        if (info.getType() == 7) {
            for (int i = 0; i < datas.size(); i++) {
                PuLocalitemDataBean dataBean = datas.get(i);
                QupuBean bean = dataBean.song;
                if (bean.getQupu_detail_title().equals(info.getId())) {
                    datas.remove(i);
                    break;
                }
            }

            QupuBean songBean = new QupuBean();
            songBean.setId(info.getFileName());
            String file_path = info.getPath();
            songBean.setQupu_detail_path(file_path);
            songBean.setQupu_detail_title(info.getFileName());
            songBean.setQupu_detail_type("本地导入");
            songBean.setQupu_detail_singer("");
            PuLocalitemDataBean dataBean = new PuLocalitemDataBean();
            dataBean.setSong(songBean);
            datas.add(dataBean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any UpDataEvent triggers a full rescan through localFile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpDataEvent event) {
        localFile();
    }

    /**
     * Scans the directory off the main thread into a new list and ensures each subfolder has a
     * database record. It returns that list, and onPostExecute puts it in datas and refreshes the
     * adapter.
     */
    class LoadAllAsyncTask extends AsyncTask<File, Void, List<PuLocalitemDataBean>> {
        @Override
        protected List<PuLocalitemDataBean> doInBackground(File... files) {
            // execute must be given the directory as its first argument; any further arguments are
            // ignored.
            File dir = files[0];
            File files2[] = dir.listFiles();
            // Filled here and handed to datas on the main thread, where the adapter reads it.
            List<PuLocalitemDataBean> list = new ArrayList<>();
            if (files2 != null) {
                for (int i = 0; i < files2.length; i++) {
                    File fileTmp = files2[i];
                    if (fileTmp.isDirectory()) {
                        QupuBean songBean = new QupuBean();
                        songBean.setId(fileTmp.getName());
                        String file_path = fileTmp.getPath();
                        songBean.setQupu_detail_path(file_path);
                        songBean.setQupu_detail_title(fileTmp.getName());
                        songBean.setQupu_detail_type("本地导入");
                        songBean.setQupu_detail_singer("");
                        PuLocalitemDataBean dataBean = new PuLocalitemDataBean();
                        dataBean.setSong(songBean);
                        list.add(dataBean);
                        //遍历文件夹中的所有谱子，并将新加入的谱子直接添加
                        DownloadTask task = DownloadDBHelper.getInstance(getContext()).getRelationMusicInfo(songBean.getQupu_detail_title(), 3);
                        // Folders that already have a record under code 3 keep that record
                        // unchanged and show its favourite flag; only missing ones are inserted
                        // from the folder path.
                        if (task == null) {
                            DownloadInfo downloadInfo = DownloadManager.getInstance().createDownloadInfo_Qupu(songBean, fileTmp.getPath());
                            downloadInfo.setProgress(100);
                            downloadInfo.setDownloadStatus("over");
                            DownloadDBHelper.getInstance(getContext()).insert(downloadInfo);
                        } else {
                            dataBean.isColl = task.isColl();
                        }

                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            YLog.d("AsyncTask onProgressUpdate");
        }

        @Override
        protected void onPostExecute(List<PuLocalitemDataBean> data) {
            super.onPostExecute(data);
            YLog.d("AsyncTask onPostExecute");
            DialogUtils.dismissDialog();
            // Records in preferences that the first load has finished.
            SPUtils.getInstance(getContext()).putBoolean("IsFirstLoad", false);
            datas.clear();
            datas.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation first. On confirm it deletes the folder from disk, removes the list
     * item, deletes the record matched by title and code 3, and closes the dialog.
     */
    final void del(PuLocalitemDataBean data) {
        QupuBean bean = data.song;
        DelVideoDialog delDialog = new DelVideoDialog(getContext());
        delDialog.setContent("是否删除" + bean.getQupu_detail_title() + "?");
        delDialog.setListener(v -> {
            deleteDirWihtFile(new File(bean.getQupu_detail_path()));
            datas.remove(data);
            adapter.notifyDataSetChanged();
            DownloadTask task = DownloadDBHelper.getInstance(getContext()).getRelationMusicInfo(bean.getQupu_detail_title(), 3);
            if (task != null) {
                DownloadDBHelper.getInstance(getContext()).delete(task);
            }
            delDialog.cancel();
        });
        delDialog.show();
    }

    /**
     * Deletes depth-first, files first and then subfolders recursively, then the directory itself,
     * since File.delete removes only empty directories. Null, missing or non-directory arguments
     * return at once, and delete results are not checked.
     */
    public void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Flips the favourite flag in memory, redraws, then persists it by song id under code 3; for
     * disk entries that id is the folder name.
     */
    private void changeColl(PuLocalitemDataBean data) {
        data.isColl = !data.isColl;
        adapter.notifyDataSetChanged();
        DownloadDBHelper.getInstance(getContext()).changeColl(3, data.song.getId(), data.isColl);
    }

    private void loadLocal() {
        loadLocal(filterStr);
    }

    /**
     * Only the three tab ids are forwarded to tabListener; other ids fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
            case R.id.tv_2:
            case R.id.tv_3:
                tabListener.onClickTab(v.getId());
                break;
        }
    }

    /**
     * Item count mirrors datas.size(); binding is handed to SongVH.update.
     */
    private class RAdapter extends RecyclerView.Adapter<SongVH> {

        @Override
        public SongVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongVH(ItemTuMusicBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    class SongVH extends BaseVH2<ItemTuMusicBinding> {

        public SongVH(ItemTuMusicBinding viewBinding) {
            super(viewBinding);
        }

        /**
         * Listeners are set again on every bind, so each one captures the data object and position
         * of the latest bind.
         */
        public void update(int pos) {
            PuLocalitemDataBean data = datas.get(pos);
            QupuBean song = data.song;
            viewBinding.tvName.setText(song.getQupu_detail_title());
            String artist = song.getQupu_detail_singer();
            // A missing singer or type is shown with the unknown label instead of an empty field.
            if (TextUtils.isEmpty(artist)) {
                artist = "未知";
            }
            viewBinding.tvContent.setText("歌手：" + artist);
            String type = song.getQupu_detail_type();
            if (TextUtils.isEmpty(type)) {
                type = "未知";
            }
            viewBinding.tvDes.setText("类型：" + type);
            viewBinding.ivColl.setImageResource(datas.get(pos).isColl ? R.drawable.ic_tu_item_collect_select : R.drawable.ic_tu_item_collect);
            viewBinding.ivColl.setOnClickListener(v -> changeColl(data));
            // Returning true consumes the long press, so no click follows it to open the player
            // behind the delete dialog.
            viewBinding.getRoot().setOnLongClickListener(v -> {
                del(data);
                return true;
            });
            // Hands the whole datas list and this position to MusicManager with music type 3, then
            // opens the player with the song and the local file path that DownloadManager
            // resolves.
            viewBinding.getRoot().setOnClickListener(v -> {
                MusicManager.getInstance().setMusicType(3);
                MusicManager.getInstance().setMusicList(datas);
                MusicManager.getInstance().setCurIndex(pos);
                JumpUtils.jumpPuPlayer(v.getContext(), song, DownloadManager.getInstance().getLocalFile(song).getPath(), "");
            });
            viewBinding.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del(data);
                }
            });
            viewBinding.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens PicSelectDialog for this song with mode argument 1.
                    PicSelectDialog dialog = new PicSelectDialog(getContext(), 1, song);
                    dialog.show();
                }
            });
        }
    }

}
