/*
 * Stand-in for Xuggler's MediaListenerAdapter: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IReadPacketEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

/**
 * A listener that ignores everything; subclasses override what they need.
 */
public class MediaListenerAdapter implements IMediaListener {

	@Override
	public void onVideoPicture(IVideoPictureEvent event) {
	}

	@Override
	public void onAudioSamples(IAudioSamplesEvent event) {
	}

	@Override
	public void onReadPacket(IReadPacketEvent event) {
	}
}
