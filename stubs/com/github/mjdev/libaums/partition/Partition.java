/*
 * Stand-in for com.github.mjdev.libaums.partition.Partition (libaums USB mass storage library, not
 * served by any registry): a partition backed by a folder.
 */
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

import java.io.File;

public class Partition {

    private final FileSystem fileSystem;

    public Partition(File root) {
        fileSystem = new FileSystem(root);
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
