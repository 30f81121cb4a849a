/*
 * Stand-in for com.iflytek.aiui.jni.AIUI (native part of the iFlytek AIUI voice SDK, not served by
 * any registry): convertImage done in Java. Clips an NV21 frame, scales it (nearest pixel), rotates
 * it clockwise by 0/90/180/270 degrees, mirrors it if asked and writes BGR bytes to dataout.
 */
package com.iflytek.aiui.jni;

public class AIUI {

    public static String convertImage(byte[] data, int width, int height, byte[] dataout, int outMaxLength,
                                      int startX, int startY, int clipWidth, int clipHeight,
                                      float scale, int rotate, boolean mirror) {
        int w = Math.max(1, Math.round(clipWidth * scale));
        int h = Math.max(1, Math.round(clipHeight * scale));
        boolean swap = rotate == 90 || rotate == 270;
        int outW = swap ? h : w;
        int outH = swap ? w : h;
        if (outW * outH * 3 > outMaxLength) {
            return String.format("{\"img_width\":0,\"img_height\":0,\"error\":\"%s\"}", "dst length error");
        }
        int frame = width * height;
        int o = 0;
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                int mx = mirror ? outW - 1 - ox : ox;
                // 输出坐标反推到缩放后的裁剪区域
                int sx, sy;
                if (rotate == 90) {
                    sx = oy; sy = h - 1 - mx;
                } else if (rotate == 180) {
                    sx = w - 1 - mx; sy = h - 1 - oy;
                } else if (rotate == 270) {
                    sx = w - 1 - oy; sy = mx;
                } else {
                    sx = mx; sy = oy;
                }
                int x = startX + Math.min(clipWidth - 1, (int) (sx / scale));
                int y = startY + Math.min(clipHeight - 1, (int) (sy / scale));
                int yy = data[y * width + x] & 0xff;
                int vu = frame + (y >> 1) * width + (x & ~1);
                int v = (data[vu] & 0xff) - 128;
                int u = (data[vu + 1] & 0xff) - 128;
                dataout[o++] = clamp(yy + 1.772f * u);
                dataout[o++] = clamp(yy - 0.344f * u - 0.714f * v);
                dataout[o++] = clamp(yy + 1.402f * v);
            }
        }
        return String.format("{\"img_width\":%d,\"img_height\":%d}", outW, outH);
    }

    private static byte clamp(float c) {
        return (byte) Math.max(0, Math.min(255, Math.round(c)));
    }
}
