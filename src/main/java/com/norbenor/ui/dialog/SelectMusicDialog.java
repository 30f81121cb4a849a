/*
 * Lets the user pick an accompaniment from songs already downloaded locally. It first shows the
 * current song's name, and tapping the select icon swaps to a list panel filled from the download
 * database. A search action narrows that list by the typed text. Each stored task's JSON becomes a
 * Song, which is kept only if the download manager reports it as downloaded. Tapping a row hands
 * that song to the optional listener and dismisses the dialog.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseVH2;
import com.norbenor.glide.GlideUtils;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.ListUtils;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.DialogSelectMusicBinding;
import com.example.huoying.databinding.ItemDialogSelMusicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public class SelectMusicDialog extends BaseDialog<DialogSelectMusicBinding> {
    /**
     * Holds the last non-empty search text; it stays null until the first search, so the initial
     * load passes null as the filter.
     */
    private String filterStr;
    private RAdapter adapter;
    Song song;
    private ISel iSel;
    /**
     * Shared by the load path and the adapter. Each load replaces it with a new list, and the
     * adapter always reads the current list through this field.
     */
    private List<Song> datas = new ArrayList<>();

    public SelectMusicDialog(Context context, Song song) {
        super(context);
        this.song = song;
    }

    public SelectMusicDialog setListener(ISel iSel) {
        this.iSel = iSel;
        return this;
    }

    @Override
    protected void onInit() {
        viewBinding.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        if (song != null && !TextUtils.isEmpty(song.getSongName())) {
            viewBinding.tvName.setText(song.getSongName());
        } else {
            viewBinding.tvName.setText("暂无关联伴奏");
        }

        viewBinding.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBinding.lltInshow.setVisibility(View.GONE);
                viewBinding.lltSelect.setVisibility(View.VISIBLE);
            }
        });
        viewBinding.rv.setEmptyView(viewBinding.tvEmpty);
        viewBinding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before loadLocal below runs, because loadLocal calls
        // notifyDataSetChanged on it.
        viewBinding.rv.setAdapter(adapter = new RAdapter());
        viewBinding.tvCancel.setOnClickListener(v -> cancel());

        viewBinding.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trySearch();
                }
                // Returning false leaves the default editor handling in place, even after a
                // search.
                return false;
            }
        });
        loadLocal();
    }

    private void trySearch() {
        String s = viewBinding.et.getText().toString();
        // Empty input is ignored, so clearing the box does not reset the filter; the previous
        // filterStr and list stay as they are.
        if (TextUtils.isEmpty(s)) return;
        filterStr = s;
        loadLocal(filterStr);
    }

    private void loadLocal() {
        loadLocal(filterStr);
    }

    private void loadLocal(String filterStr) {
        // The query result is returned directly, so the lookup runs on whichever thread calls this
        // method, which here is the dialog's UI callbacks.
        List<DownloadTask> data = DownloadDBHelper.getInstance(getContext()).getAllTasksByFilter(1, filterStr);
        datas = checkDownloadState(data);
        adapter.notifyDataSetChanged();
    }

    //检查歌曲是否下载过
    private List<Song> checkDownloadState(List<DownloadTask> datas) {
        ArrayList<Song> list = new ArrayList<>();
        if (ListUtils.isValid(datas)) {
            for (int i = 0; i < datas.size(); i++) {
                // A new Gson is made for each row, and each task's stored JSON is parsed back into
                // a Song before the download check.
                Song song = new Gson().fromJson(datas.get(i).getJson(), Song.class);
                //判断是否下载该歌曲
                boolean download = DownloadManager.getInstance().isDownload(song);
                // Tasks the manager does not report as downloaded are dropped, so the list can be
                // shorter than the query result. For example, 5 tasks with 2 downloaded give 2
                // rows.
                if (download) {
                    list.add(song);
                }
            }
        }
        return list;
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the screen width minus 40dp, which leaves 20dp on each side when centered.
        // For example, a 1080px screen at density 3 gives 1080 − 120 = 960px.
        lp.width = ScreenUtils.getScreenSize(getContext())[0] - DensityUtil.dp2px(getContext(), 40.0F);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private class SongVH extends BaseVH2<ItemDialogSelMusicBinding> {
        public SongVH(ItemDialogSelMusicBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int position) {
            Song song = datas.get(position);
            viewBinding.tvContent.setText(song.getSongName());
            GlideUtils.showImg(viewBinding.ivLogo, song.getUserImge());
            // The click handler captures this row's Song, so a later reload of the list does not
            // change what the listener receives.
            viewBinding.getRoot().setOnClickListener(v -> onSelected(song));
        }
    }

    private void onSelected(Song song) {
        // The listener is optional; without one, a tap only dismisses the dialog.
        if (iSel != null) iSel.onSel(song);
        cancel();
    }

    private class RAdapter extends RecyclerView.Adapter<SongVH> {

        @Override
        public SongVH onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemDialogSelMusicBinding binding = ItemDialogSelMusicBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            return new SongVH(binding);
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

    public interface ISel {
        void onSel(Song song);
    }
}
