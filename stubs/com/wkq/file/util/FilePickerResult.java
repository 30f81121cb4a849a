/*
 * Stand-in for com.wkq.file.util.FilePickerResult (file picker library, not served by any registry):
 * the files the user picked, returned under the extra "result".
 */
package com.wkq.file.util;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class FilePickerResult implements Serializable {

    private final List<File> fileList;

    FilePickerResult(List<File> fileList) {
        this.fileList = fileList;
    }

    public List<File> getFileList() {
        return fileList;
    }
}
