/*
 * Stand-in for com.github.mjdev.libaums.fs.UsbFile (libaums USB mass storage library, not served by
 * any registry): a file or folder on the stick, backed by a local file; its absolute path is the
 * path from the stick's root ("/" for the root).
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;

public class UsbFile {

    private final File root;
    final File file;

    UsbFile(File root, File file) {
        this.root = root;
        this.file = file;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public UsbFile[] listFiles() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + getAbsolutePath());
        }
        UsbFile[] result = new UsbFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new UsbFile(root, files[i]);
        }
        return result;
    }

    public String getName() {
        return file.getName();
    }

    public String getAbsolutePath() {
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length());
        return path.isEmpty() ? "/" : path;
    }

    public long getLength() {
        return file.length();
    }
}
