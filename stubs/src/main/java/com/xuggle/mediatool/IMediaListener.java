/*
 * Stand-in for Xuggler's IMediaListener: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IReadPacketEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

/**
 * What an IMediaReader tells of each packet it reads and each frame it decodes.
 */
public interface IMediaListener {

	void onVideoPicture(IVideoPictureEvent event);

	void onAudioSamples(IAudioSamplesEvent event);

	void onReadPacket(IReadPacketEvent event);
}
