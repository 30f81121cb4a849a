/*
 * Shows the songs of type 1 that are stored as collected in DownloadDBHelper and that
 * DownloadManager reports as downloaded, with an optional search filter. Loading runs
 * getAllCollTasksByFilter, then checkDownloadState turns each task's JSON into a Song and drops
 * those not downloaded, and the result replaces datas, the list that RAdapter and SongVH read
 * directly. EventBus handlers keep datas in step: a finished type-1 download reloads it, while
 * DeleteEvent and an un-collect CollEvent remove matching rows in place. In each row a tap opens
 * the player on the local file, a long press offers deletion, and the heart icon toggles the
 * collection flag.
 */
package com.norbenor.ui.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.dialog.DelVideoDialog;
import com.norbenor.utils.ListUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class MusicCollectFragment extends BaseFragment<FragmentMusiceCollectBinding> {
    /**
     * Backing list for the adapter; replaced as a whole on each load and shrunk in place on
     * removals.
     */
    private List<ItemData>datas = new ArrayList<>();
    private RAdapter adapter;
    /**
     * Last non-empty search text, reused by the no-argument loadLocal so reloads keep the filter;
     * null until the first search.
     */
    private String filterStr;
    @Override
    protected void initView() {
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        viewBinding.rv.setAdapter(adapter =new RAdapter());
        viewBinding.searchLayout.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    trySearch();
                }
                // Returning false leaves the key event unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        viewBinding.searchLayout.btn.setOnClickListener(v -> {trySearch();});
    }
    private void trySearch() {
        String filter = viewBinding.searchLayout.et.getText().toString();
        // Empty text is ignored, so the previous filter stays in force.
        if(TextUtils.isEmpty(filter)){
            return;
        }
        filterStr = filter;
        loadLocal(filter);
    }
    private void loadLocal(String filter){
        // The adapter reads the datas field, so reassigning it and calling notifyDataSetChanged is
        // enough to redraw.
        datas = checkDownloadState(DownloadDBHelper.getInstance(getContext()).getAllCollTasksByFilter(1, filter));
        adapter.notifyDataSetChanged();
    }
    private List<ItemData> checkDownloadState(List<DownloadTask>datas ) {
        List<ItemData> list = new ArrayList<>();
        if (ListUtils.isValid(datas)) {
            for (int i = 0; i < datas.size(); i++) {
                // Each task's JSON is parsed as a Song, and only songs DownloadManager reports as
                // downloaded become rows.
                Song song = new Gson().fromJson(datas.get(i).getJson(), Song.class);
                if(DownloadManager.getInstance().isDownload(song)){
                    ItemData data = new ItemData();
                    data.song = song;
                    data.isColl = datas.get(i).isColl();
                    list.add(data);
                }
            }
        }
        return list;
    }

    @Override
    protected void initData() {
        // The first load passes filterStr, which is still null at this point.
        loadLocal();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only a type-1 task reaching status "over" triggers a reload, and ThreadMode.MAIN lets
        // the handler touch the adapter directly.
        if ("over".equals(downloadInfo.getDownloadStatus())) {
            if(downloadInfo.getType() == 1) {
                loadLocal();
            }
        }
    }
    @Subscribe
    public void onEvent(DeleteEvent deleteEvent) {
        // Removes every row whose song id equals the event id and notifies the adapter of each
        // removed position.
        if(deleteEvent.getType() == 1) {
            for (int i = 0; i < datas.size(); i++) {
                if (TextUtils.equals(datas.get(i).song.getSongId(), deleteEvent.getId())) {
                    datas.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        }
    }
    /**
     * Asks for confirmation, then deletes through DownloadManager; datas itself is not changed
     * here.
     */
    private void del(ItemData data) {
        Song song = data.song;
        DelVideoDialog delVideoDialog = new DelVideoDialog(getContext());
        delVideoDialog.setContent("是否删除" + song.getSongName() + "?").setListener(v -> {
            DownloadManager.getInstance().delete(song);
            delVideoDialog.cancel();
        });
        delVideoDialog.show();

    }
    private void changeColl(ItemData data) {
        // Un-collecting drops the row immediately, taking its index before removal so the adapter
        // gets the right position; the new flag is then saved to the database.
        data.isColl = !data.isColl;
        if(!data.isColl) {
            int indexOf = datas.indexOf(data);
            datas.remove(data);adapter.notifyItemRemoved(indexOf);
        }
        DownloadDBHelper.getInstance(getContext()).changeColl(1, data.song.getSongId(),data.isColl);
    }

    @Subscribe
    public void onEvent(CollEvent event) {
        // A newly collected task triggers a full reload with the current filter, while an
        // un-collected one removes only matching rows, finding none if changeColl already removed
        // it.
        if(event.getTask().getType() == 1) {
            if (event.getTask().isColl()) {
                loadLocal();
            } else {
                for (int i = 0; i < datas.size(); i++) {
                    if (TextUtils.equals(datas.get(i).song.getSongId(), event.getTask().getId())) {
                        datas.remove(i);
                        adapter.notifyItemRemoved(i);
                    }
                }
            }
        }
    }

    private class RAdapter extends RecyclerView.Adapter<SongVH> {
        @NonNull
        @Override
        public SongVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongVH(ItemLocalMusicBinding.inflate(LayoutInflater.from(getContext()), parent, false));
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
    private class SongVH extends BaseVH2<ItemLocalMusicBinding> {
        public SongVH(ItemLocalMusicBinding viewBinding) {
            super(viewBinding);
        }
        @Override
        public void update(int position) {
            // Listeners capture this ItemData rather than the position, so a click acts on the
            // right song after rows shift.
            ItemData data = datas.get(position);
            Song song = data.song;
            viewBinding.tvName.setText(song.getSongName());
            String singer = song.getSinger();
            if(TextUtils.isEmpty(singer)) {
                // A missing singer or original singer is shown with a placeholder.
                singer = "未知";
            }
            viewBinding.tvContent.setText("歌手：" + singer);
            String singer1 = song.getOriginSinger();
            if(TextUtils.isEmpty(singer1)) {
                singer1 = "未知";
            }
            viewBinding.tvDes.setText("原唱：" + singer1);
            viewBinding.ivColl.setImageResource(datas.get(position).isColl ? R.drawable.icon_music_collect_selected : R.drawable.icon_music_collect_no_select);
            viewBinding.ivColl.setOnClickListener(v -> {changeColl(data); });
            // Returning true consumes the long press, so it does not also open the player.
            viewBinding.getRoot().setOnLongClickListener(v -> {del(data);  return true;});
            viewBinding.getRoot().setOnClickListener(v -> {JumpUtils.jumpMusicPlayer(v.getContext(), song, getLocalPath(song));});
        }
    }
    private String getLocalPath(Song song) {
        return DownloadManager.getInstance().getLocalFile(song).getPath();
    }
    private void loadLocal() {
        loadLocal(filterStr);
    }
    /**
     * Pairs a song with its collection flag; indexOf and remove match entries by identity, as no
     * equals is defined.
     */
    private class ItemData{
        Song song;
        boolean isColl;
    }
}
