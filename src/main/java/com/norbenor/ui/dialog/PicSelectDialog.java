/*
 * Lets the user type a name and then either saves a chosen set of album images as a new folder
 * under the app's qupu directory, or renames an existing qupu entry. The mode comes from type: 1
 * means rename, and any other value, including the 0 left by the one-argument constructor, means
 * save. Saving copies each image on a background thread into files named by their index, then
 * posts a DownloadInfo of type 6 on EventBus. Renaming moves the entry on disk and, when a
 * database record exists, replaces that record and posts a DownloadInfo of type 7.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.DialogSelectPicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PicSelectDialog extends BaseDialog<DialogSelectPicBinding> {

    /**
     * Images to copy in save mode; it must be set through setPath before OK is pressed, because
     * the worker thread reads its size.
     */
    ArrayList<AlbumFile> paths;
    private QupuBean bean;
    /**
     * 1 selects rename mode, which uses bean; any other value selects save mode, which uses paths.
     */
    private int type;


    public PicSelectDialog(Context context) {
        super(context);
    }
    public PicSelectDialog(Context context,int type,QupuBean bean) {
        super(context);
        this.type=type;
        this.bean=bean;
    }

    @Override
    protected void onInit() {
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        viewBinding.tvOk.setOnClickListener(v -> {
            // The mode is checked at click time, so both modes share the same text field and OK
            // button.
            if (type==1){
                reFileName(bean);
            }else {
                trySave();
            }
        });
        // Only rename mode changes the title; save mode keeps the layout's default title.
        if (type==1){
            viewBinding.tvTitle.setText("修改名称");
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Returns this so calls can be chained, e.g. new PicSelectDialog(ctx).setPath(list).show().
     */
    public PicSelectDialog setPath(ArrayList<AlbumFile> path) {
        this.paths=path;
        return this;
    }

    private void trySave() {
        String filename=viewBinding.et.getText().toString();
        // An empty name shows the field's hint as the toast text, so the hint doubles as the error
        // message.
        if (TextUtils.isEmpty(filename)){
            YToast.shortToast(context,viewBinding.et.getHint().toString());
            return;
        }

        String rootPath = Constant.getRootPath() + File.separator;
        String FirstFolder = CreateFileUtil.FirstFolder;
        rootPath = rootPath + FirstFolder + File.separator;

        // The target parent is rootPath/FirstFolder/qupu/, the same directory that reFileName
        // works in.
        String copy_dir_path = rootPath + "qupu" + File.separator;	//collect dir path

        final File f = new File(copy_dir_path, filename);
        // exists() is true for a file or a folder, so any entry with that name blocks the save.
        if (f.exists()) {
            YToast.shortToast(context,"已存在同名文件，请重新命名");
            return;
        }
        // The typed name becomes a folder that holds the copied images.
        f.mkdirs();
        final String ab_PATH=f.getPath();
        DialogUtils.showWaitDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < paths.size(); i++) {
                    String oldpath=paths.get(i).getPath();
                    // Copies are named by position, so three selected images become files 0, 1 and
                    // 2 inside the new folder.
                    File fc=new File(ab_PATH,i+"");
                    copyFile(oldpath,fc.getPath());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The event is posted once, after the last copy, with the folder path and type
                    // 6; an empty list posts nothing.
                    if (i==paths.size()-1){
                        DownloadInfo info=new DownloadInfo(f.getPath());
                        info.setFileName(filename);
                        info.setType(6);
                        EventBus.getDefault().post(info);
                    }

                }
            }
        }).start();
        // The dialog closes at once while the copy thread keeps running and uses the captured
        // folder path and name.
        cancel();
    }

    private void copyFile(String oldPath$Name, String newPath$Name) {
        try {
            File oldFile = new File(oldPath$Name);
            // A missing source is skipped silently, so its index leaves a gap in the numbered
            // files.
            if (!oldFile.exists()) {
                return;
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath$Name);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath$Name);
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * 将文件复制到新路径，然后删除原文件
     */
    public static boolean reCopyFile(String oldFileName, String newFileName) {
        // Returns false on any exception; otherwise it copies in 1 KB chunks and reports true.
        try {
            File file = new File(oldFileName);
            FileInputStream fis = new FileInputStream(oldFileName);
            FileOutputStream fos = new FileOutputStream(newFileName);
            int len;
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.flush();
            fos.close();
            // The original is deleted only after the copy has been written, flushed and closed.
            file.delete();    //删除原文件
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void reFileName(QupuBean bean) {

        String filename=viewBinding.et.getText().toString();
        // A name equal to the current title is treated as already existing, so nothing is renamed.
        if (bean.getQupu_detail_title().equals(filename)){
            YToast.shortToast(context,"文件已存在");
        }else{
            String rootPath = Constant.getRootPath() + File.separator;
            String FirstFolder = CreateFileUtil.FirstFolder;
            rootPath = rootPath + FirstFolder + File.separator;
            String copy_dir_path = rootPath + "qupu" + File.separator;	//collect dir path
            final File f = new File(copy_dir_path, filename);
            // The check runs on the new name; renameFile repeats it before it moves anything.
            if (!f.exists()){
                boolean renamed=renameFile(copy_dir_path+bean.getQupu_detail_title(),copy_dir_path+filename);
                if (renamed){
                    // Looks up the stored task by the old title with argument 3.
                    DownloadTask task = DownloadDBHelper.getInstance(context).getRelationMusicInfo(bean.getQupu_detail_title(), 3);
                    if (task!=null){
                        // The event carries the new path and name, type 7 and the old title as its
                        // id, so listeners can match the old entry.
                        DownloadInfo info=new DownloadInfo(f.getPath());
                        info.setFileName(filename);
                        info.setType(7);
                        info.setId(bean.getQupu_detail_title());
                        QupuBean newBean=new QupuBean();
                        newBean.setId(filename);
                        newBean.setQupu_detail_path(f.getPath());
                        newBean.setQupu_detail_title(filename);
                        newBean.setQupu_detail_type("本地导入");
                        newBean.setQupu_detail_singer("");
                        DownloadInfo newInfo = DownloadManager.getInstance().createDownloadInfo_Qupu(
                                newBean, info.getPath());

                        // The new record is built from newBean and keeps the old record's ext (the
                        // linked accompaniment, if any), then the old record is deleted.
                        DownloadDBHelper.getInstance(getContext()).insertQuPu(newInfo, task.getExt());
                        DownloadDBHelper.getInstance(getContext()).delete(task);
                        EventBus.getDefault().post(info);
                    }
                    YToast.shortToast(context,"重命名成功");
                } else {
                    YToast.shortToast(context,"重命名失败");
                }
            }else {

                YToast.shortToast(context,"文件已存在");
            }
        }
        // The dialog closes in every branch, including after failure messages.
        cancel();
    }
    /**
     * Returns false for an empty path or an existing target; otherwise it tries renameTo and falls
     * back to copy-and-delete through reCopyFile.
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        if (TextUtils.isEmpty(oldFilePath)) {
            return false;
        }
        if (TextUtils.isEmpty(newFilePath)) {
            return false;
        }
        File oldFile = new File(oldFilePath);
        final File newFile = new File(newFilePath);
        if (newFile.exists()) {//若在待转换的新文件名已经存在，则不进行转换
            return false;
        } else {
            //修改文件名
            if (oldFile.renameTo(newFile)) {
                return true;
            } else {
                //若重命名失败，则尝试拷贝原文件内容到新文件，然后删除原文件
                return reCopyFile(oldFilePath,newFilePath);
            }
        }
    }
}
