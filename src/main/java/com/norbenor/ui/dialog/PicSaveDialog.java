/*
 * Lets the user name and download the picture held by the NetPicBaseBean given to setNetPicBean,
 * which must be set before the confirm button is pressed. trySave checks the entered name and
 * builds a folder under the app's root path. It then downloads on a new thread with OkHttp,
 * decodes the bytes as a Bitmap and writes them out as a JPEG. Results are posted back to the main
 * thread to show a toast.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.NetPicBaseBean;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.DialogSavePicBinding;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 图片保存弹窗 */

public class PicSaveDialog extends BaseDialog<DialogSavePicBinding> {
    private NetPicBaseBean netPicBean;

    public PicSaveDialog(@NonNull Context context) {
        super(context);
    }

    public PicSaveDialog setNetPicBean(NetPicBaseBean netPicBean){
        this.netPicBean=netPicBean;
        return this;
    }


    @Override
    protected void onInit() {
        viewBinding.tvCancel.setOnClickListener(v -> cancel());
        viewBinding.tvOk.setOnClickListener(v -> trySave());
    }

    private void trySave() {
        viewBinding.tvTitle.setText("保存图片");
        String fileName = viewBinding.et.getText().toString();
        //首先判断是否数据合法
        if (TextUtils.isEmpty(fileName)){
            YToast.shortToast(context, "请先输入保存名称");
            return;
        }
        // The target is root/FirstFolder/qupu/<entered name>, and an existing entry with that name
        // stops the save.
        String path = Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
        String dirName = path + "qupu" + File.separator;
        File file = new File(dirName, fileName);
        if(file.exists()) {
            YToast.shortToast(context, "已下载同名图片，请重新命名");
            return;
        }
        // mkdirs creates the entered name itself as a directory, so the image lands inside it. For
        // example, entering cat yields qupu/cat/image.jpg.
        file.mkdirs();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(netPicBean.getPic())
                .build();
        YToast.shortToast(context, "开始下载");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    // execute() blocks until the response arrives, which is why the request runs
                    // on its own thread rather than the main thread.
                    response = mOkHttpClient.newCall(request).execute();
                    InputStream is = response.body().byteStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    response.close();
                    // An error page or other bytes that are no picture decode to null.
                    if (bmp == null) {
                        throw new IOException("not a picture");
                    }
                    File fileP = new File(file.getPath(), "image.jpg");

                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(fileP);
                        // The decoded bitmap is re-encoded at quality 100 rather than the
                        // downloaded bytes being copied as they are.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // Views may be touched only on the main thread, so the result is posted
                        // to it; this dialog is closed by then, and its views run no posts.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissDialog();
                                YToast.shortToast(context, "下载成功");
                            }
                        });
                    } catch (IOException e) {
                        // The directory created above is deleted here; File.delete removes a
                        // directory only when it is empty.
                        file.delete();
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissDialog();
                                YToast.shortToast(context, "下载失败");
                            }
                        });
                    }
                } catch (IOException e) {
                    file.delete();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog();
                            YToast.shortToast(context, "下载失败");
                        }
                    });
                    e.printStackTrace();
                }

            }
        }).start();
        // The dialog closes right after the download starts, and the thread and its posted toasts
        // keep running after that.
        cancel();
    }

    @Override
    public void show() {
        super.show();
    }
}
