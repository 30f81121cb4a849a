/*
 * Shows downloaded type-1 songs in a four-column grid with search, collect, delete and play
 * actions, and forwards three tab buttons to a PuActivity.ClickTabListener. loadLocal(filter)
 * queries DownloadDBHelper, keeps only songs DownloadManager reports as downloaded, and copies
 * each task's collect flag onto its Song. It then replaces datas and refreshes the adapter. The
 * list reloads on resume while empty, when a type-1 download reaches "over", and on type-1
 * CollEvents. DeleteEvents remove matching rows in place, and tapping a row hands datas and the
 * index to MusicManager before opening the player.
 */
package com.norbenor.ui.fragment;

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

import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.JumpUtils;
import com.norbenor.ui.PuActivity;
import com.norbenor.ui.dialog.DelVideoDialog;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentMusiceLocalBinding;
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
public class MusicLocalFragment extends BaseFragment<FragmentMusiceLocalBinding> implements View.OnClickListener {
    /**
     * Backing list for the grid: loadLocal replaces it as a whole, and DeleteEvent edits it in
     * place.
     */
    private List<Song> datas = new ArrayList<>();
    /**
     * Receives the view id of whichever of the three tab buttons was tapped.
     */
    private PuActivity.ClickTabListener tabListener;
    /**
     * Last non-empty search text; the no-argument loadLocal reuses it, so reloads triggered by
     * events keep the current search. It stays null until the first search.
     */
    private String filterStr;
    private RAdapter adapter;

