/*
 * Shows a four-column grid of sheet-music search results, pages them in through MusicApi.searchPu,
 * and lets each row be downloaded or played. getSearchResult fills the shared datas list,
 * checkDownloadState marks entries already on disk, and RAdapter/QupuBeanVH render each QupuBean
 * by its downState (0 not downloaded, 1 in progress, 2 local file ready). Main-thread EventBus
 * events for DownloadInfo and DeleteEvent update those states in place and refresh single rows. A
 * download that lacks write-storage permission is parked in tempDownloadQupuBean until the
 * permission result arrives.
 */
package com.norbenor.ui.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.SearchPuBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.PuActivity;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentPuNetBinding;
import com.example.huoying.databinding.ItemNetMusicBinding;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class PuNetFragment extends BaseFragment<FragmentPuNetBinding> implements View.OnClickListener{
    private RAdapter adapter;
    /**
     * Backs the adapter directly; every update below mutates this list and then notifies the
     * adapter.
     */
    private List<QupuBean> datas = new ArrayList<>();
    /**
     * One-based page index sent to searchPu; page 1 replaces datas, later pages append.
     */
    private int pageNum = 1;
    /**
     * Query reused for every page request, so load-more pages continue the same search.
     */
    private String lastSearchText = "";
    /**
     * Receives the ids of tv1/tv2/tv3 clicks so the hosting activity can switch tabs.
     */
    private PuActivity.ClickTabListener tabListener;
    public PuNetFragment(PuActivity.ClickTabListener tabListener){
        this.tabListener = tabListener;
    }

    @Override
    protected void initView() {
        // Four items per row in the result grid.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ((TextView) viewBinding.emptyLayout.getRoot().findViewById(R.id.tv)).setText("请输入想要搜索的歌名并点击搜索");
        // The empty layout appears while datas is empty, with its text prompting the user to type
        // a song name and search.
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        viewBinding.btn2.setOnClickListener(v -> jumpWeb());
        viewBinding.searchLayout.et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                trySearch();
            }
            return false;
        });
        viewBinding.searchLayout.btn.setOnClickListener(v -> trySearch());
        // MyRecyclerView calls loadMore when the list is scrolled toward its end; tryLoadMore
        // decides whether a request is sent.
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                tryLoadMore();
            }
        });
        viewBinding.tv1.setOnClickListener(this);
        viewBinding.tv2.setOnClickListener(this);
        viewBinding.tv3.setOnClickListener(this);
    }

    /**
     * Gate for paging, written only by getSearchResult and its callbacks.
     */
    private boolean hasMore = false;
    private void tryLoadMore() {
        if (hasMore()) {
            // The page number advances before the request, so getSearchResult sends the next page.
            pageNum ++;
            getSearchResult();
        }
    }

    @Override
    protected void initData() {

    }
    private boolean hasMore() {
        return hasMore;
    }

    private void getSearchResult() {
        // Cleared before the request is sent, so repeated load-more triggers cannot start another
        // page until a successful response sets it again.
        hasMore = false;
        MusicApi.searchPu(getActivity(), lastSearchText, String.valueOf(pageNum), new IHttpCallBack<SearchPuBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                hasMore = false;
                YToast.shortToast(getContext(), "搜索失败");
            }

            @Override
            public void onSuccess(Call call, SearchPuBean result) {
                // An empty or null page leaves datas untouched and stops paging.
                if (result != null && ListUtils.isValid(result.getData())) {
                    List<QupuBean> pageData = result.getData();
                    // Entries already saved on disk are flagged as state 2 before being shown, so
                    // their button reads play instead of download.
                    List<QupuBean> checkedData = checkDownloadState(pageData);
                    if (pageNum == 1) {
                        datas.clear();
                    }
                    datas.addAll(checkedData);
                    // True only when this page holds the full 20 entries; for example a page of 20
                    // gives true, while a page of 15 gives false.
                    hasMore = pageData.size() == 20;
                    adapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            }
        });
    }

    /**
     * A new search starts at page 1 with the typed text; an empty box sends nothing.
     */
    private void trySearch() {
        String txt = viewBinding.searchLayout.et.getText().toString();
        if (TextUtils.isEmpty(txt))
            return;
        lastSearchText = txt;
        pageNum = 1;
        getSearchResult();
    }

    /**
     * Reads datas at bind time, so the row count and contents always follow the current list.
     */
    private class RAdapter extends RecyclerView.Adapter<QupuBeanVH>{
        @NonNull
        @Override
        public QupuBeanVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QupuBeanVH(ItemNetMusicBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QupuBeanVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class QupuBeanVH extends BaseVH2<ItemNetMusicBinding> {
        public QupuBeanVH(ItemNetMusicBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int pos) {
            // The bean is captured by the listeners below, so clicks act on the object that is
            // current at bind time.
            QupuBean qupuBean = datas.get(pos);
            viewBinding.tvName.setText(qupuBean.getQupu_detail_title());
            String playStr;
            if (TextUtils.isEmpty(qupuBean.getQupu_detail_singer())) {
                playStr = "未知";
            } else {
                playStr = qupuBean.getQupu_detail_singer();
            }
            viewBinding.tvDes.setText("歌手：" + playStr);

            // State 1 shows the progress percentage stored by the DownloadInfo event handler;
            // state 2 labels the button as play.
            if (qupuBean.getDownState() == 0) {
                viewBinding.btnDownload.setText("下载");
            } else if (qupuBean.getDownState() == 1) {
                viewBinding.btnDownload.setText(qupuBean.getProgress() + "%");
            } else if (qupuBean.getDownState() == 2) {
                viewBinding.btnDownload.setText("播放");
            }

            // The button plays a finished file or starts a download; in state 1 a click does
            // nothing.
            viewBinding.btnDownload.setOnClickListener(v -> {
                if (qupuBean.getDownState() == 2) {
                    // Before the player opens, MusicManager is set to type 3 with an empty list at
                    // index 0, and the local file path from DownloadManager is passed along.
                    MusicManager.getInstance().setMusicType(3);
                    MusicManager.getInstance().setMusicList(new ArrayList<>());
                    MusicManager.getInstance().setCurIndex(0);
                    JumpUtils.jumpPuPlayer(v.getContext(), qupuBean, DownloadManager.getInstance().getLocalFile(qupuBean).getPath(), "");
                } else if(qupuBean.getDownState() == 0) {
                    download(pos);
                }
            });

            // A row click plays only finished downloads; otherwise a toast asks the user to
            // download first.
            viewBinding.getRoot().setOnClickListener(v -> {
                if (qupuBean.getDownState() == 2) {
                    MusicManager.getInstance().setMusicType(3);
                    MusicManager.getInstance().setMusicList(new ArrayList<>());
                    MusicManager.getInstance().setCurIndex(0);
                    // Only the row click passes a download record for this bean to
                    // DownloadDBHelper.checkDownloadInfo; the button path skips this step.
                    checkDBInfo(qupuBean);
                    JumpUtils.jumpPuPlayer(v.getContext(), qupuBean, DownloadManager.getInstance().getLocalFile(qupuBean).getPath(), "");
                } else {
                    YToast.shortToast(getContext(), "请先下载");
                }
            });

        }
    }

    private void checkDBInfo(QupuBean qupuBean) {
        DownloadDBHelper.getInstance(getContext()).checkDownloadInfo(DownloadManager.getInstance().createDownloadInfo_Qupu(qupuBean));
    }

    /**
     * Mutates and returns the same list, setting state 2 where DownloadManager reports the bean as
     * downloaded and leaving other states as they are.
     */
    private List<QupuBean> checkDownloadState(List<QupuBean> data) {
        if (ListUtils.isValid(data)) {
            for (int i = 0; i < data.size(); i ++) {
                QupuBean qupuBean = data.get(i);
                boolean state = DownloadManager.getInstance().isDownload(qupuBean);
                if (state) {
                    qupuBean.setDownState(2);
                }
            }
        }
        return data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only type 3 downloads belong to this list; other types are ignored.
        if (downloadInfo.getType() != 3) return;
            for (int i = 0; i < datas.size(); i ++) {
                QupuBean qupuBean = datas.get(i);
                // A row is matched by its qupu_detail_path against the download URL, and only the
                // first match is updated because of the break.
                if (TextUtils.equals(qupuBean.getQupu_detail_path(), downloadInfo.getUrl())) {
                    // Percent is progress times 100 over total; for example 512 of 2048 gives 25.
                    qupuBean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                    // The "over" status marks the file as ready to play and registers it in the
                    // MediaStore audio table with its path and file name.
                    if ("over".equals(downloadInfo.getDownloadStatus())) {
                        qupuBean.setDownState(2);

                        // 放到媒体库
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Audio.Media.DATA, downloadInfo.getPath());

                        //添加标题
                        values.put(MediaStore.Audio.Media.TITLE, downloadInfo.getFileName());

                        try {
                            // A failed insert is printed and swallowed, so the row still moves to
                            // state 2.
                            getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        qupuBean.setDownState(1);
                    }
                    // Refreshes just the changed row instead of the whole grid.
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteEvent deleteEvent) {
        if (deleteEvent.getType() != 3) return;
        for (int i = 0; i < datas.size(); i ++) {
            // Rows are matched by title against the event id; every matching row is reset, and
            // rows already in state 0 are not redrawn.
            if (TextUtils.equals(datas.get(i).getQupu_detail_title(), deleteEvent.getId())) {
                if(datas.get(i).getDownState() != 0) {
                    datas.get(i).setDownState(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void download(int pos) {
        QupuBean qupuBean = datas.get(pos);
        // Only state 0 starts a download, so repeated taps during progress or after completion are
        // ignored.
        if (qupuBean.getDownState() == 0) {
            if (hasPer()) {
                DownloadManager.getInstance().downloadQupu(qupuBean);
            } else {
                // Kept so the download can start from onRequestPermissionsResult once the user
                // answers the prompt with request code 100.
                tempDownloadQupuBean = qupuBean;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    private boolean hasPer() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private QupuBean tempDownloadQupuBean = null;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults; a pending bean is
        // downloaded only if permission is now granted, and otherwise a toast asks the user to
        // allow it.
        if (hasPer() && tempDownloadQupuBean!=null){
            DownloadManager.getInstance().downloadQupu(tempDownloadQupuBean);
        } else {
            YToast.shortToast(getContext(), "请先允许权限才能下载哦");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
            case R.id.tv_2:
            case R.id.tv_3:
                // All three tab labels forward their view id to the activity's listener.
                tabListener.onClickTab(v.getId());
                break;
        }
    }

    /**
     * Opens a built-in web page titled as the online sheet-music library.
     */
    private void jumpWeb() {
        JumpUtils.jumpWeb2(getContext(), "在线曲谱", "https://www.score-library.example/");
    }
}
