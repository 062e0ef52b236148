/*
 * Stand-in for Xuggler's ICodec: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import org.bytedeco.ffmpeg.avcodec.AVCodec;

public class ICodec {

	public enum ID {
		CODEC_ID_H264
	}

	public enum Type {
		CODEC_TYPE_AUDIO, CODEC_TYPE_VIDEO
	}

	private final AVCodec decoder;

	ICodec(AVCodec decoder) {
		this.decoder = decoder;
	}

	/** True when FFmpeg has a decoder for the codec. */
	public boolean canDecode() {
		return decoder != null && !decoder.isNull();
	}
}
