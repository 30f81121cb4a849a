/*
 * Searches an online accompaniment catalog by keyword and shows the songs in a four-column grid,
 * loading further pages as the list scrolls and letting each song be downloaded or played. The
 * keyboard search action, the search button and the list's load-more hook all end in trySearch.
 * Its callback merges the results into datas and marks songs already on the device through
 * checkDownloadState. The fragment listens on the event bus for DownloadInfo progress and
 * DeleteEvent removals and redraws the matching row in place. Tab and search-button clicks pass a
 * double-click guard before their body runs, and tab ids are forwarded to the ClickTabListener
 * given in the constructor.
 */
package com.norbenor.ui.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.SearchMusicBean;
import com.norbenor.net.bean.Song;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.PuActivity;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.MyRecyclerView;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentMusiceNetBinding;
import com.example.huoying.databinding.ItemNetMusicBinding;
import com.example.huoying.db.DeleteEvent;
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

@IEventBus
public class MusicNetFragment extends BaseFragment<FragmentMusiceNetBinding> implements View.OnClickListener{

    /**
     * Receives the id of whichever of tv_1, tv_2 or tv_3 is tapped. onClickBody dereferences it
     * without a null check, so the constructor argument must be non-null.
     */
    private PuActivity.ClickTabListener tabListener;

    public MusicNetFragment(PuActivity.ClickTabListener tabListener) {
        this.tabListener = tabListener;
    }
    @Override
    protected void initData() {

    }

