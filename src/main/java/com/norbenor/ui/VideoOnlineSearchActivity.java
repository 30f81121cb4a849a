/*
 * Shows server search results for the query in the launching intent's "search" extra, in a
 * two-column list that keeps loading pages as the user scrolls. getList requests the current
 * pageNum, and its callback replaces datas on page 1 or merges later pages into it. A new intent
 * restarts the search from page 1 with its own query. Rows can be downloaded and played, and
 * download progress from the event bus updates the matching row.
 */
package com.norbenor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.R;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.NewSearchVideoBean2;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.ActivityVideoOnlineSearchBinding;
import com.example.huoying.databinding.ItemVideoDetailBinding;
import com.example.huoying.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class VideoOnlineSearchActivity extends AppBaseActivity<ActivityVideoOnlineSearchBinding> {

    /**
     * Query sent with every page request; taken from the "search" extra in initView and again on
     * each new intent.
     */
    private String search;

    private NetAdapter netAdapter;
    /**
     * Rows read by NetAdapter at bind time; page 1 swaps in a new list and later pages are merged
     * into it.
     */
    private List<VideoBean> datas = new ArrayList<>();
    private List<VideoBean> saveDatas = new ArrayList<>();
    /**
     * One-based page number. tryLoadMore raises it before asking, and onFail lowers it back.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // A new query restarts paging at 1, so the reply replaces the old results rather than
            // merging into them.
            search = intent.getStringExtra("search");
            pageNum = 1;
            getList();
        }
    }

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "在线乐谱搜索");
        changeTitleColor(viewBinding.title, 0);
        changeTitleTextColor(viewBinding.title, getResources().getColor(R.color.black));
        // Read here rather than in initData, so the query is set before the first getList.
        search = getIntent().getStringExtra("search");
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        viewBinding.rv.setEmptyView(viewBinding.empty.getRoot());
        viewBinding.rv.setAdapter(netAdapter = new NetAdapter());
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                tryLoadMore();
            }
        });
    }

    @Override
    protected void initData() {
        getList();
    }

    private void getList() {
        // pageNum is sent as text and read again when the reply arrives.
        MusicApi.searchVideo(this, search,String.valueOf(pageNum), new IHttpCallBack<NewSearchVideoBean2>() {
            @Override
            public void onFail(Call call, Exception e) {
                // A later page that failed is asked for again by the next load-more.
                if (pageNum > 1) {
                    pageNum--;
                }
                YToast.shortToast(getContext(), "加载失败");
            }

            @Override
            public void onSuccess(Call call, NewSearchVideoBean2 result) {
                // On page 1 an empty reply only shows a toast and returns, so the rows already on
                // screen stay.
                if (pageNum == 1) {
                    if (result.getData() == null || result.getData().size() == 0) {
                        YToast.shortToast(VideoOnlineSearchActivity.this, "未在文件夹中搜索到该曲目");
                        return;
                    }
                    // Replacing the reference works because the adapter reads the datas field on
                    // every count and bind.
                    datas = MusicManager.getInstance().changeClass(result);
                } else {
                    ListUtils.mergeList(datas, MusicManager.getInstance().changeClass(result));
                }

                // Marks rows that DownloadManager already has as state 2, so they show "播放".
                checkDownload(datas);
                netAdapter.notifyDataSetChanged();
            }
        });
    }

    private void checkDownload(List<VideoBean> datas) {
        if (ListUtils.isValid(datas)) {
            for (VideoBean bean : datas) {
                if (DownloadManager.getInstance().isDownload(bean)) {
                    bean.setDownState(2);
                }
            }
        }
    }

    /**
     * With no total to compare against, every load-more request advances pageNum and fetches
     * again; a failed request takes it back.
     */
    private void tryLoadMore() {
        pageNum++;
        getList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only type 2 downloads belong to this list.
        if (downloadInfo.getType() != 2)
            return;

        for (int i = 0; i < datas.size(); i++) {
            VideoBean bean = datas.get(i);
            // Matches on the path stored by downloadVideo; only the first matching row is updated.
            if (TextUtils.equals(bean.getVideo_detail_path(), downloadInfo.getUrl())) {
                // Multiplying before dividing gives whole percents: 300 of 1200 gives 25.
                bean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                // Status "over" marks the row playable; any other status shows it as downloading.
                if ("over".equals(downloadInfo.getDownloadStatus())) {
                    bean.setDownState(2);
                } else {
                    bean.setDownState(1);
                }
                netAdapter.notifyItemChanged(i);
                return;
            }
        }

    }

    private class NetAdapter extends RecyclerView.Adapter<VideoVH> {

        @Override
        public VideoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoVH(ItemVideoDetailBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(VideoVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // A null datas shows as an empty list.
            return datas == null ? 0 : datas.size();
        }
    }

    private class VideoVH extends BaseVH2<ItemVideoDetailBinding> {

        public VideoVH(ItemVideoDetailBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // Binds from the current datas, so rows follow a replaced list after
            // notifyDataSetChanged.
            VideoBean bean = datas.get(position);
            viewBinding.tvName.setText(bean.getVideo_detail_title());
            viewBinding.tvDes.setText(bean.getVideo_detail_type());
            if (bean.getDownState() == 0) {//下载
                viewBinding.btnDownload.setText("下载");
            } else if (bean.getDownState() == 1) {//下载中
                viewBinding.btnDownload.setText(bean.getProgress() + "%");
            } else if (bean.getDownState() == 2) {//播放
                viewBinding.btnDownload.setText("播放");
            }

            viewBinding.btnDownload.setOnClickListener(v -> {
                // State 2 makes this track the player's only entry at index 0 before opening
                // playback; state 0 starts a download; state 1 does nothing.
                if (bean.getDownState() == 2) {
                    MusicManager.getInstance().setMusicType(2);
                    List<VideoBean> list = new ArrayList<>();
                    list.add(bean);
                    MusicManager.getInstance().setMusicList(list);
                    MusicManager.getInstance().setCurIndex(0);
                    JumpUtils.jumpVideoPlay(v.getContext(), bean);
                } else if (bean.getDownState() == 0) {
                    downloadVideo(bean);
                }
            });

            // Plays downloaded tracks only; for the others the row asks the user to download
            // first.
            viewBinding.getRoot().setOnClickListener(v -> {
                if (bean.getDownState() == 2) {
                    MusicManager.getInstance().setMusicType(2);
                    List<VideoBean> list = new ArrayList<>();
                    list.add(bean);
                    MusicManager.getInstance().setMusicList(list);
                    MusicManager.getInstance().setCurIndex(0);
                    JumpUtils.jumpVideoPlay(v.getContext(), bean);
                } else {
                    YToast.shortToast(getContext(), "请先下载");
                }
            });
        }
    }

    private void downloadVideo(VideoBean bean) {

        // Fetches the download link by id. On code 200 it stores the link as the path that onEvent
        // matches on, then hands the bean to DownloadManager.
        MusicApi.getDownloadUrl(getContext(), bean.getId(), new IHttpCallBack<BaseBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "获取下载链接失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean result) {
                // Any code other than 200 is treated as a failure, and the row stays in state 0.
                if (result.getCode() == 200) {
                    bean.setVideo_detail_path((String) result.getData());
                    bean.setNew(true);
                    DownloadManager.getInstance().downloadVideo(bean);
                } else {
                    YToast.shortToast(getContext(), "获取下载链接失败");
                }
            }
        });
    }


}
