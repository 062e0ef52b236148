/*
 * Stand-in for Xuggler's IStream: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avformat.av_guess_frame_rate;

import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVStream;

/**
 * One stream of an open container, with the coder that decodes it.
 */
public class IStream {

	private final AVStream stream;

	/** FFmpeg's guess from the container and the codec, e.g. 25 for a raw H.264 file with 50 ticks a second. */
	private final IRational frameRate;

	private final IStreamCoder coder;

	IStream(AVFormatContext context, AVStream stream) {
		this.stream = stream;
		this.frameRate = new IRational(av_guess_frame_rate(context, stream, null));
		this.coder = new IStreamCoder(stream, frameRate);
	}

	public IStreamCoder getStreamCoder() {
		return coder;
	}

	/** In the stream's time base. */
	public long getDuration() {
		return stream.duration();
	}

	public IRational getTimeBase() {
		return new IRational(stream.time_base());
	}

	public int getId() {
		return stream.id();
	}

	public int getIndex() {
		return stream.index();
	}

	public long getStartTime() {
		return stream.start_time();
	}

	public long getNumFrames() {
		return stream.nb_frames();
	}

	public IRational getFrameRate() {
		return frameRate;
	}
}
