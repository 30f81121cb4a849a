/*
 * Dialog that lets the user move a downloaded video into another local album folder. The caller
 * supplies the videos through setListData and the albums through setLocListData. onInit copies the
 * album list without its last entry and shows it in a two-column grid. Tapping an album builds
 * source and target paths under the app's video folder and renames the file across folders. On
 * success it updates the video's type and path, stores them through DownloadDBHelper and posts an
 * UpDataEvent on EventBus.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseVH2;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.R;
import com.example.huoying.databinding.DialogMovevideofileBinding;
import com.example.huoying.databinding.ItemVideoAlbumBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MoveVideoFileDialog extends BaseDialog<DialogMovevideofileBinding> {


    /**
     * Videos chosen for moving, set through setListData before an album is tapped; the tap reads
     * only index 0.
     */
    List<VideoBean> listData;
    /**
     * Albums offered as targets; after onInit this field points to a trimmed copy rather than the
     * caller's list.
     */
    List<VideoLocalFragment.LocalAlbum> albumBeans;
    public MoveVideoFileDialog setListData(List<VideoBean> listData) {
        this.listData = listData;
        return this;
    }

    /**
     * 设置列表 本地的album
     * @param albumBeans
     */
    public MoveVideoFileDialog setLocListData(List<VideoLocalFragment.LocalAlbum> albumBeans) {
        this.albumBeans = albumBeans;
        return this;
    }

    /**
     * onInit needs albumBeans already set and non-empty, because subList(0, size - 1) drops the
     * last album. For example, five albums give four grid items, and a list of one gives an empty
     * grid.
     */
    @Override
    protected void onInit() {
        //数据源去掉最后一个album(用副本，不改调用方的列表)
        albumBeans = new ArrayList<>(albumBeans.subList(0, albumBeans.size() - 1));
        viewBinding.tvCancel.setOnClickListener(v -> {
            YLog.d("aroundJoinPoint");
            //忽略650ms内的重复点击
            if (v != null && !XClickUtil.isFastDoubleClick(v, 650L)) {
                cancel();
            }
        });
        // Two columns; the item count follows the trimmed albumBeans.
        viewBinding.localRv.setLayoutManager(new GridLayoutManager(getContext(),2));
        viewBinding.localRv.setAdapter(new AlbumAdapter());
    }

    @Override
    public void show() {
        super.show();
        showOnWindowWarpCenter();
    }

    public MoveVideoFileDialog(@NonNull Context context) {
        super(context);
    }

    /**
     *
     * @param oldPath 原文件路径
     * @param newPath 新文件路径
     */
    public static boolean renameFile(String oldPath, String newPath) {
        // Returns false without touching the disk when either path is empty or the target already
        // exists, so an existing file is never overwritten. Otherwise it returns the result of
        // File.renameTo, which is false if the move fails, such as when the source is missing.
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        }
        if (TextUtils.isEmpty(newPath)) {
            return false;
        }
        File oleFile = new File(oldPath);
        File newFile = new File(newPath);
        //执行重命名
        if (newFile.exists()){
            return false;
        }
        return oleFile.renameTo(newFile);
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumVH> {
        @NonNull
        @Override
        public AlbumVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumVH(ItemVideoAlbumBinding.inflate(LayoutInflater.from(getContext()),parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero while albumBeans is null, so the grid stays empty.
            return albumBeans == null ? 0 : albumBeans.size();
        }
    }

    private class AlbumVH extends BaseVH2<ItemVideoAlbumBinding> {
        public AlbumVH(ItemVideoAlbumBinding viewBinding) {
            super(viewBinding);
        }

        @Override
        public void update(int pos) {
            // A position past the end of the list leaves that holder unbound.
            if (pos > albumBeans.size()-1){
                return;
            }
            VideoLocalFragment.LocalAlbum albumBean = albumBeans.get(pos);
            viewBinding.tvName.setText(albumBean.title);
            viewBinding.tvNum.setText("数量："+albumBean.count);
            viewBinding.ivLogo.setImageResource(R.drawable.ic_item_folder);
            viewBinding.getRoot().setOnClickListener(v -> {
                //1 拿到要移动视频的路径 2 拿到要移动到哪个目录，也就是album该可以传列表
                // Only the first video in listData is moved; the rest are ignored, and an empty
                // list throws here.
                VideoBean videoBean = listData.get(0);
                //获取当前目录
                //目标路径为新album目录，移动成功后更新数据库中的type
                String videoPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
                // Paths follow root/FirstFolder/SecondVideoFolder/<album>/. The source folder is
                // named by the video's current detail type and the target by the tapped album's
                // title. For example, type A and album B move .../A/name to .../B/name.
                String videoBasePath = videoPath + CreateFileUtil.SecondVideoFolder+File.separator;
                String videoTypePath = videoBasePath + videoBean.getVideo_detail_type() + File.separator;
                String videoTargetPath = videoBasePath + albumBean.title + File.separator;
                //判断文件在目标目录下存不存在
                File file = new File(videoTargetPath,videoBean.getVideo_detail_title());
                // An existing target shows "file exists" here. renameFile also checks existence
                // and would report a plain move failure.
                if (!file.exists()){
                    //文件不存在
                    if (renameFile(videoTypePath + videoBean.getVideo_detail_title(),videoTargetPath + videoBean.getVideo_detail_title())){
                        // The bean changes only after the rename succeeds, so on failure it keeps
                        // its old type and path. changeFilename then stores the change, and
                        // UpDataEvent is posted for any subscribers.
                        videoBean.setVideo_detail_type(albumBean.title);
                        videoBean.setVideo_detail_path(videoTargetPath + videoBean.getVideo_detail_title());
                        DownloadDBHelper.getInstance(MoveVideoFileDialog.this.getContext()).changeFilename(2,videoBean,true);
                        EventBus.getDefault().post(new UpDataEvent());
                        YToast.shortToast(context,"移动成功");
                    }else {
                        YToast.shortToast(context,"移动失败");
                    }

                }else {
                    //文件存在
                    YToast.shortToast(context,"文件已存在");
                }

                // Reached in every case, whether the move succeeds, fails or finds an existing
                // file.
                MoveVideoFileDialog.this.cancel();
            });
        }
    }
}
