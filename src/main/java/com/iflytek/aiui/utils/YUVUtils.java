package com.iflytek.aiui.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.iflytek.aiui.jni.AIUI;

public class YUVUtils {
	private Rect clipRect;
	private float scale = 1;
	private boolean mirror;
	private int rotate;

	public void setClipRect(Rect rect){
		clipRect = rect;
	}

	/**
	 * 旋转角度
	 * @param rotate 旋转角度
	 */
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	/**
	 * 是否镜像
	 * @param mirror 是否镜像
	 */
	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	/**
	 * 缩放比例， 可以取小数
	 * @param scale 缩放比例
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * 转换为BGR图像
	 * @param data nv21格式的图像数据
	 * @param width 数据宽度
	 * @param height 数据高度
	 * @param dataout bgr图像
	 * @return 转换结果信息
	 */
	public String nv21ToBGR(byte[] data, int width, int height, byte[] dataout){
		// Failures come back as a JSON string with zero size instead of an exception.
		if(data == null || dataout == null){
			return String.format("{\"img_width\":0,\"img_height\":0,\"error\":\"%s\"}", "data is null");
		}
		// NV21 uses 12 bits per pixel, so a 640x480 frame needs 640*480*12/8 = 460800 bytes.
		int src_len = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21)/ 8;
		if(src_len > data.length){
			return String.format("{\"img_width\":0,\"img_height\":0,\"error\":\"%s\"}", "src length error");
		}
		int iWidth = width;
		int iHeight = height;
		int startX = 0;
		int startY = 0;
		if(clipRect != null){
			startX = clipRect.left;
			startY = clipRect.top;
			// Caps the clip to the frame's right edge: left 600, right 700 on a 640-wide frame
			// gives width 40. The same applies to height below.
			iWidth = Math.min(clipRect.right - clipRect.left, width- startX);
			iHeight = Math.min(clipRect.bottom - clipRect.top, height - startY);
		}
		// BGR needs 3 bytes per pixel of the clipped area. The check uses the unscaled clip size.
		if(dataout.length < (iHeight*iWidth*3)){
			return String.format("{\"img_width\":0,\"img_height\":0,\"error\":\"%s\"}", "dst length error");
		}
		/*
			convertImage 参数说明：
			data：nv21格式的图像数据
			width：数据宽度
			height：数据高度
			dataout：bgr图像
			out_max_length：dataout长度
			startX：裁剪区域在原图中的startX
			startY：裁剪区域在原图中的startY
			iWidth：裁剪区域在原图中的宽度
			iHeight：裁剪区域在原图中的高度
			scale：图像缩放比例，默认为1
			rotate： 图像旋转角度
			mirror： 图像镜像
		 */
		return AIUI.convertImage(data, width, height, dataout, dataout.length, startX, startY, iWidth, iHeight, scale, rotate, mirror);
	}
}
