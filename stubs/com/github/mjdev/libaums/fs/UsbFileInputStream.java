/*
 * Stand-in for com.github.mjdev.libaums.fs.UsbFileInputStream (libaums USB mass storage library, not
 * served by any registry): reads a file of the stick.
 */
package com.github.mjdev.libaums.fs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UsbFileInputStream extends InputStream {

    private final InputStream in;

    public UsbFileInputStream(UsbFile file) throws IOException {
        in = new FileInputStream(file.file);
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
