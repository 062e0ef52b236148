/*
 * Stand-in for Xuggler's IAudioSamplesEvent: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IAudioSamples;

public class IAudioSamplesEvent {

	private final IAudioSamples samples;

	public IAudioSamplesEvent(IAudioSamples samples) {
		this.samples = samples;
	}

	public IAudioSamples getMediaData() {
		return samples;
	}
}
