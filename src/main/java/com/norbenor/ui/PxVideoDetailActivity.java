/*
 * Lists the videos of one album, received in the launching intent under "data", as a two-column
 * grid where each row has a download button. Load-more callbacks raise pageNum and call getList
 * while datas holds fewer entries than the album's video count. Download progress and delete
 * events, handled on the main thread through @Subscribe, update the matching VideoBean in datas
 * and refresh only that row. A downloaded row plays its video through MusicManager and JumpUtils;
 * an undownloaded one offers a download.
 */
package com.norbenor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.api.Api2;
import com.norbenor.net.bean.SearchVideoBean;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.HttpMap;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.net2.NewYRequest;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.ActivityVideoDetailBinding;
import com.example.huoying.databinding.ItemVideoDetailBinding;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.download.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class PxVideoDetailActivity extends BaseActivity<ActivityVideoDetailBinding> {
    /**
     * Rows in display order; the adapter, both event handlers and hasMore read this list, and its
     * indexes are the positions passed to notifyItemChanged.
     */
    private List<VideoBean> datas = new ArrayList<>();
    private NetAdapter netAdapter;
    private VideoAlbumBean albumBean;
    /**
     * Starts at 1 and is raised by one in tryLoadMore before each later getList call.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        viewBinding.rv.setEmptyView(viewBinding.empty.getRoot());
        viewBinding.rv.setAdapter(netAdapter = new NetAdapter());
        // Load-more requests go through tryLoadMore, which does nothing once hasMore is false.
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                tryLoadMore();
            }
        });
    }

    private void tryLoadMore() {
        if (!hasMore())
            return;
        // Incremented before getList, so getList sees the new value.
        pageNum++;
        getList();
    }

    private boolean hasMore() {
        // True while fewer rows are held than the album's count, e.g. 20 of 45 gives true and 45
        // of 45 gives false; albumBean must already be set by initData.
        return datas.size() < albumBean.getVideo_list_num();
    }

    @Override
    protected void initData() {
        // Set before any load-more callback can run, since hasMore reads it; if the extra is
        // missing this is null and the next line throws.
        albumBean = (VideoAlbumBean) getIntent().getSerializableExtra("data");
        viewBinding.tvAlbumName.setText(albumBean.getVideo_list_title());
        viewBinding.tvSongCount.setText("共" + albumBean.getVideo_list_num() + "首");
        getList();
    }

    /**
     * Page pageNum of the course's videos from the old host (videoInfo/list by video_type_id);
     * each page is appended and checked against the training video folder.
     */
    private void getList() {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("video_type_id", albumBean.getId());
                map.put("pageNum", pageNum + "");
            }
        });
        NewYRequest.getInstance().get(getContext(), Api2.videoInfoVideo, SearchVideoBean.class, map, new IHttpCallBack<SearchVideoBean>() {
            @Override
            public void onSuccess(Call call, SearchVideoBean result) {
                ListUtils.mergeList(datas, result.getData());
                checkDownload(datas);
                netAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "加载失败");
            }
        }, "加载中...");
    }

    private void checkDownload(List<VideoBean> datas) {
        if (ListUtils.isValid(datas)) {
            for (VideoBean videoBean : datas) {
                if (DownloadManager.getInstance().isPxDownload(videoBean))
                    videoBean.setDownState(2);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only type 2 events concern this screen; all others are ignored.
        if (downloadInfo.getType() != 2)
            return;
        for (int i = 0; i < datas.size(); i++) {
            VideoBean mvBean = datas.get(i);
            if (TextUtils.equals(mvBean.getVideo_detail_path(), downloadInfo.getUrl())) {
                // Multiplying by 100 before dividing gives a whole percentage, e.g. progress 350
                // of total 1000 gives 35000 / 1000 = 35.
                mvBean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                if ("over".equals(downloadInfo.getDownloadStatus())) {
                    mvBean.setDownState(2);
                } else {
                    mvBean.setDownState(1);
                }
                netAdapter.notifyItemChanged(i);
                // Stops at the first row whose video_detail_path matches the URL, so at most one
                // row updates per event.
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteEvent deleteEvent) {
        if (deleteEvent.getType() == 2) {
            for (int i = 0; i < datas.size(); i++) {
                // Matched by id and, unlike the progress handler, every row is checked; rows
                // already at state 0 are skipped to avoid needless refreshes.
                if (TextUtils.equals(datas.get(i).getId(), deleteEvent.getId()) && datas.get(i).getDownState() != 0) {
                    datas.get(i).setDownState(0);
                    netAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The row's state is left unchanged here; the DownloadInfo handler updates it when an event
     * with a matching path arrives.
     */
    private void downloadVideo(VideoBean mvBean) {
        DownloadManager.getInstance().downloadPxVideo(mvBean);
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
            // A null list is treated as empty.
            return datas == null ? 0 : datas.size();
        }
    }

    private class VideoVH extends BaseVH2<ItemVideoDetailBinding> {

        public VideoVH(ItemVideoDetailBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            VideoBean bean = datas.get(position);
            viewBinding.tvName.setText(bean.getVideo_detail_title());
            viewBinding.tvDes.setText(bean.getVideo_detail_type());
            // downState: 0 not downloaded, 1 downloading, 2 downloaded
            if (bean.getDownState() == 0)
                viewBinding.btnDownload.setText("下载");
            else if (bean.getDownState() == 1) {
                viewBinding.btnDownload.setText(bean.getProgress() + "%");
            } else if (bean.getDownState() == 2)
                viewBinding.btnDownload.setText("播放");
            // The state is read when the button is clicked, not when bound, so a row refreshed by
            // an event acts on its latest state; state 1 does nothing.
            viewBinding.btnDownload.setOnClickListener(v -> {
                if (bean.getDownState() == 2) {
                    // Playback sets music type 4 and a one-item list holding only this video
                    // before opening the player.
                    MusicManager.getInstance().setMusicType(MusicManager.PXVIDEO_MUSIC);
                    List<VideoBean> temp = new ArrayList<>();
                    temp.add(bean);
                    MusicManager.getInstance().setMusicList(temp);
                    JumpUtils.jumpVideoPlay(v.getContext(), bean);
                } else if (bean.getDownState() == 0) {
                    downloadVideo(bean);
                }
            });
            // Tapping the row plays only a downloaded video; states 0 and 1 both show a toast
            // instead.
            viewBinding.getRoot().setOnClickListener(v -> {
                if (bean.getDownState() == 2) {
                    MusicManager.getInstance().setMusicType(MusicManager.PXVIDEO_MUSIC);
                    List<VideoBean> temp = new ArrayList<>();
                    temp.add(bean);
                    MusicManager.getInstance().setMusicList(temp);
                    JumpUtils.jumpVideoPlay(v.getContext(), bean);
                } else {
                    YToast.shortToast(getContext(), "请先下载");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
