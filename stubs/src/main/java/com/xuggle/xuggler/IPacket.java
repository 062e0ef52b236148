/*
 * Stand-in for Xuggler's IPacket: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.AV_NOPTS_VALUE;

import com.xuggle.ferry.IBuffer;

import java.nio.ByteBuffer;

import org.bytedeco.ffmpeg.avcodec.AVPacket;

/**
 * One packet read from a container; times are in its stream's time base.
 */
public class IPacket {

	final AVPacket packet = new AVPacket();

	public static IPacket make() {
		return new IPacket();
	}

	public int getSize() {
		return packet.size();
	}

	public int getStreamIndex() {
		return packet.stream_index();
	}

	/** A copy of the packet's bytes at position 0, so it stays valid after the next read. */
	public ByteBuffer getByteBuffer() {
		return ByteBuffer.wrap(bytes());
	}

	public IBuffer getData() {
		return new IBuffer(bytes());
	}

	/** The pts, or the dts where the packet has no pts. */
	public long getTimeStamp() {
		return packet.pts() == AV_NOPTS_VALUE ? packet.dts() : packet.pts();
	}

	public long getDts() {
		return packet.dts();
	}

	public long getPts() {
		return packet.pts();
	}

	private byte[] bytes() {
		byte[] bytes = new byte[packet.size()];
		packet.data().get(bytes);
		return bytes;
	}
}
