/*
 * Stand-in for Xuggler's IPixelFormat: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_get_pix_fmt_name;

import org.bytedeco.javacpp.BytePointer;

public class IPixelFormat {

	/** One of FFmpeg's pixel formats, shown by its name. */
	public static final class Type {

		private final int format;

		Type(int format) {
			this.format = format;
		}

		@Override
		public String toString() {
			BytePointer name = av_get_pix_fmt_name(format);
			return name == null ? "none" : name.getString();
		}
	}
}
