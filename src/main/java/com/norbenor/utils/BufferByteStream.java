package com.norbenor.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access reads of a local file for the player's buffer source.
 */
public class BufferByteStream {
    private RandomAccessFile file;
    private long length;

    public BufferByteStream(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            length = file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getLength() {
        return length;
    }

    /**
     * Up to size bytes starting at position; null at the end of the file or when it cannot be
     * read.
     */
    public synchronized byte[] read(int size, long position) {
        if (file == null || position >= length) {
            return null;
        }
        try {
            byte[] buf = new byte[(int) Math.min(size, length - position)];
            file.seek(position);
            file.readFully(buf);
            return buf;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
