/*
 * Lets the user name a new folder in the video download area, rename such a folder, or rename one
 * video file inside it, keeping the download database in step with the disk. The caller sets the
 * mode and current name with setTypeAndName and the affected videos with setListData before
 * show(), because onInit reads those fields to pick the title and prefill the text box. Pressing
 * OK runs trySave, which builds paths from Constant.getRootPath() and the CreateFileUtil folder
 * names and moves the file or folder with renameFile. Only after a successful move does it update
 * the VideoBean records through DownloadDBHelper and post an UpDataEvent.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.DialogSavePicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoLocFileSaveDialog extends BaseDialog<DialogSavePicBinding> {
    public VideoLocFileSaveDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * 1 selects folder mode; any other value selects single-file rename.
     */
    int type;
    /**
     * Current name; empty in folder mode means a new folder is being created rather than renamed.
     */
    String name;
    /**
     * Videos affected by the change: in folder rename every bean gets the new folder name, while
     * file rename reads only the first element.
     */
    List<VideoBean> listData;

    public VideoLocFileSaveDialog setTypeAndName(int type,String name) {
        this.type = type;
        this.name = name;
        return this;
    }
    public VideoLocFileSaveDialog setListData(List<VideoBean> listData) {
        this.listData = listData;
        return this;
    }
    @Override
    protected void onInit() {
        if(type == 1){
            if(TextUtils.isEmpty(name)) {
                viewBinding.tvTitle.setText("新建文件夹");
            }else {
                viewBinding.tvTitle.setText("文件夹重命名");
            }
        }else {
            // File mode needs an existing name, so without one the dialog closes at once.
            if(TextUtils.isEmpty(name)) {
                cancel();return;
            }
            viewBinding.tvTitle.setText("文件重命名");
        }
        viewBinding.tvCancel.setOnClickListener(v -> {cancel();});
        // Normalising to an empty string keeps the later name.equals and name.length calls from
        // failing; the selection puts the cursor after the prefilled text.
        if(TextUtils.isEmpty(name)) {
            name = "";
        }
        viewBinding.et.setText(name);
        viewBinding.et.setSelection(name.length());
        viewBinding.tvOk.setOnClickListener(v -> {trySave();});
    }
    private void trySave() {
        String newName = viewBinding.et.getText().toString();
        // Empty input keeps the dialog open so the user can type again.
        if(TextUtils.isEmpty(newName)) {
            YToast.shortToast(context,"请先输入名称"); return;
        }
        // With root "/r" this gives "/r/<FirstFolder>/<SecondVideoFolder>/", the parent of every
        // video folder.
        String rootPath =  Constant.getRootPath()+File.separator+ CreateFileUtil.FirstFolder+File.separator;
        String secondFolder =  rootPath+CreateFileUtil.SecondVideoFolder+File.separator;
        if(type == 1) {
            if(TextUtils.isEmpty(name)) {
                File file = new File(secondFolder,newName);
                // An existing folder of that name is left untouched with no message, and the
                // dialog still closes below.
                if(!file.exists()) {
                    file.mkdirs();
                    YToast.shortToast(context,"文件夹已创建");
                    UpDataEvent upDataEvent = new UpDataEvent();
                    upDataEvent.setId("-1");
                    upDataEvent.setType(type);
                    EventBus.getDefault().post(upDataEvent);
                }
            }else {
                // An unchanged name is reported as already existing instead of attempting a
                // rename.
                if(name.equals(newName)) {
                    YToast.shortToast(context,"文件夹已存在");
                }else {
                    File file = new File(secondFolder,newName);
                    if(!file.exists()) {
                        // The database is changed only if the disk rename succeeded; each bean's
                        // video_detail_type becomes the new folder name.
                        if(renameFile(secondFolder+File.separator+name,secondFolder+File.separator+newName)) {
                            if(ListUtils.isValid(listData)){
                                for(VideoBean bean:listData) {
                                    bean.setVideo_detail_type(newName);
                                    DownloadDBHelper.getInstance(getContext()).changeFilename(2,bean,false);
                                }
                            }
                            UpDataEvent upDataEvent = new UpDataEvent();
                            upDataEvent.setId("-1");
                            upDataEvent.setType(type);
                            EventBus.getDefault().post(upDataEvent);
                            YToast.shortToast(context,"重命名成功");
                        }
                    }else {
                        YToast.shortToast(context,"文件夹已存在");
                    }
                }
            }
            // The dialog closes after every folder attempt, whether or not it succeeded.
            cancel();
        }else {
            if(name.equals(newName)) {
                YToast.shortToast(context,"文件已存在");
            }else {
                // The file's folder comes from the first bean, so a bean with video_detail_type
                // "Clips" resolves to ".../<SecondVideoFolder>/Clips/".
                VideoBean bean = listData.get(0);
                secondFolder = secondFolder+bean.getVideo_detail_type()+File.separator;
                File file = new File(secondFolder, newName);
                if (!file.exists()) {
                    if(renameFile(secondFolder+name,secondFolder+newName)) {
                        // Title and path are rewritten to the new name before the record is saved
                        // with the flag set to true.
                        bean.setVideo_detail_title(newName);
                        bean.setVideo_detail_path(secondFolder+newName);
                        DownloadDBHelper.getInstance(getContext()).changeFilename(2,bean,true);
                        EventBus.getDefault().post(new UpDataEvent());
                        YToast.shortToast(context,"重命名成功");
                    }
                } else {
                    YToast.shortToast(context,"文件已存在");
                }
            }
            cancel();
        }
    }
    /**
     * Returns false for empty paths or an existing target, so it never overwrites; it tries
     * File.renameTo first and falls back to copying.
     */
    public static boolean renameFile(String oldPath,String newPath){
        if(TextUtils.isEmpty(oldPath)){
            return false;
        }
        if(TextUtils.isEmpty(newPath)){
            return false;
        }
        File old=new File(oldPath);
        File newFile=new File(newPath);
        if (newFile.exists())
        {
            return false;
        }else{
            if(old.renameTo(newFile)){
                return true;
            }else{
                if(copyFile(oldPath,newPath)){
                    return true;
                }else{
                    return false;
                }

            }

        }
    }
    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
        // Streams the file in 1024-byte chunks and deletes the source after closing both streams,
        // so a successful call moves the file; any exception removes the partial copy and yields
        // false.
        try
        {
            File f = new File(oldPath);
            try (FileInputStream inStream = new FileInputStream(oldPath);
                 FileOutputStream fs = new FileOutputStream(newPath))
            {
                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1)
                {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
            }
            f.delete();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            new File(newPath).delete();
            return false;
        }
    }


    @Override
    public void show() {
        super.show();
    }
}
