/*
 * Reads data[offset..offset+3] as one big-endian int; bytes 00 00 01 02 give 258.
 */
package com.iflytek.aiui.utils;

import java.nio.ByteBuffer;

public class ByteUtils {
	public static int readInt(byte[]data, int offset){
		ByteBuffer b = ByteBuffer.wrap(new byte[4]);
		for(int j = offset; j<offset+4; j++){
			b.put(data[j]);
		}
		b.flip();
		
	    return b.getInt();
	}
}
