/*
 * Stand-in for com.github.mjdev.libaums.fs.FileSystem (libaums USB mass storage library, not served
 * by any registry): the file system of a folder-backed partition.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;

public class FileSystem {

    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root, root);
    }
}
