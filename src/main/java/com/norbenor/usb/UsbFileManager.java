package com.norbenor.usb;

import com.github.mjdev.libaums.fs.UsbFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files of the USB volume the video list was read from, while a player uses them;
 * the players mark the exit and clear it when they close.
 */
public class UsbFileManager {
    private static final UsbFileManager instance = new UsbFileManager();

    public static UsbFileManager getInstance() {
        return instance;
    }

    private final List<UsbFile> usbFiles = new ArrayList<>();
    private boolean exit;

    private UsbFileManager() {
    }

    public synchronized void setUsbFiles(List<UsbFile> files) {
        usbFiles.clear();
        usbFiles.addAll(files);
        exit = false;
    }

    public synchronized void setExit(boolean exit) {
        this.exit = exit;
    }

    public synchronized void clear() {
        usbFiles.clear();
    }
}
