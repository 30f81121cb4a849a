/*
 * Maps each song, score, video and drum-rhythm bean to its path in the app's media tree, answers
 * whether that file exists, and deletes it together with its database record. For a download, a
 * createDownloadInfo_* builder fills a DownloadInfo with the source url, target path, type code
 * and the bean as JSON. start() then streams the response into a temp file, renames it onto the
 * target, stores the record and posts events. The single shared instance owns one HTTP client, a
 * main-thread handler and the set of urls in flight, which start() checks and clears around every
 * download.
 */
package com.example.huoying;

import android.os.Handler;
import android.os.Looper;

import com.example.huoying.db.DeleteEvent;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.Song;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.utils.YToast;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Local media files: where songs, scores, videos and drum rhythms live under
 * Constant.getRootPath()/FirstFolder, whether they are there, deleting them, and downloading them
 * with OkHttp. A download is written to temp/ and moved into place when complete, then recorded
 * in DownloadDBHelper; progress goes out as DownloadInfo events (status "over" at the end).
 * Layout: music/<name>_<id>.mp3 (imports: music/local/<name>&.mp3), qupu/<title>/<page files>,
 * video/<album>/<title>, pxvideo/<album>/<title>, gu/<key>.mp3.
 */
public class DownloadManager {
    /**
     * Created when the class loads, so every caller shares the same client, handler and set of
     * running urls.
     */
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * One client for every download, so OkHttp's connection pool and dispatcher threads are reused
     * rather than rebuilt per file.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * fail() can run on OkHttp's background thread, so the toast is posted to the main looper
     * through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Urls being downloaded, so a repeated tap does not start the same download twice. */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<>());

    private DownloadManager() {
    }

    /**
     * Ends with a separator, so callers append folder names directly: for a root R this gives
     * R/huoying/.
     */
    private static String baseDir() {
        return Constant.getRootPath() + File.separator + CreateFileUtil.FirstFolder + File.separator;
    }

    private static String musicDir() {
        return baseDir() + "music" + File.separator;
    }

    // ---------------------------------------------------------------- songs (type 1)

    /**
     * The imported file music/local/<name>&.mp3 if there is one, else the download target.
     */
    public File getLocalFile(Song song) {
        // Imports are checked first, so a song that is both imported and downloaded resolves to
        // the import. For name "Abc" and id "12", this tries music/local/Abc&.mp3 and then
        // music/Abc_12.mp3.
        File local = new File(musicDir() + "local", song.getSongName() + "&.mp3");
        if (local.exists()) {
            return local;
        }
        return songFile(song);
    }

    /**
     * The id in the name keeps two downloaded songs with the same name from sharing a file.
     */
    private File songFile(Song song) {
        return new File(musicDir(), song.getSongName() + "_" + song.getSongId() + ".mp3");
    }

    public boolean isDownload(Song song) {
        return getLocalFile(song).exists();
    }

    /**
     * Always writes to the download name, even when an imported copy exists.
     */
    public void downloadMusic(Song song) {
        File target = songFile(song);
        start(createDownloadInfo_Song(song, target.getPath()), target);
    }

    /**
     * Removes only one file: the import if it exists, otherwise the downloaded copy. It then drops
     * the type 1 record and posts a DeleteEvent keyed by song id.
     */
    public void delete(Song song) {
        getLocalFile(song).delete();
        DownloadDBHelper.getInstance(MyApplication.getInstance()).delete(1, song.getSongId());
        postDelete(1, song.getSongId());
    }

    public DownloadInfo createDownloadInfo_Song(Song song, String path) {
        // The constructor sets path to the url; the next line replaces it with the local target.
        DownloadInfo info = new DownloadInfo(song.getHqurl());
        info.setPath(path);
        info.setType(1);
        info.setId(song.getSongId());
        info.setFileName(song.getSongName());
        info.setJson(new Gson().toJson(song));
        return info;
    }

    // ---------------------------------------------------------------- drum rhythms (type 4)

    /**
     * File of the rhythm with this key (e.g. "y1"); it may not exist yet.
     */
    public File isGUDownload(String key) {
        // Only builds the path and does not check it. Callers test exists() themselves, and
        // downloadGuMusic uses the same path as its target.
        return new File(baseDir() + "gu", key + ".mp3");
    }

    /**
     * Downloads song.getHqurl() as the rhythm named song.getSongName().
     */
    public void downloadGuMusic(Song song) {
        // The song name is used as the rhythm key, so a song named "y1" lands in gu/y1.mp3.
        File target = isGUDownload(song.getSongName());
        DownloadInfo info = createDownloadInfo_Song(song, target.getPath());
        // Replaces the type 1 and song name set by createDownloadInfo_Song, so the record and
        // events say type 4 with file name "y1.mp3".
        info.setType(4);
        info.setFileName(target.getName());
        start(info, target);
    }

    // ---------------------------------------------------------------- scores (type 3)

    /**
     * The score's folder qupu/<title>/, one image file per page.
     */
    public File getLocalFile(QupuBean bean) {
        return new File(baseDir() + "qupu", bean.getQupu_detail_title());
    }

    public boolean isDownload(QupuBean bean) {
        // listFiles gives null for a missing folder or a plain file, and an empty folder also
        // counts as not downloaded.
        File[] pages = getLocalFile(bean).listFiles();
        return pages != null && pages.length > 0;
    }

    /**
     * Downloads the score image at qupu_detail_path as page "0" of the score's folder.
     */
    public void downloadQupu(QupuBean bean) {
        // The record's path is the folder, but the single image from one url is written as the
        // file named "0" inside it.
        start(createDownloadInfo_Qupu(bean), new File(getLocalFile(bean), "0"));
    }

    public void delete(QupuBean bean) {
        // The database row is removed by bean id, but the event carries the title, as DeleteEvent
        // uses for scores.
        deleteDir(getLocalFile(bean));
        DownloadDBHelper.getInstance(MyApplication.getInstance()).delete(3, bean.getId());
        postDelete(3, bean.getQupu_detail_title());
    }

    public DownloadInfo createDownloadInfo_Qupu(QupuBean bean) {
        return createDownloadInfo_Qupu(bean, getLocalFile(bean).getPath());
    }

    public DownloadInfo createDownloadInfo_Qupu(QupuBean bean, String path) {
        DownloadInfo info = new DownloadInfo(bean.getQupu_detail_path());
        info.setPath(path);
        info.setType(3);
        info.setId(bean.getId());
        info.setFileName(bean.getQupu_detail_title());
        info.setJson(new Gson().toJson(bean));
        return info;
    }

    // ---------------------------------------------------------------- videos (type 2)

    /**
     * video/<video_detail_type>/<video_detail_title>.
     */
    public File getLocalFile(VideoBean bean) {
        return videoFile(CreateFileUtil.SecondVideoFolder, bean);
    }

    /**
     * Training videos: pxvideo/<video_detail_type>/<video_detail_title>.
     */
    public File getLocalPxFile(VideoBean bean) {
        return videoFile(CreateFileUtil.SecondPxVideoFolder, bean);
    }

    private File videoFile(String folder, VideoBean bean) {
        // For type "A" and title "B.mp4" this is R/huoying/video/A/B.mp4, or pxvideo/A/B.mp4 for
        // training videos.
        return new File(baseDir() + folder + File.separator + bean.getVideo_detail_type(), bean.getVideo_detail_title());
    }

    public boolean isDownload(VideoBean bean) {
        return getLocalFile(bean).exists();
    }

    public boolean isPxDownload(VideoBean bean) {
        return getLocalPxFile(bean).exists();
    }

    /**
     * Downloads video_detail_path into the video folder.
     */
    public void downloadVideo(VideoBean bean) {
        // If the album folder does not exist, it is created in onResponse before the move.
        File target = getLocalFile(bean);
        start(createDownloadInfo_Video(bean, target.getPath()), target);
    }

    /**
     * Downloads video_detail_path into the training video folder.
     */
    public void downloadPxVideo(VideoBean bean) {
        File target = getLocalPxFile(bean);
        start(createDownloadInfo_Video(bean, target.getPath()), target);
    }

    /** The caller posts the DeleteEvent. */
    public void delete(VideoBean bean) {
        // Only the file goes; the album folder stays even if it is now empty.
        getLocalFile(bean).delete();
        DownloadDBHelper.getInstance(MyApplication.getInstance()).delete(2, bean.getId());
    }

    /** The caller posts the DeleteEvent. */
    public void deletePxVideo(VideoBean bean) {
        // The record is removed under type 2, the same type an ordinary video uses.
        getLocalPxFile(bean).delete();
        DownloadDBHelper.getInstance(MyApplication.getInstance()).delete(2, bean.getId());
    }

    /**
     * Deletes the album folder of that name from both video folders and posts DeleteEvent -1.
     */
    public void deleteVideoFils(String albumTitle) {
        // A folder missing from either tree is skipped quietly, since listFiles returns null and
        // delete returns false.
        deleteDir(new File(baseDir() + CreateFileUtil.SecondVideoFolder, albumTitle));
        deleteDir(new File(baseDir() + CreateFileUtil.SecondPxVideoFolder, albumTitle));
        postDelete(-1, albumTitle);
    }

    public DownloadInfo createDownloadInfo_Video(VideoBean bean, String path) {
        // Both video kinds are recorded as type 2; only the path given by the caller tells them
        // apart.
        DownloadInfo info = new DownloadInfo(bean.getVideo_detail_path());
        info.setPath(path);
        info.setType(2);
        info.setId(bean.getId());
        info.setFileName(bean.getVideo_detail_title());
        info.setJson(new Gson().toJson(bean));
        return info;
    }

    // ---------------------------------------------------------------- common

    private void postDelete(int type, String id) {
        DeleteEvent event = new DeleteEvent();
        event.setType(type);
        event.setId(id);
        EventBus.getDefault().post(event);
    }

    private static void deleteDir(File dir) {
        // A plain file or missing path gives null here, which ends the recursion. Children are
        // removed first because File.delete fails on a non-empty directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }

    /**
     * Fetches info.getUrl() on OkHttp's thread into target. Progress events are posted at each
     * whole percent when the length is known; at the end the record is stored and an "over"
     * event is posted.
     */
    private void start(DownloadInfo info, File target) {
        String url = info.getUrl();
        Request request;
        try {
            // A malformed url makes the builder throw. That is reported through fail before the
            // url is marked as running.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            fail(info, e);
            return;
        }
        // add returns false when the url is already in flight, so a repeat call returns without
        // any event or toast.
        if (!running.add(url)) {
            return;
        }
        // The temp name comes from the type and the url's hash, e.g. type 1 with hash 255 gives
        // temp/1_ff, so the target never holds a half-written file.
        File temp = new File(baseDir() + "temp", info.getType() + "_" + Integer.toHexString(url.hashCode()));
        // enqueue returns at once; both callbacks run on OkHttp's dispatcher thread, so the events
        // below are posted from that thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Frees the url so the same download can be started again.
                running.remove(url);
                fail(info, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply goes into the same catch, which deletes the temp file
                        // and shows the failure toast.
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; then no "loading"
                    // events go out, only the final "over".
                    long total = response.body().contentLength();
                    long done = 0;
                    long posted = 0;
                    temp.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            // An event goes out once at least 1% more has arrived. For total
                            // 1,000,000, that is 10,000 new bytes, about every second full
                            // 8192-byte read.
                            if (total > 0 && (done - posted) * 100 >= total) {
                                posted = done;
                                post(info, done, total, "loading");
                            }
                        }
                    }
                    // A response with no bytes counts as a failure, so an empty file never
                    // replaces the target.
                    if (done == 0) {
                        throw new IOException("empty response");
                    }
                    target.getParentFile().mkdirs();
                    // Any earlier file at the target is removed first, so the rename puts the new
                    // one in its place.
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot move to " + target);
                    }
                    // Total is set to the bytes actually received, so the record shows progress
                    // equal to total even when the length was unknown.
                    info.setProgress(done);
                    info.setTotal(done);
                    info.setDownloadStatus("over");
                    // The record is stored before the "over" event, so a subscriber that reloads
                    // from the database on "over" finds it.
                    DownloadDBHelper.getInstance(MyApplication.getInstance()).insert(info);
                    post(info, done, done, "over");
                } catch (IOException e) {
                    // Failures before the rename leave any earlier target file untouched; only the
                    // partial temp file is removed.
                    temp.delete();
                    fail(info, e);
                } finally {
                    // Runs whatever the outcome, releasing the connection and letting the url be
                    // downloaded again.
                    response.close();
                    running.remove(url);
                }
            }
        });
    }

    /** Posts a copy, so subscribers never see the fields change under them. */
    private void post(DownloadInfo info, long progress, long total, String status) {
        // Built from the url, so path briefly equals the url until the next line sets the real
        // path.
        DownloadInfo event = new DownloadInfo(info.getUrl());
        event.setPath(info.getPath());
        event.setType(info.getType());
        event.setId(info.getId());
        event.setFileName(info.getFileName());
        event.setJson(info.getJson());
        event.setProgress(progress);
        event.setTotal(total);
        event.setDownloadStatus(status);
        EventBus.getDefault().post(event);
    }

    private void fail(DownloadInfo info, Exception e) {
        // May be called on the caller's thread or OkHttp's thread; the handler moves the toast
        // onto the main thread.
        e.printStackTrace();
        mainHandler.post(() -> YToast.shortToast(MyApplication.getInstance(), "下载失败：" + info.getFileName()));
    }
}
