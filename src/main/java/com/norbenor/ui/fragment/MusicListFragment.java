/*
 * Shows a vertical list of songs, taken either from MusicManager's current play list (tag "list")
 * or from collected, downloaded songs read through DownloadDBHelper (any other tag). initData
 * reads the tag from the arguments and fills songList. The inner adapter reads songList and tag
 * directly, so both must be set before rows bind. Tapping a row makes it MusicManager's current
 * index and posts the new current Song on EventBus. The collect icon goes through
 * ChangeCollClickListener into changeColl, which flips and saves the flag, and CollEvent
 * broadcasts reload the list.
 */
package com.norbenor.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseFragment;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.FragmentMusicListBinding;
import com.example.huoying.databinding.ItemPlayerrightlistBinding;
import com.example.huoying.db.CollEvent;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@IEventBus
public class MusicListFragment extends BaseFragment<FragmentMusicListBinding> {

    /**
     * Mode taken from the "tag" argument: "list" shows the play list with collect icons, and other
     * values show the collected local list; onEvent tests for "coll" specifically.
     */
    private String tag;
    /**
     * Holds Objects, but every bind casts an item to Song, so only Song instances may be stored
     * here.
     */
    private List<Object> songList = new ArrayList<>();
    private PlayerRightListdapter adapter;
    /**
     * Last non-empty search text; loadLocal takes its filter as a parameter of the same name
     * rather than reading this field.
     */
    private String filterStr;

    @Override
    protected void initView() {
        // Adds a 1dp gap under every row, which acts as a separator line between items.
        viewBinding.rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(getContext(), 1.0F);
            }
        });
        // The adapter field is assigned here, and changeColl and row clicks call
        // adapter.notifyDataSetChanged, so they depend on initView having run first.
        viewBinding.rv.setAdapter(adapter = new PlayerRightListdapter(getContext()));

        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //按下搜索按钮时会触发此方法
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        viewBinding.ivSearch.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            // ignore repeated taps within 650 ms
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                trySearch();
            }
        });
    }

    /**
     * Empty text is ignored, so the previously stored filter stays unchanged. The collected list
     * reloads with the filter; the play list has no filtered source and stays whole.
     */
    private void trySearch() {
        String str = viewBinding.et.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        filterStr = str;
        songList = tag.equals("list") ? MusicManager.getInstance().getList() : loadLocal(filterStr);
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses each task's JSON into a Song and keeps only those DownloadManager reports as
     * downloaded, in database order. For example, 3 tasks with 2 downloaded give a 2-song list,
     * and a list that ListUtils.isValid rejects gives an empty list.
     */
    private List<Object> checkDownloadState(List<DownloadTask> data) {
        List<Object> localSongs = new ArrayList<>();
        if (ListUtils.isValid(data)) {
            for (int i = 0; i < data.size(); i++) {
                Song song = new Gson().fromJson(data.get(i).getJson(), Song.class);
                if (DownloadManager.getInstance().isDownload(song)) {
                    localSongs.add(song);
                }
            }
        }
        return localSongs;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // A missing "tag" key falls back to "", which takes the local branch below.
        tag = bundle.getString("tag", "");
        if (tag.equals("list")) {
            // List mode shows MusicManager's list, so row positions line up with getCurIndex and
            // setCurIndex used by the play marker and row clicks.
            songList = MusicManager.getInstance().getList();
        } else {
            songList = loadLocal("");
        }

    }

    /**
     * A "coll" fragment reloads collected songs from the database and redraws, while other tags
     * re-fetch MusicManager's list.
     */
    @Subscribe
    public void onEvent(CollEvent event) {
        if (tag.equals("coll")) {
            songList = loadLocal("");
            adapter.notifyDataSetChanged();
        } else {
            songList = MusicManager.getInstance().getList();
        }
    }

    /**
     * Queries collected tasks of type 1, the same type changeColl writes, and then drops any song
     * that is not downloaded.
     */
    private List<Object> loadLocal(String filterStr) {
        return checkDownloadState(DownloadDBHelper.getInstance(getContext()).getAllCollTasksByFilter(1, filterStr));
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment from saved state.
     */
    public MusicListFragment() {
    }


    /**
     * Binds each songList entry to an item row; the stored context is used only to inflate rows.
     */
    public class PlayerRightListdapter extends RecyclerView.Adapter<PlayerRightListdapter.VH> {

        Context context;

        public PlayerRightListdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(ItemPlayerrightlistBinding.inflate(LayoutInflater.from(context), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // The count is read straight from songList, so a reassigned list shows only after a
            // notify call.
            return songList.size();
        }

        public class VH extends BaseVH2<ItemPlayerrightlistBinding> {

            public VH(@NonNull ItemPlayerrightlistBinding viewBinding) {
                super(viewBinding);
            }

            @Override
            public void update(int i) {
                Song song = (Song) songList.get(i);
                viewBinding.tvName.setText(song.getSongName());
                // Numbers are 1-based, so position 0 shows "1".
                viewBinding.tvNum.setText(i + 1 + "");
                // The play marker shows only on MusicManager's current song; INVISIBLE rather
                // than GONE keeps the column width so names stay aligned.
                Song cur = (Song) MusicManager.getInstance().getCurItem();
                boolean isCur = cur != null && TextUtils.equals(cur.getSongId(), song.getSongId());
                if (isCur) {
                    viewBinding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.ivPlay.setVisibility(View.INVISIBLE);
                }
                viewBinding.ivDel.setVisibility(View.GONE);
                // A new listener is attached on every bind, carrying the Song at this position so
                // recycled rows toggle the right song.
                viewBinding.ivColl.setOnClickListener(new ChangeCollClickListener(MusicListFragment.this, song));
                if (tag.equals("list")) {
                    // List mode shows a filled or outline collect icon from song.isColl, and other
                    // modes hide the icon.
                    viewBinding.ivColl.setImageResource(song.isColl ? R.drawable.ic_tu_item_collect_select : R.drawable.ic_tu_item_collect);
                } else {
                    viewBinding.ivColl.setVisibility(View.GONE);
                }
                // The click lambda captures position i at bind time.
                viewBinding.getRoot().setOnClickListener((view) -> {
                    if (isCur) {
                        // Tapping the already-current row only shows a toast saying this song is
                        // already selected, and then redraws.
                        YToast.shortToast(MyApplication.getInstance(), "已经选择当前歌曲");
                    } else {
                        // The collected list becomes the play list first, so in both modes row i
                        // is MusicManager's item i. The index is set and the Song read back from
                        // MusicManager; the notify below moves the marker.
                        if (!tag.equals("list")) MusicManager.getInstance().setMusicList(songList);
                        MusicManager.getInstance().setCurIndex(i);
                        Song curItem = (Song) MusicManager.getInstance().getCurItem();
                        EventBus.getDefault().post(curItem);
                    }
                    adapter.notifyDataSetChanged();
                });
            }
        }
    }

    private class ItemData {
        QupuBean song;
        boolean isColl;
    }

    /**
     * Package-private so ChangeCollClickListener can call it. It flips the flag in memory and
     * redraws at once, then saves it for type 1 under the song id.
     */
    final void changeColl(Song itemData) {
        itemData.isColl = !itemData.isColl;
        adapter.notifyDataSetChanged();
        DownloadDBHelper.getInstance(getContext()).changeColl(1, itemData.getSongId(), itemData.isColl);
    }


}
