package com.obvirix.cocos2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Copies arrays into direct buffers in native byte order, the form GL reads. Each buffer is
 * returned at position 0.
 */
public class OpenGLUtility {

	public static FloatBuffer getFloatBuffer(float[] arr) {
		return getFloatBuffer(arr, arr.length);
	}

	/**
	 * Only the first nCount entries are copied.
	 */
	public static FloatBuffer getFloatBuffer(float[] arr, int nCount) {
		ByteBuffer bb = ByteBuffer.allocateDirect(nCount * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(arr, 0, nCount);
		buffer.position(0);
		return buffer;
	}

	public static ShortBuffer getShortBuffer(short[] arr) {
		return getShortBuffer(arr, arr.length);
	}

	public static ShortBuffer getShortBuffer(short[] arr, int nCount) {
		ByteBuffer bb = ByteBuffer.allocateDirect(nCount * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer buffer = bb.asShortBuffer();
		buffer.put(arr, 0, nCount);
		buffer.position(0);
		return buffer;
	}

	public static ByteBuffer getByteBuffer(byte[] arr) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(arr.length);
		buffer.order(ByteOrder.nativeOrder());
		buffer.put(arr);
		buffer.position(0);
		return buffer;
	}
}
