/*
 * Shows the tracks of one album passed in the launching intent, in a two-column list that can be
 * paged and searched, and lets each row be downloaded or played. initData reads the album and asks
 * for page 1. getList sends the current pageNum and filterStr to the server, and its callback
 * either replaces or extends datas. Search, load-more and editor actions all funnel into getList
 * through trySearch or tryLoadMore. Download progress and deletion events from the event bus
 * update the matching rows of datas in place.
 */
package com.norbenor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.R;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.VideoAlbumDetailsBean;
import com.norbenor.net.bean.VideoAllAlbumListBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.ActivityVideoDetailBinding;
import com.example.huoying.databinding.ItemVideoDetailBinding;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class VideoDetailActivity extends AppBaseActivity<ActivityVideoDetailBinding> {

    /**
     * Album from the intent extra "data"; its type id selects the track list and its num is the
     * total used by hasMore.
     */
    private VideoAllAlbumListBean.RowsBean albumBean;
    /**
     * Search text sent with each request; reset only by trySearch.
     */
    private String filterStr;

    private NetAdapter netAdapter;
    /**
     * Rows shown by NetAdapter; a first-page reply replaces this reference and later pages are
     * merged into it.
     */
    private List<VideoBean> datas = new ArrayList<>();
    private List<VideoBean> saveDatas = new ArrayList<>();
    /**
     * One-based page to request; onSuccess compares it with 1 to choose between replacing and
     * merging.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        initTitle(viewBinding.title, "在线乐谱");
        changeTitleColor(viewBinding.title, 0);
        changeTitleTextColor(viewBinding.title, getResources().getColor(R.color.black));
        // Two columns; the empty view shows while the adapter has no rows.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        viewBinding.rv.setEmptyView(viewBinding.empty.getRoot());
        viewBinding.rv.setAdapter(netAdapter = new NetAdapter());
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                tryLoadMore();
            }
        });

        // Goes through SearchClickListener so that rapid repeated taps start only one search.
        viewBinding.tvSearch.setOnClickListener(new SearchClickListener(this));
        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                // Returning false leaves the editor action unconsumed, so default IME handling
                // still runs after the search starts.
                return false;
            }
        });
    }

    /**
     * Called from the search button and the keyboard search action; pageNum goes back to 1 so the
     * reply replaces the list instead of being appended.
     */
    final void trySearch() {
        filterStr = viewBinding.et.getText().toString();
        pageNum = 1;
        getList();
    }

    /**
     * Counts rows whose title contains filterStr, or every row when the filter is empty; titles
     * "A", "AB" and "C" with filter "A" give 2.
     */
    private int getDataSize() {
        if (StringUtils.isEmpty(filterStr)) {
            return datas.size();
        }

        int count = 0;

        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getVideo_detail_title().contains(filterStr)) {
                count++;
            }
        }

        return count;
    }

    private void tryLoadMore() {
        // A search inside the album is answered in one reply, with no pages to follow.
        if (!hasMore() || !StringUtils.isEmpty(filterStr)) {
            return;
        }
        pageNum++;
        getList();
    }

    /**
     * Compares loaded rows with the album total; num 25 with 20 rows loaded gives true, and 25
     * rows gives false.
     */
    private boolean hasMore() {
        return datas.size() < albumBean.getNum();
    }

    @Override
    protected void initData() {
        // Without an album there is no type id to query, so the activity toasts and finishes
        // before getList can run.
        albumBean = (VideoAllAlbumListBean.RowsBean) getIntent().getSerializableExtra("data");
        try {
            if (albumBean == null) {
                YToast.shortToast(MyApplication.getInstance(), "获取信息失败");
                finish();
                return;
            }
            viewBinding.tvAlbumName.setText(albumBean.getName());
            viewBinding.tvSongCount.setText("共" + albumBean.getNum() + "首");
        } catch (Exception e) {
            e.printStackTrace();
        }


        getList();
    }

    private void getList() {
        // The type id is sent as a string; filterStr may be empty, which asks for the plain album
        // page.
        MusicApi.getVideoDetail_new(getContext(), albumBean.getTypeId() + "", pageNum, filterStr, new IHttpCallBack<VideoAlbumDetailsBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "加载失败");
            }

            @Override
            public void onSuccess(Call call, VideoAlbumDetailsBean result) {
                // pageNum is read when the reply arrives. On page 1 an empty reply only shows a
                // toast, and the rows already on screen stay.
                if (pageNum == 1) {
                    if (result.getRows() == null || result.getRows().size() == 0) {
                        YToast.shortToast(VideoDetailActivity.this, "未在文件夹中搜索到该曲目");
                        return;
                    }
                    // Assigning a new list is enough because the adapter and view holders read the
                    // datas field each time they run.
                    datas = MusicManager.getInstance().changeClass(result);
                } else {
                    ListUtils.mergeList(datas, MusicManager.getInstance().changeClass(result));
                }
                // Rows DownloadManager already reports as downloaded are set to state 2, so they
                // show "播放".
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only type 2 downloads belong to this list.
        if (downloadInfo.getType() != 2)
            return;

        for (int i = 0; i < datas.size(); i++) {
            VideoBean bean = datas.get(i);
            // Matches on the path that downloadVideo stored from the fetched link; only the first
            // matching row is updated.
            if (TextUtils.equals(bean.getVideo_detail_path(), downloadInfo.getUrl())) {
                // Multiplying before dividing keeps whole percents: progress 512 of total 2048
                // gives 25.
                bean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                // Status "over" marks the row playable; any other status keeps it in the
                // downloading state with the new percent.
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

    private void recordDownload(String musicId) {
        MusicApi.recordDownload(getContext(), musicId + "", new IHttpCallBack<BaseBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "加载失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean result) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteEvent event) {
        if (event.getType() != 2)
            return;

        for (int i = 0; i < datas.size(); i++) {
            // Ids are compared as strings. Every matching row that is downloading or downloaded
            // goes back to state 0, and no early return stops the loop after the first match.
            if (TextUtils.equals(datas.get(i).getId() + "", event.getId()) && datas.get(i).getDownState() != 0) {
                datas.get(i).setDownState(0);
                netAdapter.notifyItemChanged(i);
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
            // Guards a null datas so that the list shows zero rows.
            return datas == null ? 0 : datas.size();
        }
    }

    private class VideoVH extends BaseVH2<ItemVideoDetailBinding> {

        public VideoVH(ItemVideoDetailBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // Reads the row from datas at bind time, so it follows whichever list is current.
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
                // State 2 replaces the player's list with this single track at index 0 before
                // opening playback; state 1 ignores the tap while the download runs.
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

            // Tapping the row plays only downloaded tracks; anything else asks the user to
            // download first.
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

        // Two steps: fetch the download link by id, then hand the bean to DownloadManager.
        // Progress then arrives through onEvent.
        MusicApi.getDownloadUrl(getContext(), bean.getId(), new IHttpCallBack<BaseBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "获取下载链接失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean result) {
                if (result.getCode() == 200) {
                    // The link becomes the bean's path, which is the key onEvent uses to find this
                    // row again.
                    bean.setVideo_detail_path((String) result.getData());
                    bean.setNew(true);
                    DownloadManager.getInstance().downloadVideo(bean);
                } else {
                    YToast.shortToast(getContext(), "获取下载链接失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
