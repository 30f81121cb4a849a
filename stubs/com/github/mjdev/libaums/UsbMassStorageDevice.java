/*
 * Stand-in for com.github.mjdev.libaums.UsbMassStorageDevice (libaums USB mass storage library, not
 * served by any registry): one "stick" whose file system is the folder named by the system
 * property huoying.usb.dir (no device when it is unset or not a folder). Its UsbDevice is the
 * first device the UsbManager lists (the one whose permission the app asks for), or null.
 */
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsbMassStorageDevice {

    private final File root;
    private final UsbDevice usbDevice;
    private final List<Partition> partitions = new ArrayList<>();

    private UsbMassStorageDevice(File root, UsbDevice usbDevice) {
        this.root = root;
        this.usbDevice = usbDevice;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        String dir = System.getProperty("huoying.usb.dir");
        if (dir == null || !new File(dir).isDirectory()) {
            return new UsbMassStorageDevice[0];
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        return new UsbMassStorageDevice[]{new UsbMassStorageDevice(new File(dir), devices.hasNext() ? devices.next() : null)};
    }

    /** 打开设备，读出分区(整个文件夹为一个分区) */
    public void init() throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("usb folder is gone: " + root);
        }
        partitions.clear();
        partitions.add(new Partition(root));
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public List<Partition> getPartitions() {
        return partitions;
    }
}
