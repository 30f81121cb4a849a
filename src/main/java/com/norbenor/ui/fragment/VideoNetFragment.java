/*
 * Shows two grids of online video content: albums five per row, fetched page by page, and videos
 * two per row, from a hot or new list. Search text opens a separate search screen, and three
 * header views pass their ids to the tab listener from the constructor. The hot, new and search
 * fetchers share pageNum and netVideoBeans: page 1 replaces the list, later pages append, and
 * checkDownload marks items already on disk. netAdapter.datas is the list the EventBus handlers
 * change in place, using downState 0 (not downloaded), 1 (downloading, shows percent) and 2
 * (downloaded, plays).
 */
package com.norbenor.ui.fragment;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.HotListBean;
import com.norbenor.net.bean.NewSearchVideoBean2;
import com.norbenor.net.bean.VideoAllAlbumListBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.VideoActivity;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentVideoNetBinding;
import com.example.huoying.databinding.ItemVideoAlbumtypeNetBinding;
import com.example.huoying.databinding.ItemVideoNetBinding;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class VideoNetFragment extends BaseFragment<FragmentVideoNetBinding> implements View.OnClickListener {
    /**
     * Album rows gathered across pages by getAllAlbumInfo. AlbumAdapter and updateAlbumTitle read
     * this field directly, so replacing it is seen on the next notify.
     */
    private List<VideoAllAlbumListBean.RowsBean> albumBeans = new ArrayList<>();
    /**
     * Holds the checkDownload result for the hot and new lists. That result is the same object as
     * netVideoBeans, because checkDownload returns its argument.
     */
    private List<VideoBean> lastVideoBeans = new ArrayList<>();
    /**
     * Working list that the hot, new and search responses replace on page 1 and append to on later
     * pages.
     */
    private List<VideoBean> netVideoBeans = new ArrayList<>();
    /**
     * Receives the view ids forwarded by onClick, which calls it without a null check, so it must
     * be non-null by the time those views are tapped.
     */
    private VideoActivity.ClickTabListener clickTabListener;//点击标题tab事件监听

    public VideoNetFragment(VideoActivity.ClickTabListener clickTabListener) {
        this.clickTabListener = clickTabListener;
    }

    /**
     * Next page for the hot, new and search requests. Only a non-empty response increments it, and
     * tab taps reset it to 1. Example: tapping Hot sets 1, the response replaces the list, and
     * pageNum becomes 2.
     */
    int pageNum = 1;
    /**
     * Next album page, incremented only after a non-empty album response. After an empty page, the
     * next loadMore asks for the same page again.
     */
    private int albumPageNum = 1;
    /**
     * Text of the last search submitted from the input box.
     */
    String searchStr = "";
    /**
     * Set to 1 when the hot list is requested and to 2 when the new list is requested.
     */
    private int type = 1;

    //防止快速重复点击
    private static boolean isValidClick(View v) {
        // Returns false for a null view or when XClickUtil reports a fast double click on v with
        // 650 as the threshold. Every click handler here returns early on false.
        YLog.d("aroundJoinPoint");
        return v != null && !XClickUtil.isFastDoubleClick(v, 650L);
    }

    @Override
    protected void initView() {
        viewBinding.localRv.setEmptyView(viewBinding.localEmpty.getRoot());
        // Albums are laid out five per row.
        viewBinding.localRv.setLayoutManager(new GridLayoutManager(getContext(), 5));
        viewBinding.localRv.setAdapter(albumAdapter = new AlbumAdapter());
        viewBinding.netRv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.netRv.setEmptyView(viewBinding.netEmpty.getRoot());
        viewBinding.netRv.setAdapter(netAdapter = new NetAdapter());
        // Replaces the linear manager set above, so the net list shows two videos per row.
        viewBinding.netRv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-empty query opens the online search screen and consumes the action. Empty
                // text shows a toast and returns false, so the editor handles the action itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(viewBinding.et.getText().toString())) {
                        searchStr = viewBinding.et.getText().toString();
                        JumpUtils.jumpVideoOnlineSearch(getContext(), searchStr);
                        return true;
                    } else {
                        YToast.shortToast(getContext(), "输入不能为空");
                    }
                }
                return false;
            }
        });
        viewBinding.btn.setOnClickListener(v -> {
            // The button does the same check and jump as the keyboard search action, with the
            // double-click guard added.
            if (!isValidClick(v)) {
                return;
            }
            if (TextUtils.isEmpty(viewBinding.et.getText().toString())) {
                YToast.shortToast(getContext(), "输入不能为空");
                return;
            }
            searchStr = viewBinding.et.getText().toString();
            JumpUtils.jumpVideoOnlineSearch(getContext(), searchStr);
        });
        viewBinding.tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isValidClick(v)) {
                    return;
                }
                // Highlights the selected tab and dims the other, clears the input and resets
                // pageNum to 1, so the hot response replaces the list instead of appending to it.
                viewBinding.tvHot.setTextColor(getResources().getColor(com.cast.R.color.white));
                viewBinding.tvNew.setTextColor(getResources().getColor(R.color.textColor1));
                viewBinding.et.setText("");
                pageNum = 1;
                getHotInfo();
            }
        });
        viewBinding.tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isValidClick(v)) {
                    return;
                }
                // Mirror of the hot tab handler; the new-list response replaces the list because
                // pageNum is reset first.
                viewBinding.tvNew.setTextColor(getResources().getColor(com.cast.R.color.white));
                viewBinding.tvHot.setTextColor(getResources().getColor(R.color.textColor1));
                viewBinding.et.setText("");
                pageNum = 1;
                getNewInfo();
            }
        });
        // Reaching the end of the net list requests nothing, so only the first page of the hot or
        // new list is shown.
        viewBinding.netRv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
            }
        });

        viewBinding.localRv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                // Requests album page albumPageNum; the response appends to albumBeans.
                getAllAlbumInfo();
            }
        });
        // These three views go through onClick, which forwards their ids to clickTabListener.
        viewBinding.llLocalDynamicSpectrum.setOnClickListener(this);
        viewBinding.llNetDynamicSpectrum.setOnClickListener(this);
        viewBinding.tvUSB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!isValidClick(v)) {
            return;
        }
        // Only these three ids are forwarded; other views registered with this listener are
        // ignored.
        if (v.getId() == R.id.ll_local_dynamic_spectrum
                || v.getId() == R.id.ll_net_dynamic_spectrum
                || v.getId() == R.id.tvUSB) {
            clickTabListener.onClickTab(v.getId());
        }
    }

    @Override
    protected void initData() {
        // The starting state matches the hot tab: Hot is highlighted, and album page 1 and hot
        // page 1 are requested together.
        viewBinding.tvHot.setTextColor(getResources().getColor(com.cast.R.color.white));
        viewBinding.tvNew.setTextColor(getResources().getColor(R.color.textColor1));
        getAllAlbumInfo();
        getHotInfo();
    }

    /**
     * Fetches page pageNum of video search results for the text in the input. Page 1 replaces
     * netVideoBeans, later pages append, and the adapter shows the list after checkDownload marks
     * downloaded items.
     */
    private void trySearch() {
        String keyword = viewBinding.et.getText().toString();
        if (!searchStr.equals(keyword)) {
            viewBinding.et.setText(searchStr);
        }
        MusicApi.searchVideo(getActivity(), keyword, String.valueOf(pageNum), new IHttpCallBack<NewSearchVideoBean2>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "搜索失败");
            }

            @Override
            public void onSuccess(Call call, NewSearchVideoBean2 newSearchVideoBean2) {
                // Null or empty data leaves both the list and pageNum unchanged, so a repeated
                // call asks for the same page again.
                if (newSearchVideoBean2 != null && ListUtils.isValid(newSearchVideoBean2.getData())) {
                    if (pageNum == 1) {
                        // changeClass converts the response into VideoBean items; replacing the
                        // list on page 1 drops items from the previous tab or search.
                        netVideoBeans = MusicManager.getInstance().changeClass(newSearchVideoBean2);
                    } else {
                        netVideoBeans.addAll(MusicManager.getInstance().changeClass(newSearchVideoBean2));
                    }
                    pageNum += 1;
                    // netAdapter.datas points at this same list, so later download and delete
                    // events change these beans in place.
                    netVideoBeans = checkDownload(netVideoBeans);
                    netAdapter.datas = netVideoBeans;
                    netAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更新热门数据
     */
    final void getHotInfo() {
        // Requests hot page pageNum. Callers set pageNum first: 1 means replace, anything higher
        // means append.
        type = 1;
        MusicApi.getHotListVideo(getContext(), pageNum + "", new IHttpCallBack<HotListBean>() {
            @Override
            public void onSuccess(Call call, HotListBean videoBeans) {
                // An empty page changes nothing, including pageNum.
                if (videoBeans.getData() != null
                        && videoBeans.getData().size() != 0) {
                    if (pageNum == 1) {
                        netVideoBeans = MusicManager.getInstance().changeClass(videoBeans);
                    } else {
                        netVideoBeans.addAll(MusicManager.getInstance().changeClass(videoBeans));
                    }
                    pageNum += 1;
                    // Because checkDownload returns its argument, lastVideoBeans, netVideoBeans
                    // and netAdapter.datas all refer to one list after this.
                    lastVideoBeans = checkDownload(netVideoBeans);
                    netAdapter.datas = lastVideoBeans;
                    netAdapter.notifyDataSetChanged();
                }
            }

            // Failures are silent, and the list keeps what it already showed.
            @Override
            public void onFail(Call call, Exception e) {
            }
        });
    }

    final void getNewInfo() {
        // Same flow as getHotInfo, but it reads the new-video list.
        type = 2;
        MusicApi.getNewListVideo(getContext(), pageNum + "", new IHttpCallBack<HotListBean>() {
            @Override
            public void onSuccess(Call call, HotListBean videoBeans) {
                if (videoBeans.getData() != null
                        && videoBeans.getData().size() != 0) {
                    if (pageNum == 1) {
                        netVideoBeans = MusicManager.getInstance().changeClass(videoBeans);
                    } else {
                        netVideoBeans.addAll(MusicManager.getInstance().changeClass(videoBeans));
                    }
                    pageNum += 1;
                    lastVideoBeans = checkDownload(netVideoBeans);
                    netAdapter.datas = lastVideoBeans;
                    netAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Call call, Exception e) {
            }
        });
    }

    //检查列表中是否有已经下载的
    private List<VideoBean> checkDownload(List<VideoBean> netVideoBeans) {
        // Sets state 2 on each bean that DownloadManager reports as downloaded. Other beans keep
        // their current state, so nothing is reset here. The list passed in is returned, and a
        // null or empty list passes through unchanged.
        if (ListUtils.isValid(netVideoBeans)) {
            for (VideoBean videoBean : netVideoBeans) {
                if (DownloadManager.getInstance().isDownload(videoBean)) {
                    videoBean.setDownState(2);
                }
            }
        }
        return netVideoBeans;
    }


    private void getAllAlbumInfo() {
        MusicApi.getAllVideoAlbumInfo(getContext(), albumPageNum, new IHttpCallBack<VideoAllAlbumListBean>() {
            @Override
            public void onSuccess(Call call, VideoAllAlbumListBean videoAllAlbumListBean) {
                // On page 1 the list is replaced before the empty check, so an empty first page
                // still leaves albumBeans empty.
                if (albumPageNum == 1) albumBeans = new ArrayList<>();
                if (videoAllAlbumListBean.getRows() == null
                        || videoAllAlbumListBean.getRows().length <= 0) return;

                for (int i = 0; i < videoAllAlbumListBean.getRows().length; i++) {
                    // Null rows are skipped, so albumBeans never holds null, which AlbumVH.update
                    // and updateAlbumTitle rely on.
                    if (videoAllAlbumListBean.getRows()[i] != null)
                        albumBeans.add(videoAllAlbumListBean.getRows()[i]);
                }
                albumPageNum++;
                // The title total covers every loaded album, not just this page.
                updateAlbumTitle();
                albumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Call call, Exception e) {
            }
        });
    }

    /**
     * Album rows open the album detail screen. A VideoBean always starts a download whatever its
     * video_type_id is, and other types are ignored.
     */
    private void checkHasPower(Object o) {
        if (o instanceof VideoAllAlbumListBean.RowsBean) {
            VideoAllAlbumListBean.RowsBean rowsBean = (VideoAllAlbumListBean.RowsBean) o;
            JumpUtils.jumpVideoDetail(getContext(), rowsBean);
        } else if (o instanceof VideoBean) {
            VideoBean bean = (VideoBean) o;
            if (bean.getVideo_type_id().equals("0")) {
                //直接下载
                downloadVideo(bean);
                return;
            }
            //直接下载
            downloadVideo(bean);
        }
    }

    //更新专辑标题
    private void updateAlbumTitle() {
        // albumAdapter is assigned in initView; until then the title is left alone.
        if (albumAdapter == null) return;
        int num = 0;
        for (int i = 0; i < albumBeans.size(); i++) {
            // A null count adds 0. Example: counts 3, null and 5 give 8 in the title.
            num += albumBeans.get(i).getNum() == null ? 0 : albumBeans.get(i).getNum();
        }
        viewBinding.tvNum.setText("共" + num + "首");
    }


    private AlbumAdapter albumAdapter;
    private NetAdapter netAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) { //只用于视频类型的更新(全局)
        // Only type 2 download events are handled here.
        if (downloadInfo.getType() != 2) {
            return;
        }
        /**
         * 下载更新(全局)
         */
        if (netAdapter.datas == null) {
            return;
        }
        for (int i = 0; i < netAdapter.datas.size(); i++) {
            VideoBean bean = netAdapter.datas.get(i);
            // Matches on the download URL, which downloadVideo stored in video_detail_path before
            // starting. The break after the first match means only one row is updated.
            if (TextUtils.equals(bean.getVideo_detail_path(), downloadInfo.getUrl())) {
                // Percent from bytes: 30 of 120 gives 30*100/120 = 25. The 100L makes the product
                // long, so large files do not overflow int.
                bean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                if ("over".equals(downloadInfo.getDownloadStatus())) {
                    bean.setDownState(2);
                    //登记到媒体库
                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, downloadInfo.getPath());
                        values.put(MediaStore.Video.Media.TITLE, downloadInfo.getFileName());
                        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //上报
                    recordDownload(bean.getId());
                } else {
                    // Any status other than "over" counts as in progress, so the button shows the
                    // progress percent.
                    bean.setDownState(1);
                }
                // Only the changed row is rebound, not the whole list.
                netAdapter.notifyItemChanged(i);
                break;
            }

        }
    }

    //上报数据
    private void recordDownload(String videoId) {
        // Reports the finished download by video id. Failure shows a toast and success is ignored.
        MusicApi.recordDownload(getContext(), videoId + "", new IHttpCallBack<BaseBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "加载失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteEvent deleteEvent) {
        // Resets matching type 2 rows to state 0 so their button offers a download again. There is
        // no break, so every row with that id is reset, and only rows not already at 0 are
        // rebound.
        if (deleteEvent.getType() == 2) {
            for (int i = 0; i < netAdapter.datas.size(); i++) {
                if (TextUtils.equals(netAdapter.datas.get(i).getId(), deleteEvent.getId())) {
                    if (netAdapter.datas.get(i).getDownState() != 0) {
                        netAdapter.datas.get(i).setDownState(0);
                        netAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }


    /**
     * datas is replaced wholesale by the fetchers, and getItemCount treats null as empty.
     */
    private class NetAdapter extends RecyclerView.Adapter<VideoVH> {
        private List<VideoBean> datas = new ArrayList<>();

        @NonNull
        @Override
        public VideoVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoVH(ItemVideoNetBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }
    }

    /**
     * Has no list of its own; it reads the fragment's albumBeans on every bind and count.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumVH> {
        @NonNull
        @Override
        public AlbumVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumVH(ItemVideoAlbumtypeNetBinding.inflate(LayoutInflater.from(getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return albumBeans == null ? 0 : albumBeans.size();
        }
    }


    private class VideoVH extends BaseVH2<ItemVideoNetBinding> {
        public VideoVH(@NonNull ItemVideoNetBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // The button label follows downState: 0 shows download, 1 shows the progress percent,
            // 2 shows play.
            VideoBean videoBean = netAdapter.datas.get(position);
            viewBinding.tvName.setText(videoBean.getVideo_detail_title());
            viewBinding.tvDes2.setText(videoBean.getVideo_detail_type());
            viewBinding.tvDes.setText(videoBean.getTone().equals("") ? "" : videoBean.getTone());
            if (videoBean.getDownState() == 0) {
                viewBinding.btnDownload.setText("下载");
            } else if (videoBean.getDownState() == 1) {
                viewBinding.btnDownload.setText(videoBean.getProgress() + "%");
            } else if (videoBean.getDownState() == 2) {
                viewBinding.btnDownload.setText("播放");
            }
            viewBinding.btnDownload.setOnClickListener(v -> {
                // Playing loads MusicManager with type 2 and a one-item list at index 0 before
                // opening the player. A bean in state 1 falls through both branches, so taps
                // during a download do nothing.
                if (videoBean.getDownState() == 2) {//播放
                    MusicManager.getInstance().setMusicType(2);
                    List<VideoBean> videoBeans = new ArrayList<>();
                    videoBeans.add(videoBean);
                    MusicManager.getInstance().setMusicList(videoBeans);
                    MusicManager.getInstance().setCurIndex(0);
                    JumpUtils.jumpVideoPlay(v.getContext(), videoBean);
                } else if (videoBean.getDownState() == 0){
                    // A bean without an id cannot be used to request a download link, so the
                    // tap stops here with a toast.
                    if (StringUtils.isEmpty(videoBean.getId())) {
                        YToast.shortToast(getContext(), "歌曲id为空");
                        return;
                    }
                    /**
                     * 未下载的开始下载
                     */
                    checkHasPower(videoBean);
                }
            });
            viewBinding.getRoot().setOnClickListener(v -> {
                // A row tap plays only downloaded videos; otherwise it asks the user to download
                // first.
                if (videoBean.getDownState() == 2) {
                    MusicManager.getInstance().setMusicType(2);
                    List<VideoBean> videoBeans = new ArrayList<>();
                    videoBeans.add(videoBean);
                    MusicManager.getInstance().setMusicList(videoBeans);
                    MusicManager.getInstance().setCurIndex(0);
                    JumpUtils.jumpVideoPlay(v.getContext(), videoBean);
                } else {
                    YToast.shortToast(getContext(), "请先下载");
                }

            });

        }
    }

    private class AlbumVH extends BaseVH2<ItemVideoAlbumtypeNetBinding> {
        public AlbumVH(@NonNull ItemVideoAlbumtypeNetBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            // Binds the album name and count; a tap opens the album detail screen through
            // checkHasPower.
            VideoAllAlbumListBean.RowsBean rowsBean = albumBeans.get(position);
            viewBinding.tvName.setText(rowsBean.getName());
            viewBinding.tvNum.setText("数量：" + rowsBean.getNum());
            viewBinding.getRoot().setOnClickListener(v -> {
                checkHasPower(rowsBean);
            });
        }
    }


    /**
     * 下载
     */
    private void downloadVideo(VideoBean videoBean) {
        // Asks for a download link by video id. On code 200 the returned string becomes
        // video_detail_path, which DownloadInfo events later match on, and the bean is flagged new
        // and handed to DownloadManager. Any other code, or a failed request, only shows a toast.
        MusicApi.getDownloadUrl(getContext(), videoBean.getId(), new IHttpCallBack<BaseBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "获取下载链接失败");
            }

            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                if (baseBean.getCode() == 200) {
                    videoBean.setVideo_detail_path((String) baseBean.getData());
                    videoBean.setNew(true);
                    DownloadManager.getInstance().downloadVideo(videoBean);
                } else {
                    YToast.shortToast(getContext(), "获取下载链接失败");
                }
            }
        });
    }
}
