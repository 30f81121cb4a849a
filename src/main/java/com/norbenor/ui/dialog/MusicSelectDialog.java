/*
 * Imports a local audio file chosen elsewhere into the app's music folder and registers it as a
 * finished download. setPath stores the source path and prefills the name field, so it must be
 * called before the user presses OK, because trySave reads path. trySave checks the name and
 * refuses a name that already exists. It then copies the file and, once copied, builds and inserts
 * a DownloadInfo, marks it complete, posts it on the default EventBus and closes the dialog.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.databinding.DialogSelectPicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class MusicSelectDialog extends BaseDialog<DialogSelectPicBinding>
{
    /**
     * Source file path stored by setPath and read later by trySave; it stays null until setPath
     * runs.
     */
    private String path;

    public MusicSelectDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onInit()
    {
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        viewBinding.tvOk.setOnClickListener(v -> {
            trySave();
        });
    }

    public MusicSelectDialog setPath(String path)
    {
        this.path = path;

        try
        {
            final File file = new File(path);
            String picName = file.getName();
            if (picName.contains("."))
            {
                // The name is cut at the last dot, so "a.live.mp3" becomes "a.live"; a name with
                // no dot is kept whole.
                picName = picName.substring(0, picName.lastIndexOf("."));
            }
            viewBinding.et.setText(picName);
        }
        catch (Exception e)
        {
            // A null path makes the File constructor throw a NullPointerException, which is caught
            // here, leaving the field unchanged while path stays null.
            e.printStackTrace();
        }

        return this;
    }

    private void trySave()
    {
        final String name = viewBinding.et.getText().toString();
        if (TextUtils.isEmpty(name))
        {
            YToast.shortToast(context, "请先输入保存名称");
            return;
        }
        final String musicPath = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
        String mMediaSDCardPath = musicPath + "music" + File.separator;

        final File file = new File(mMediaSDCardPath);
        if (!file.exists())
        {
            file.mkdirs();
        }

        // The "local" folder is not created here; copyFile creates the destination's parent
        // folders before writing.
        mMediaSDCardPath = mMediaSDCardPath + "local" + File.separator;

        // A typed name "abc" gives the file name "abc&.mp3".
        final String key = name + "&.mp3";
        final File picFile = new File(mMediaSDCardPath, key);
        if (picFile.exists())
        {
            YToast.shortToast(context, "已下载同名图片，请重新命名");
            return;
        }
        Song song = new Song();
        song.setSongName(name);
        song.setSongId(System.currentTimeMillis() / 1000 + "");
        song.setTypeName("本地导入");
        song.setSinger("");
        // A copy that fails is reported, and no record is built or inserted.
        if (!copyFile(path, picFile.getPath()))
        {
            YToast.shortToast(context, "导入失败");
            return;
        }
        DownloadInfo downloadInfo = DownloadManager.getInstance().createDownloadInfo_Song(song, path);
        DownloadDBHelper.getInstance(getContext()).insert(downloadInfo);
        // These are set after the insert, so the posted event always carries progress 100 and
        // status "over".
        downloadInfo.setProgress(100);
        downloadInfo.setDownloadStatus("over");
        EventBus.getDefault().post(downloadInfo);
        cancel();
    }

    /**
     * Copies oldPath to newPath in 1024-byte chunks, overwriting any existing destination; if the
     * source does not exist it does nothing, and any exception is only printed. Returns whether the
     * file was copied.
     */
    private boolean copyFile(String oldPath, String newPath)
    {
        try
        {
            File oldFile = new File(oldPath);
            if (oldFile.exists())
            {
                File newFile = new File(newPath);
                File file = newFile.getParentFile();
                if (!file.exists())
                {
                    file.mkdirs();
                }
                InputStream inputStream = new FileInputStream(oldPath);
                FileOutputStream fileOutputStream = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024];

                int byteRead;

                while ((byteRead = inputStream.read(buffer)) != -1)
                {
                    // Only byteRead bytes are written, since the last chunk is usually shorter
                    // than the buffer.
                    fileOutputStream.write(buffer, 0, byteRead);
                }

                inputStream.close();
                fileOutputStream.close();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void show()
    {
        super.show();
    }

}
