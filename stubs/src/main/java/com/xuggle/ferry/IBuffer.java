/*
 * Stand-in for Xuggler's IBuffer: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.ferry;

import java.util.Arrays;

/**
 * Bytes copied out of FFmpeg.
 */
public class IBuffer {

	private final byte[] bytes;

	public IBuffer(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getBufferSize() {
		return bytes.length;
	}

	public byte[] getByteArray(int offset, int length) {
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}
}
