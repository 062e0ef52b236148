/*
 * Stand-in for Xuggler's IContainer: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.av_packet_unref;
import static org.bytedeco.ffmpeg.global.avformat.*;

import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;

/**
 * A media file opened for reading.
 */
public class IContainer {

	public enum Type {
		READ
	}

	private AVFormatContext context;

	private IStream[] streams;

	/** The packet read last; its data is released when the next one is read. */
	private IPacket lastPacket;

	public static IContainer make() {
		return new IContainer();
	}

	/**
	 * Opens the file and probes its streams; returns a negative FFmpeg error code on failure.
	 */
	public int open(String url, Type type, Object format) {
		AVFormatContext opened = new AVFormatContext(null);
		int result = avformat_open_input(opened, url, null, null);
		if (result < 0) {
			return result;
		}
		result = avformat_find_stream_info(opened, (PointerPointer<?>) null);
		if (result < 0) {
			avformat_close_input(opened);
			return result;
		}
		context = opened;
		streams = new IStream[opened.nb_streams()];
		for (int i = 0; i < streams.length; i++) {
			streams[i] = new IStream(opened, opened.streams(i));
		}
		return result;
	}

	public int getNumStreams() {
		return streams.length;
	}

	/** In microseconds. */
	public long getDuration() {
		return context.duration();
	}

	public long getFileSize() {
		return avio_size(context.pb());
	}

	public long getBitRate() {
		return context.bit_rate();
	}

	/** In microseconds. */
	public long getStartTime() {
		return context.start_time();
	}

	public IStream getStream(int index) {
		return streams[index];
	}

	/**
	 * The SDP that describes every stream of the file, or null when FFmpeg could not make one.
	 */
	public String createSDPData() {
		BytePointer sdp = new BytePointer(16384);
		if (av_sdp_create(context, 1, sdp, (int) sdp.capacity()) < 0) {
			return null;
		}
		// With no limit set, getString stops at the terminating NUL.
		return sdp.limit(0).getString();
	}

	/**
	 * Reads the next packet of any stream into packet; negative at end of file or on an error.
	 */
	public int readNextPacket(IPacket packet) {
		if (lastPacket != null) {
			av_packet_unref(lastPacket.packet);
		}
		lastPacket = packet;
		return av_read_frame(context, packet.packet);
	}
}
