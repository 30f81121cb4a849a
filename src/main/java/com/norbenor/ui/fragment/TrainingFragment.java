/*
 * Shows a grid of video albums for one category and a searchable, paged list of downloadable
 * videos. The album list loads on resume while it is still empty, and tapping an album goes
 * through SongClickListener. A search can start from the keyboard action or from the button, and
 * the button path first passes a repeated-tap filter. Each search resets paging and asks the
 * server for page 1. Scrolling to the end asks for the next page only while the last page was
 * full. Download progress arrives as events on the main thread and updates the matching row in
 * place.
 */
package com.norbenor.ui.fragment;

import android.content.ContentValues;
import android.os.Bundle;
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

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.SearchVideoBean;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.net.bean.VideoAlbumListBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.dialog.CDKDialog;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.FragmentTrainingBinding;
import com.example.huoying.databinding.ItemVideoNetBinding;
import com.example.huoying.databinding.ItemVideoTrainingBinding;
import com.example.huoying.download.DownloadInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 训练系统
@IEventBus
public class TrainingFragment extends BaseFragment<FragmentTrainingBinding> {
    /**
     * Join-point descriptor built once in the static initializer; each button click wraps it with
     * Factory.makeJP so the advice can read the method and its arguments.
     */
    private static JoinPoint.StaticPart searchClickJoinPoint = null;
    private RAdapter adapter;
    private NetAdapter netAdapter;
    /**
     * Albums shown by RAdapter. getAllAlbumInfo replaces the whole list, and while it is empty
     * every onResume fetches it again.
     */
    private List<VideoAlbumBean> datas = new ArrayList<>();
    /**
     * Page of the search list last asked for. trySearch resets it to 1 and loadMore pre-increments
     * it.
     */
    private int pageNum = 1;
    /**
     * Page of the most recent search request, read in onSuccess to decide whether to clear or
     * append.
     */
    private int searchPageNum = 1;
    /**
     * True only after a successful page that returned exactly 20 items; a failure or a shorter
     * page stops loadMore.
     */
    private boolean hasMore = false;
    /**
     * Query kept so loadMore can fetch later pages of the same search.
     */
    private String searchStr;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TrainingFragment.java", TrainingFragment.class);
        searchClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.fragment.TrainingFragment", "android.view.View", "v", "", "void"), 87);
    }

    // 防止快速重复点击
    private static final void onSearchClickAdvice(TrainingFragment fragment, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onSearchClickBody(fragment, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onSearchClickBody(fragment, view, proceedingPoint);
        }
    }

    @Override
    protected void initView() {
        // Albums are laid out five per row.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 5));
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        adapter.notifyDataSetChanged();

        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a search, and an empty field is ignored.
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(viewBinding.et.getText().toString())) {
                        searchStr = viewBinding.et.getText().toString();
                        trySearch();
                    }
                }
                return false;
            }
        });
        // The button goes through onSearchClickAdvice so rapid taps are filtered; the keyboard
        // path above has no such filter.
        viewBinding.btn.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(searchClickJoinPoint, this, this, v);
            onSearchClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });

        viewBinding.netRv.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBinding.netRv.setEmptyView(viewBinding.netEmpty.getRoot());
        viewBinding.netRv.setAdapter(netAdapter = new NetAdapter());
        // Called by MyRecyclerView when the list is scrolled to its end.
        viewBinding.netRv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                TrainingFragment.this.loadMore();
            }
        });
    }

    /**
     * Same check as the keyboard path: an empty query is ignored, otherwise it is stored and a
     * fresh search starts from page 1.
     */
    private static final void onSearchClickBody(TrainingFragment fragment, View view, JoinPoint point) {
        if (TextUtils.isEmpty(fragment.viewBinding.et.getText().toString())) {
            return;
        }
        fragment.searchStr = fragment.viewBinding.et.getText().toString();
        fragment.trySearch();
    }

    private void loadMore() {
        // Does nothing after a failure or a short page, so paging stops until the next trySearch.
        if (hasMore) {
            search(++pageNum);
        }
    }

    private void trySearch() {
        pageNum = 1;
        searchPageNum = 1;
        search(pageNum);
    }

    /**
     * The parameter hides the pageNum field; searchPageNum records it so the callback knows which
     * page answered.
     */
    private void search(int pageNum) {
        searchPageNum = pageNum;
        MusicApi.searchVideo2(getContext(), searchStr, String.valueOf(pageNum), new IHttpCallBack<SearchVideoBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                hasMore = false;
            }

            @Override
            public void onSuccess(Call call, SearchVideoBean result) {
                // Page 1 clears the previous results so a new query replaces them, even when it
                // finds nothing, while later pages are appended through mergeList.
                if (searchPageNum == 1) {
                    netAdapter.datas.clear();
                }
                if (result != null && ListUtils.isValid(result.getData())) {
                    ListUtils.mergeList(netAdapter.datas, checkDownload(result.getData()));
                    // For example, 20 items keep paging on, while 13 items mark the last page.
                    hasMore = result.getData().size() == 20;
                } else {
                    hasMore = false;
                }
                // The list is refreshed even when the result is empty, so the empty view can show.
                netAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Marks videos DownloadManager reports as already downloaded with state 2, so they show "播放".
     * It changes the beans in place and returns the same list.
     */
    private List<VideoBean> checkDownload(List<VideoBean> lastVideoBeans) {
        if (ListUtils.isValid(lastVideoBeans)) {
            // 判断是否下载的
            for (VideoBean lastVideoBean : lastVideoBeans) {
                if (DownloadManager.getInstance().isPxDownload(lastVideoBean)) {
                    lastVideoBean.setDownState(2);
                }
            }
        }
        return lastVideoBeans;
    }

    /**
     * Category id from the arguments; it stays "" without arguments and is sent with the album
     * request.
     */
    String type = "";
    /**
     * Puts firstId under "type", which initData reads back into the type field.
     */
    public static TrainingFragment create(String firstId) {
        Bundle args = new Bundle();
        args.putString("type", firstId);
        TrainingFragment trainFragment = new TrainingFragment();
        trainFragment.setArguments(args);
        return trainFragment;
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The album list is fetched only while it is empty. An empty server answer therefore
        // causes a new request on every resume.
        if (datas.size() == 0) {
            getAllAlbumInfo();
        }
    }

    // 获取所有视频专辑
    private void getAllAlbumInfo() {
        MusicApi.getAllVideoAlbumInfo_new(getContext(), type, new IHttpCallBack<VideoAlbumListBean>() {
            @Override
            public void onFail(Call call, Exception e) {
            }

            @Override
            public void onSuccess(Call call, VideoAlbumListBean result) {
                // Replaces the list reference; RAdapter and SongVH read the field on each call, so
                // they see the new list.
                datas = result.getData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class RAdapter extends RecyclerView.Adapter<SongVH> {
        @NonNull
        @Override
        public SongVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongVH(ItemVideoTrainingBinding.inflate(LayoutInflater.from(getContext()), parent, false));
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

    /**
     * Binds an album title and attaches a new SongClickListener that holds this fragment and that
     * album.
     */
    class SongVH extends BaseVH2<ItemVideoTrainingBinding> {
        public SongVH(ItemVideoTrainingBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            VideoAlbumBean album = datas.get(position);
            viewBinding.tvName.setText(album.getVideo_list_title());
            viewBinding.getRoot().setOnClickListener(new SongClickListener(TrainingFragment.this, album));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only events of type 2 concern this list; other download types are ignored.
        if (downloadInfo.getType() != 2) {
            return;
        }
        for (int i = 0; i < netAdapter.datas.size(); i++) {
            VideoBean downVideoBean = netAdapter.datas.get(i);
            // 找到当前信息
            if (TextUtils.equals(downVideoBean.getVideo_detail_path(), downloadInfo.getUrl())) {
                // The 100L makes the multiplication long, so large byte counts do not overflow
                // int; for example 512 of 2048 gives 25.
                downVideoBean.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getTotal()));
                // "over" marks the video as downloaded and registers the file in the video media
                // store; any other status keeps the row in the in-progress state 1.
                if ("over".equals(downloadInfo.getDownloadStatus())) {
                    downVideoBean.setDownState(2);
                    try {
                        // 下载完成刷新媒体库
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, downloadInfo.getPath());
                        values.put(MediaStore.Video.Media.TITLE, downloadInfo.getFileName());
                        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    downVideoBean.setDownState(1);
                }

                netAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private class NetAdapter extends RecyclerView.Adapter<VideoVH> {
        /**
         * Search results, cleared and appended in place and never replaced, so the reference read
         * by VideoVH and onEvent stays the same.
         */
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

    private class VideoVH extends BaseVH2<ItemVideoNetBinding> {
        public VideoVH(ItemVideoNetBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            VideoBean videoBean = netAdapter.datas.get(position);
            viewBinding.tvName.setText(videoBean.getVideo_detail_title());
            viewBinding.tvDes.setText(videoBean.getVideo_detail_type());
            // Button text follows the download state: 0 shows "下载", 1 shows the percent, and 2
            // shows "播放".
            if (videoBean.getDownState() == 0) {
                viewBinding.btnDownload.setText("下载");
            } else if (videoBean.getDownState() == 1) {
                viewBinding.btnDownload.setText(videoBean.getProgress() + "%");
            } else if (videoBean.getDownState() == 2) {
                viewBinding.btnDownload.setText("播放");
            }

            // State 1 is ignored, so tapping during a download does not start it again.
            viewBinding.btnDownload.setOnClickListener(v -> {
                if (videoBean.getDownState() == 2) {
                    jumpPlay(videoBean);
                } else if (videoBean.getDownState() == 0) {
                    downloadVideo(videoBean);
                }
            });
            // Tapping the row plays only a downloaded video; otherwise it shows a toast asking the
            // user to download first.
            viewBinding.getRoot().setOnClickListener(v -> {
                if (videoBean.getDownState() == 2) {
                    jumpPlay(videoBean);
                } else {
                    YToast.shortToast(getContext(),"请先下载");
                }
            });
        }
    }

    /**
     * Asks the server whether the user may use this video's type. If allowed, it loads a one-item
     * playlist into MusicManager with type 4 and index 0, then opens the player. If denied, it
     * opens CDKDialog. A missing detail bean does nothing.
     */
    private void jumpPlay(VideoBean videoBean) {
        MusicApi.userCheckVideoType(getContext(), videoBean.getVideo_type_id(), new IHttpCallBack<BaseBean2<String>>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "请检查网络");
            }

            @Override
            public void onSuccess(Call call, BaseBean2<String> result) {
                if (result.getDetailBean() != null) {
                    if (result.getDetailBean().isStatus()) {
                        MusicManager.getInstance().setMusicType(MusicManager.PXVIDEO_MUSIC);
                        List<VideoBean> musicList = new ArrayList<>();
                        musicList.add(videoBean);
                        MusicManager.getInstance().setMusicList(musicList);
                        MusicManager.getInstance().setCurIndex(0);
                        JumpUtils.jumpVideoPlay(getContext(), videoBean);
                    } else {
                        new CDKDialog(getContext(), 1).show();
                    }
                }
            }
        });
    }

    /**
     * Runs the same server check as jumpPlay before starting the download. Progress then comes
     * back through onEvent.
     */
    private void downloadVideo(VideoBean videoBean) {
        MusicApi.userCheckVideoType(getContext(), videoBean.getVideo_type_id(), new IHttpCallBack<BaseBean2<String>>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(getContext(), "请检查网络");
            }

            @Override
            public void onSuccess(Call call, BaseBean2<String> result) {
                if (result.getDetailBean() != null) {
                    if (result.getDetailBean().isStatus()) {
                        DownloadManager.getInstance().downloadPxVideo(videoBean);
                        YToast.shortToast(getContext(), "开始下载");
                    } else {
                        new CDKDialog(getContext(), 1).show();
                    }
                }
            }
        });
    }
}
