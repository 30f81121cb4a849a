/*
 * Lists the user's collected type 3 items from the local download database, filtered by the search
 * text, and shows only those the DownloadManager reports as downloaded. trySearch stores the
 * keyword in filterStr, and loadLocal queries the database and rebuilds datas as ItemData pairs of
 * the parsed QupuBean and its collected flag. Later reloads reuse filterStr. Event bus handlers
 * reload the list when a type 3 download finishes or an item becomes collected, and drop rows on
 * deletion or uncollection. A row is uncollected through its collect icon and deleted through a
 * long press followed by confirmation.
 */
package com.norbenor.ui.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.ui.dialog.DelVideoDialog;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentMusiceCollectBinding;
import com.example.huoying.databinding.ItemLocalMusicBinding;
import com.example.huoying.db.CollEvent;
import com.example.huoying.db.DeleteEvent;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class PuCollectFragment extends BaseFragment<FragmentMusiceCollectBinding> {

    /**
     * Static join point for the search button listener, built once when the class loads.
     */
    private static JoinPoint.StaticPart searchClickJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Last searched keyword, which initData and the event handlers reload with. Before any search
     * it is null, and that null is passed to the database filter.
     */
    private String filterStr;
    private RAdapter adapter;
    private List<ItemData> datas = new ArrayList<>();

    private static void initJoinPoints() {
        Factory factory = new Factory("PuCollectFragment.java", PuCollectFragment.class);
        searchClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.fragment.PuCollectFragment", "android.view.View", "v", "", "void"), 60);
    }

    /**
     * Runs searchClickBody at once if the signature's method carries DoubleClick. Otherwise it
     * needs a View argument, and it drops taps that XClickUtil flags as repeats within 650 ms.
     */
    private static final void searchClickAdvice(PuCollectFragment fragment, View clickView, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        //防止双重点击
        Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            searchClickBody(fragment, clickView, proceedingJoinPoint);
            return;
        }
        View view = null;
        for (Object arg : proceedingJoinPoint.getArgs()) {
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

    @Override
    protected void initView() {
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        viewBinding.searchLayout.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the editor's default handling of the search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                return false;
            }
        });
        viewBinding.searchLayout.btn.setOnClickListener(v -> {
            JoinPoint event = Factory.makeJP(searchClickJoinPoint, this, this, v);
            searchClickAdvice(this, v, event, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) event);
        });
    }

    private static final void searchClickBody(PuCollectFragment fragment, View view, JoinPoint joinPoint) {
        fragment.trySearch();
    }

    /**
     * An empty box is ignored and leaves the previous filter and list in place.
     */
    private void trySearch(){
        String keyword = viewBinding.searchLayout.et.getText().toString();
        if(TextUtils.isEmpty(keyword)) return;
        filterStr = keyword;
        loadLocal(keyword);
    }

    private void loadLocal(String filter){
        // Queries collected type 3 tasks matching the filter, then replaces datas outright and
        // redraws every row.
        datas = checkDownloadState(DownloadDBHelper.getInstance(getContext()).getAllCollTasksByFilter(3,filter));
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses each task's stored JSON into a QupuBean and leaves out items the DownloadManager does
     * not report as downloaded, so the result can be shorter than the query. Null or empty input
     * yields an empty list.
     */
    private List<ItemData> checkDownloadState(List<DownloadTask> datas){
        List<ItemData> nDatas = new ArrayList<>();
        if(ListUtils.isValid(datas)){
            for (int i = 0; i < datas.size(); i++) {
                DownloadTask downloadTask = datas.get(i);
                QupuBean qupuBean = new Gson().fromJson(downloadTask.getJson(), QupuBean.class);
                boolean isDownload = DownloadManager.getInstance().isDownload(qupuBean);
                if(isDownload){
                    ItemData itemData = new ItemData();
                    itemData.song = qupuBean;
                    itemData.isColl = downloadTask.isColl();
                    nDatas.add(itemData);
                }
            }
        }
        return nDatas;
    }

    @Override
    protected void initData() {
        loadLocal();
    }

    /**
     * Only finished type 3 downloads trigger a reload with the current filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        if("over".equals(downloadInfo.getDownloadStatus())){
            if(downloadInfo.getType() == 3){
                loadLocal();
            }
        }
    }

    /**
     * Type 3 deletions remove rows whose title equals the event id.
     */
    @Subscribe
    public void onEvent(DeleteEvent event) {
        if(event.getType() == 3){
            for (int i = 0; i < datas.size(); i++) {
                if(TextUtils.equals(datas.get(i).song.getQupu_detail_title(), event.getId())){
                    datas.remove(i);
                    adapter.notifyItemRemoved(i);
                    i--;
                }
            }
        }
    }


    /**
     * Asks for confirmation, then deletes through DownloadManager. This method leaves datas
     * untouched, so rows leave the list only through the DeleteEvent handler.
     */
    private void del(ItemData itemData){
        QupuBean qupuBean = itemData.song;
        DelVideoDialog dialog = new DelVideoDialog(getContext());
        dialog.setContent("是否删除"+qupuBean.getQupu_detail_title()+"?").setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().delete(qupuBean);
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Flips the flag, and an uncollected item leaves the list at once. The index is read before
     * removal so the adapter is told the right position, and the database is updated in both
     * cases.
     */
    private void changeColl(ItemData itemData){
        itemData.isColl = !itemData.isColl;
        if(itemData.isColl==false){
            int indexOf = datas.indexOf(itemData);
            datas.remove(itemData);
            adapter.notifyItemRemoved(indexOf);
        }
        DownloadDBHelper.getInstance(getContext()).changeColl(3, itemData.song.getId(), itemData.isColl);
    }


    /**
     * Pairs a parsed item with its collected flag, which changeColl flips in place.
     */
    private class ItemData{
        QupuBean song;
        boolean isColl;
    }

    /**
     * A type 3 task that becomes collected reloads the filtered list. One that becomes uncollected
     * removes the rows with a matching id.
     */
    @Subscribe
    public void onEvent(CollEvent event) {
        if(event.getTask().getType() == 3){
            if(event.getTask().isColl()){
                loadLocal();
            }else{
                for (int i = 0; i < datas.size(); i++) {
                    if(TextUtils.equals(datas.get(i).song.getId(), event.getTask().getId())){
                        datas.remove(i);
                        adapter.notifyItemRemoved(i);
                    }
                }
            }
        }
    }

    /**
     * Reloads using the last searched keyword.
     */
    private void loadLocal(){
        loadLocal(filterStr);
    }


    private class RAdapter extends RecyclerView.Adapter<QupuBeanVH> {

        @Override
        public QupuBeanVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QupuBeanVH(ItemLocalMusicBinding.inflate(LayoutInflater.from(getContext()),parent,false));
        }

        @Override
        public void onBindViewHolder(QupuBeanVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }



    private class QupuBeanVH extends BaseVH2<ItemLocalMusicBinding>{
        public QupuBeanVH(ItemLocalMusicBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            //数据
            ItemData itemData = datas.get(position);
            QupuBean qupuBean = itemData.song;
            //显示
            viewBinding.tvName.setText(qupuBean.getQupu_detail_title());
            String qupu_detail_singer = qupuBean.getQupu_detail_singer();
            // A missing singer or type falls back to a placeholder label.
            if(TextUtils.isEmpty(qupu_detail_singer)){
                qupu_detail_singer = "未知";
            }
            viewBinding.tvContent.setText("歌手："+qupu_detail_singer);
            String qupu_detail_type = qupuBean.getQupu_detail_type();
            if(TextUtils.isEmpty(qupu_detail_type)){
                qupu_detail_type = "未知";
            }
            viewBinding.tvDes.setText("类型："+qupu_detail_type);
            // The collect icon reflects isColl, and tapping it runs changeColl on this item.
            viewBinding.ivColl
                    .setImageResource(datas.get(position).isColl? R.drawable.icon_music_collect_selected:R.drawable.icon_music_collect_no_select);
            viewBinding.ivColl.setOnClickListener(v -> {
                changeColl(itemData);
            });
            // A long press opens the delete dialog. Returning false leaves the long click
            // unconsumed.
            viewBinding.getRoot().setOnLongClickListener(v -> {
                del(itemData);
                return false;
            });
        }
    }
}
