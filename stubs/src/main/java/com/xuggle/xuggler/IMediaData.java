/*
 * Stand-in for Xuggler's IMediaData: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_frame_alloc;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_free;

import com.xuggle.ferry.IBuffer;

import org.bytedeco.ffmpeg.avutil.AVFrame;

/**
 * A frame that a coder decodes into.
 */
public abstract class IMediaData {

	final AVFrame frame = av_frame_alloc();

	/** Microseconds, set by the coder with the frame. */
	long timeStamp;

	boolean complete;

	public boolean isComplete() {
		return complete;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/** The same microseconds as the time stamp. */
	public long getPts() {
		return timeStamp;
	}

	public IBuffer getData() {
		return new IBuffer(bytes());
	}

	/** Releases the frame; nothing may be read after this. */
	public void delete() {
		av_frame_free(frame);
	}

	/** The decoded frame's bytes. */
	abstract byte[] bytes();
}
