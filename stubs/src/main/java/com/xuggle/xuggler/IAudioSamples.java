/*
 * Stand-in for Xuggler's IAudioSamples: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_get_bytes_per_sample;
import static org.bytedeco.ffmpeg.global.avutil.av_sample_fmt_is_planar;

public class IAudioSamples extends IMediaData {

	/** The samples in the decoder's format; a planar format gives one channel after another. */
	@Override
	byte[] bytes() {
		int channels = frame.ch_layout().nb_channels();
		int planes = av_sample_fmt_is_planar(frame.format()) != 0 ? channels : 1;
		int planeSize = frame.nb_samples() * av_get_bytes_per_sample(frame.format()) * channels / planes;
		byte[] bytes = new byte[planeSize * planes];
		for (int i = 0; i < planes; i++) {
			frame.data(i).get(bytes, i * planeSize, planeSize);
		}
		return bytes;
	}
}