    /**
     * After the double-tap check, only tv_1, tv_2 and tv_3 are forwarded to tabListener, and any
     * other id is ignored.
     */
    @Override
    public void onClick(View view) {
        YLog.d("aroundJoinPoint");
        // ignore repeated taps within 650 ms
        if (view == null || XClickUtil.isFastDoubleClick(view, 650L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_1:
            case R.id.tv_2:
            case R.id.tv_3:
                tabListener.onClickTab(view.getId());
                break;
        }
    }

    public MusicLocalFragment(PuActivity.ClickTabListener listener) {
        super();
        this.tabListener = listener;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        viewBinding.tv1.setBackgroundResource(R.drawable.ic_net_music);
        viewBinding.tv2.setBackgroundResource(R.drawable.ic_local_music);
        viewBinding.tv3.setBackgroundResource(R.drawable.ic_sd_music);
        // Lays out four songs per row.
        viewBinding.rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Registers the empty layout as the list's empty-state view.
        viewBinding.rv.setEmptyView(viewBinding.emptyLayout.getRoot());
        adapter = new RAdapter();
        viewBinding.rv.setAdapter(adapter);
        viewBinding.tv1.setOnClickListener(this);
        viewBinding.tv2.setOnClickListener(this);
        viewBinding.tv3.setOnClickListener(this);
        viewBinding.searchLayout.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //按下搜索按钮时会触发此方法
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                return false;
            }
        });

        viewBinding.searchLayout.btn.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            // ignore repeated taps within 650 ms
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                trySearch();
            }
        });
    }

    /**
     * Empty text is ignored. Otherwise the filter is remembered and the list reloads at once.
     */
    private void trySearch() {
        String filter = viewBinding.searchLayout.et.getText().toString();
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        this.filterStr = filter;
        loadLocal(filter);
    }

    /**
     * Uses getAllTasksByFilter rather than the collected-only query, so every downloaded type-1
     * song matching the filter is shown.
     */
    private void loadLocal(String filter) {
        datas = checkDownloadState(DownloadDBHelper.getInstance(getContext()).getAllTasksByFilter(1, filter));
        adapter.notifyDataSetChanged();
    }

    /**
     * Like the list fragment's version, but it also copies each task's collect flag onto the Song
     * so the icon matches the database. For example, a downloaded task with isColl true yields a
     * Song drawn with the filled icon.
     */
    private List<Song> checkDownloadState(List<DownloadTask> data) {
        List<Song> localSongs = new ArrayList<>();
        if (ListUtils.isValid(data)) {
            for (int i = 0; i < data.size(); i++) {
                Song song = new Gson().fromJson(data.get(i).getJson(), Song.class);
                if (DownloadManager.getInstance().isDownload(song)) {
                    song.setColl(data.get(i).isColl());
                    localSongs.add(song);
                }
            }
        }
        return localSongs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while datas is empty, so coming back to the fragment keeps the current
        // results instead of re-querying.
        if (datas.size() == 0) {
            loadLocal();
        }
    }

    /**
     * Delivered on the main thread because the handler touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo downloadInfo) {
        // Only a type-1 download whose status is "over" triggers a reload; progress updates are
        // ignored.
        if ("over".equals(downloadInfo.getDownloadStatus())) {
            if (downloadInfo.getType() == 1) {
                loadLocal();
            }
        }
    }

    /**
     * Any type-1 collect change reloads the list so the icons follow the stored flags.
     */
    @Subscribe
    public void onEvent(CollEvent event) {
        if (event.getTask().getType() == 1) {
            loadLocal();
        }
    }

    /**
     * Removes each row whose song id matches the deleted id and notifies removal at that index,
     * which animates the row out without rebinding the whole grid.
     */
    @Subscribe
    public void onEvent(DeleteEvent event) {
        if (event.getType() == 1) {
            for (int i = 0; i < datas.size(); i++) {
                if (TextUtils.equals(datas.get(i).getSongId(), event.getId())) {
                    datas.remove(i);
                    adapter.notifyItemRemoved(i);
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

        public SongVH(@NonNull ItemLocalMusicBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int i) {
            Song song = datas.get(i);
            viewBinding.tvName.setText(song.getSongName());
            String singerStr = song.getSinger();
            // An empty singer or original singer is shown as "未知" (unknown) after the label.
            if (TextUtils.isEmpty(singerStr)) {
                singerStr = "未知";
            }
            viewBinding.tvContent.setText("歌手：" + singerStr);

            String originSingerStr = song.getOriginSinger();
            if (TextUtils.isEmpty(originSingerStr)) {
                originSingerStr = "未知";
            }
            viewBinding.tvDes.setText("原唱：" + originSingerStr);
            viewBinding.ivColl.setImageResource(datas.get(i).isColl ? R.drawable.ic_tu_item_collect_select : R.drawable.ic_tu_item_collect);

            // Collect and delete taps skip the double-tap check used by the tab and search
            // buttons.
            viewBinding.ivColl.setOnClickListener((view) -> {
                changeColl(song);
            });
            viewBinding.ivDel.setOnClickListener(view -> {
                del(song);
            });

            // Sets the music type, list and index in that order before jumping, so the player sees
            // this grid's list with the tapped song current and its local file path. The index is
            // looked up at tap time, as a DeleteEvent shifts rows without rebinding them.
            viewBinding.getRoot().setOnClickListener(view -> {
                MusicManager.getInstance().setMusicType(MusicManager.LOC_MUSIC);
                MusicManager.getInstance().setMusicList(datas);
                MusicManager.getInstance().setCurIndex(datas.indexOf(song));
                JumpUtils.jumpMusicPlayer(view.getContext(), song, getLocalPath(song));
            });
        }
    }

    /**
     * Asks for confirmation with the song name, and on confirm deletes through DownloadManager and
     * closes the dialog. The row itself stays in datas until a reload or a DeleteEvent.
     */
    private void del(Song itemData) {
        DelVideoDialog delVideoDialog = new DelVideoDialog(getContext());
        delVideoDialog.setContent("是否删除" + itemData.getSongName() + "?").setListener(v -> {
            DownloadManager.getInstance().delete(itemData);
            delVideoDialog.cancel();
        });
        delVideoDialog.show();
    }

    /**
     * Flips the flag and redraws immediately, then saves the new value for type 1 under the song
     * id.
     */
    private void changeColl(Song itemData) {
        itemData.isColl = !itemData.isColl;
        adapter.notifyDataSetChanged();
        DownloadDBHelper.getInstance(getContext()).changeColl(1, itemData.getSongId(), itemData.isColl);
    }

    /**
     * Reloads with the last search text, or null if no search has been made.
     */
    private void loadLocal() {
        loadLocal(filterStr);
    }


    /**
     * Path of the song's downloaded file as reported by DownloadManager, handed to the player on
     * row tap.
     */
    private String getLocalPath(Song song) {
        return DownloadManager.getInstance().getLocalFile(song).getPath();
    }
}