    private RAdapter adapter;
    /**
     * Shared by the adapter, the search callback, the event handlers and the view holders. The
     * first page of a search replaces the list object, so the holders always read it through this
     * field.
     */
    private List<Song> datas = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It is reset to 1 for a new search and advanced only
     * after a page returns at least one song, so an empty page is requested again on the next
     * load-more.
     */
    private int pageNum = 1;
    @Override
    protected void initView() {
        viewBinding.tv1.setBackgroundResource(R.drawable.ic_net_music);
        viewBinding.tv2.setBackgroundResource(R.drawable.ic_local_music);
        viewBinding.tv3.setBackgroundResource(R.drawable.ic_sd_music);
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(),4));
        // Registers the empty layout, whose prompt text is set at the end of this method, for when
        // there are no results.
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        viewBinding.searchLayout.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action resets paging. Returning false leaves the editor's
                // default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNum = 1;
                    trySearch();
                }
                return false;
            }
        });
        viewBinding.searchLayout.btn.setOnClickListener(v -> {
            // Builds a join point for this click and routes it through searchClickAdvice, so a
            // second tap within 650 ms of the first is dropped.
            JoinPoint event = Factory.makeJP(searchClickJoinPoint, this, this, v);
            searchClickAdvice(this, v, event, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) event);
        });
        // Load-more calls trySearch without resetting pageNum. It therefore fetches the page after
        // the last successful one, using whatever text is currently in the search box.
        viewBinding.rv.setLoadMoreInterface(new MyRecyclerView.LoadMoreInterface() {
            @Override
            public void loadMore() {
                trySearch();
            }
        });
        viewBinding.tv1.setOnClickListener(this);
        viewBinding.tv2.setOnClickListener(this);
        viewBinding.tv3.setOnClickListener(this);
        viewBinding.emptyLayout.tv.setText("请输入想要搜索的歌名并点击搜索");
    }

    /**
     * Requests page pageNum for the text in the search box, and an empty box sends nothing. A null
     * result or one with no songs leaves pageNum unchanged, and datas too unless it was the first
     * page, which empties the list. Otherwise the first
     * page replaces the list and later pages are merged in, then pageNum advances, download states
     * are refreshed and the whole grid is redrawn.
     */
    private void trySearch(){
        String keyword = viewBinding.searchLayout.et.getText().toString();
        if(TextUtils.isEmpty(keyword)) return;
        MusicApi.searchBanZouMusic(getActivity(), keyword, String.valueOf(pageNum), new IHttpCallBack<SearchMusicBean>(){

            @Override
            public void onFail(Call call, Exception e) {
                // The app context, as the fragment may have left its screen by now.
                YToast.shortToast(MyApplication.getInstance(),"搜索失败");
            }

            @Override
            public void onSuccess(Call call, SearchMusicBean searchMusicBean) {
                if(searchMusicBean == null ||!ListUtils.isValid(searchMusicBean.getData())){
                    // A new search that finds nothing empties the grid, so the last search's
                    // songs do not stay on screen.
                    if(pageNum == 1){
                        datas = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                if(pageNum == 1){
                    datas = searchMusicBean.getData();
                }else{
                    // Each new song is appended only when the scan reaches the last listed song
                    // without a songId match. Example: with A and B listed and a page of A and C,
                    // A breaks at j=0, and C is appended when j reaches 1.
                    for (int i = 0; i <searchMusicBean.getData().size(); i++) {
                        int j = 0;
                        for (; j <datas.size(); j++) {
                            if(datas.get(j).getSongId().equals(searchMusicBean.getData().get(i).getSongId())){
                                break;
                            }
                            if(j == datas.size() - 1){
                                datas.add(searchMusicBean.getData().get(i));
                            }
                        }
                    }
                }
                pageNum += 1;
                datas = checkDownloadState(datas);
                adapter.notifyDataSetChanged();
            }

        });
    }


    /**
     * Marks every song the DownloadManager reports as downloaded with state 2, meaning ready to
     * play. Other songs keep their current state, and the same list object is returned.
     */
    private List<Song> checkDownloadState(List<Song> datas){
        if(ListUtils.isValid(datas)){
            for (int i = 0; i < datas.size(); i++) {
                Song song = datas.get(i);
                boolean isDownload = DownloadManager.getInstance().isDownload(song);
                if(isDownload)song.setDownState(2);
            }
        }
        return datas;
    }


    /**
     * Matches the event to a row by the song's hqurl and updates only the first matching row.
     * Progress becomes a whole percentage computed in long arithmetic, so progress 512 of total
     * 2048 gives 512*100/2048 = 25.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        YLog.d(TAG, ">>>> " + downloadInfo.toString());
        for (int i = 0; i < datas.size(); i++) {
            Song downloadTask = datas.get(i);
            if (TextUtils.equals(downloadTask.getHqurl(), downloadInfo.getUrl())) {
                downloadTask.setProgress((int)(downloadInfo.getProgress()*100L/downloadInfo.getTotal()));
                // A finished download marks the row playable and inserts its path and file name
                // into the MediaStore audio table; insert failures are only logged. Any other
                // status shows the row as downloading with its percentage.
                if("over".equals(downloadInfo.getDownloadStatus())){
                    downloadTask.setDownState(2);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, downloadInfo.getPath());
                    values.put(MediaStore.Audio.Media.TITLE, downloadInfo.getFileName());
                    try {
                        getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    downloadTask.setDownState(1);
                }
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Type 1 deletions put every row with the deleted songId back to state 0, so its button offers
     * download again. Rows already at state 0 are skipped, which avoids redundant redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteEvent event) {
        if(event.getType() == 1){
            for (int i = 0; i < datas.size(); i++) {
                if(TextUtils.equals(datas.get(i).getSongId(), event.getId())){
                    if(datas.get(i).getDownState() == 0) continue;
                    datas.get(i).setDownState(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }


    /**
     * Acts only on rows in state 0. A missing write permission or an empty downloadurl both park
     * the song in tempDownloadSong and request the permission with code 100. The download then
     * resumes from onRequestPermissionsResult.
     */
    private void download(int i){
        Song song = datas.get(i);
        if(song.getDownState() == 0){
            if(hasPer() == false || TextUtils.isEmpty(song.getDownloadurl())){
                tempDownloadSong = song;
                //动态权限申请
                requestPermissions(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
                return;
            }
            DownloadManager.getInstance().downloadMusic(song);
        }
    }

    private boolean hasPer(){
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Song waiting on the permission dialog. It is not cleared after the download starts.
     */
    private Song tempDownloadSong = null;

    /**
     * Any result, whatever its request code, starts the parked download when the permission is now
     * held. Otherwise a toast asks the user to grant it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //监听结果进行下一步
        if(hasPer() && tempDownloadSong != null){
            DownloadManager.getInstance().downloadMusic(tempDownloadSong);
        }else
            YToast.shortToast(getContext(),"请先允许权限才能下载哦");
    }

    /**
     * Static join point descriptions built once when the class loads. The click handlers use them
     * to create a join point for each click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static JoinPoint.StaticPart searchClickJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Tab clicks pass through onClickAdvice and the same 650 ms double-click guard as the search
     * button before onClickBody runs.
     */
    @Override
    public void onClick(View view) {
        JoinPoint event = Factory.makeJP(onClickJoinPoint, this,this,view);
        onClickAdvice(this, view, event, SingleClickAspect.aspectOf(),  (ProceedingJoinPoint) event);
    }
    /**
     * Only the three tab ids are forwarded to tabListener; clicks from any other view are ignored.
     */
    private static final void onClickBody(MusicNetFragment fragment,View view,JoinPoint joinPoint) {
        switch(view.getId()){
            case R.id.tv_1:
            case R.id.tv_2:
            case R.id.tv_3:
                fragment.tabListener.onClickTab(view.getId());
        }
    }

    /**
     * A search from the button always starts over from page 1.
     */
    private static final void searchClickBody(MusicNetFragment fragment, View view, JoinPoint joinPoint) {
        fragment.pageNum = 1;
        fragment.trySearch();
    }

    /**
     * Describes onClick and the search button listener as method-execution join points. The advice
     * reads the Method from these signatures to check for DoubleClick.
     */
    private static  void  initJoinPoints() {
        Factory factory = new Factory("MusicNetFragment.java", MusicNetFragment.class);
        onClickJoinPoint  = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.norbenor.ui.fragment.MusicNetFragment", "android.view.View", "view", "", "void"), 249);
        searchClickJoinPoint      = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.fragment.MusicNetFragment", "android.view.View", "v", "", "void"), 87);
    }
    /**
     * If the signature's method carries DoubleClick, the body runs on every tap. Otherwise the
     * first View argument is found, and the body runs only when XClickUtil does not report a
     * repeat click on it within 650 ms. With no View argument nothing runs.
     */
    private static final void onClickAdvice(MusicNetFragment fragment, View clickView, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        //防止双重点击
        Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(fragment, clickView, proceedingJoinPoint);
            return;
        } else {
            View view = null;
            Object[] args = proceedingJoinPoint.getArgs();

            for (Object arg : args) {
                if (arg instanceof View) {
                    view = (View) arg;
                    break;
                }
            }
            if (view == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(view, 650L)) {
                onClickBody(fragment, clickView, proceedingJoinPoint);
            }
        }
    }

    /**
     * Applies the same guard as onClickAdvice, but ends in searchClickBody.
     */
    private static final void searchClickAdvice(MusicNetFragment fragment, View clickView, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        //防止双重点击
        Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            searchClickBody(fragment, clickView, proceedingJoinPoint);
            return;
        } else {
            View view = null;
            Object[] args = proceedingJoinPoint.getArgs();

            for (Object arg : args) {
                if (arg instanceof View) {
                    view = (View) arg;
                    break;
                }
            }
            if (view == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(view, 650L)) {
                searchClickBody(fragment, clickView, proceedingJoinPoint);
            }
        }
    }



    /**
     * Adapter over the fragment's datas field; every bind is delegated to SongVH.update.
     */
    private class RAdapter extends RecyclerView.Adapter<SongVH> {

        @Override
        public SongVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongVH(ItemNetMusicBinding.inflate(LayoutInflater.from(getContext()),parent,false));
        }

        @Override
        public void onBindViewHolder(SongVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }



    private class SongVH extends BaseVH2<ItemNetMusicBinding>{
        public SongVH(ItemNetMusicBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            //数据
            Song data = datas.get(position);
            //显示
            viewBinding.tvName.setText(data.getSongName());
            String originSinger = data.getOriginSinger();
            if(TextUtils.isEmpty(originSinger)){
                originSinger = "未知";
            }
            viewBinding.tvDes.setText("原唱："+originSinger);
            // The button label follows downState: 0 offers download, 1 shows the progress
            // percentage, 2 offers play.
            if(data.getDownState() == 0){
                viewBinding.btnDownload .setText("下载");
            }else if(data.getDownState() == 1){
                viewBinding.btnDownload .setText(data.getProgress()+"%");
            }else if(data.getDownState() == 2){
                viewBinding.btnDownload.setText("播放");
            }
            // Play hands the whole list and this row's position to MusicManager as music type 1
            // before opening the player. Download goes through the permission check in download.
            // Position and song are captured at bind time.
            viewBinding.btnDownload.setOnClickListener(v -> {
                if(data.getDownState() == 2){
                    MusicManager.getInstance().setMusicType(MusicManager.LOC_MUSIC);
                    MusicManager.getInstance().setMusicList(datas);
                    MusicManager.getInstance().setCurIndex(position);
                    JumpUtils.jumpMusicPlayer(v.getContext(), data,"");
                }else if(data.getDownState() == 0){
                    download(position);
                }
            });
            // Tapping the row itself hands the list and this row's position to MusicManager too,
            // then opens the player for this song.
            viewBinding.getRoot().setOnClickListener(v -> {
                MusicManager.getInstance().setMusicType(MusicManager.LOC_MUSIC);
                MusicManager.getInstance().setMusicList(datas);
                MusicManager.getInstance().setCurIndex(position);
                JumpUtils.jumpMusicPlayer(v.getContext(), data, "");
            });
        }
    }

}
