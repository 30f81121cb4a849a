package com.example.huoying.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;
import com.norbenor.net.bean.VideoBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite records of downloaded and imported media: one row per item (type + id), holding the
 * bean as JSON, the collect flag and, for scores, the linked accompaniment path in ext.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";
    private static volatile DownloadDBHelper instance;

    public static DownloadDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDBHelper.class) {
                if (instance == null) {
                    instance = new DownloadDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " id TEXT, url TEXT, path TEXT, fileName TEXT, progress INTEGER, total INTEGER,"
                + " downloadStatus TEXT, json TEXT, isColl INTEGER DEFAULT 0, ext TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(DownloadInfo info) {
        insertQuPu(info, null);
    }

    /**
     * Stores the info with ext (the linked accompaniment of a score); an older record of the same
     * type and id is replaced.
     */
    public synchronized void insertQuPu(DownloadInfo info, String ext) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "type=? AND id=?", new String[]{String.valueOf(info.getType()), info.getId()});
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("id", info.getId());
        values.put("url", info.getUrl());
        values.put("path", info.getPath());
        values.put("fileName", info.getFileName());
        values.put("progress", info.getProgress());
        values.put("total", info.getTotal());
        values.put("downloadStatus", info.getDownloadStatus());
        values.put("json", info.getJson());
        values.put("ext", ext);
        db.insert(TABLE, null, values);
    }

    /**
     * Inserts the info unless a record of its type and id exists.
     */
    public synchronized void checkDownloadInfo(DownloadInfo info) {
        if (getTask(info.getType(), info.getId()) == null) {
            insert(info);
        }
    }

    /**
     * Records of the type whose file name contains filter; a null or empty filter gives all.
     */
    public List<DownloadTask> getAllTasksByFilter(int type, String filter) {
        return query(type, filter, false);
    }

    /**
     * Like getAllTasksByFilter, but only collected records.
     */
    public List<DownloadTask> getAllCollTasksByFilter(int type, String filter) {
        return query(type, filter, true);
    }

    private List<DownloadTask> query(int type, String filter, boolean collOnly) {
        String where = "type=?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(type));
        if (collOnly) {
            where += " AND isColl=1";
        }
        if (!TextUtils.isEmpty(filter)) {
            where += " AND fileName LIKE ?";
            args.add("%" + filter + "%");
        }
        return read(where, args.toArray(new String[0]));
    }

    private List<DownloadTask> read(String where, String[] args) {
        List<DownloadTask> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
                task.type = c.getInt(c.getColumnIndexOrThrow("type"));
                task.id = c.getString(c.getColumnIndexOrThrow("id"));
                task.json = c.getString(c.getColumnIndexOrThrow("json"));
                task.coll = c.getInt(c.getColumnIndexOrThrow("isColl")) == 1;
                task.ext = c.getString(c.getColumnIndexOrThrow("ext"));
                list.add(task);
            }
        }
        return list;
    }

    private DownloadTask getTask(int type, String id) {
        List<DownloadTask> list = read("type=? AND id=?", new String[]{String.valueOf(type), id});
        return list.isEmpty() ? null : list.get(0);
    }

    public void delete(DownloadTask task) {
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(task.rowId)});
    }

    /**
     * Deletes the records of the item of this type and id.
     */
    public void delete(int type, String id) {
        getWritableDatabase().delete(TABLE, "type=? AND id=?", new String[]{String.valueOf(type), id});
    }

    /**
     * Saves the collect flag and posts a CollEvent with the changed record; an item without a
     * record posts nothing.
     */
    public void changeColl(int type, String id, boolean coll) {
        ContentValues values = new ContentValues();
        values.put("isColl", coll ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "type=? AND id=?", new String[]{String.valueOf(type), id});
        DownloadTask task = getTask(type, id);
        if (task != null) {
            EventBus.getDefault().post(new CollEvent(task));
        }
    }

    /**
     * Stores the edited video bean; when the file itself was renamed or moved, its name and path
     * columns follow the bean too.
     */
    public void changeFilename(int type, VideoBean bean, boolean fileRenamed) {
        ContentValues values = new ContentValues();
        values.put("json", new Gson().toJson(bean));
        if (fileRenamed) {
            values.put("fileName", bean.getVideo_detail_title());
            values.put("path", bean.getVideo_detail_path());
        }
        getWritableDatabase().update(TABLE, values, "type=? AND id=?", new String[]{String.valueOf(type), bean.getId()});
    }

    /**
     * The record of the given type whose file name is title (for a score: its linked
     * accompaniment is in ext), or null.
     */
    public DownloadTask getRelationMusicInfo(String title, int type) {
        List<DownloadTask> list = read("type=? AND fileName=?", new String[]{String.valueOf(type), title});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Links the accompaniment at musicPath to the record named title.
     */
    public void updateLocalRelation(String title, int type, String musicPath) {
        ContentValues values = new ContentValues();
        values.put("ext", musicPath);
        getWritableDatabase().update(TABLE, values, "type=? AND fileName=?", new String[]{String.valueOf(type), title});
    }
}
