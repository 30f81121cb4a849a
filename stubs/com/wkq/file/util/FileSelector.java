/*
 * Stand-in for com.wkq.file.util.FileSelector (Kotlin file picker library, not served by any
 * registry; called the Kotlin way through FileSelector.Companion): opens FilePickerActivity, which
 * lists the files of the wanted types on external storage and returns the picked ones as a
 * FilePickerResult under the extra "result", with the given result code.
 */
package com.wkq.file.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FileSelector {

    public static final Companion Companion = new Companion();

    private final ArrayList<String> fileTypes;
    private final int maxNum;

    private FileSelector(ArrayList<String> fileTypes, int maxNum) {
        this.fileTypes = fileTypes;
        this.maxNum = maxNum;
    }

    public void startActivity(Activity activity, int requestCode, int resultCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_TYPES, fileTypes);
        intent.putExtra(FilePickerActivity.EXTRA_MAX, maxNum);
        intent.putExtra(FilePickerActivity.EXTRA_RESULT_CODE, resultCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final class Companion {
        public Builder builder() {
            return new Builder();
        }
    }

    public static final class Builder {
        private ArrayList<String> fileTypes = new ArrayList<>();
        private int maxNum = 1;

        /** 扩展名，如 ".mp4" */
        public Builder setFileType(ArrayList<String> fileTypes) {
            this.fileTypes = fileTypes;
            return this;
        }

        public Builder setMaxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public FileSelector bulid() {
            return new FileSelector(fileTypes, maxNum);
        }
    }
}
