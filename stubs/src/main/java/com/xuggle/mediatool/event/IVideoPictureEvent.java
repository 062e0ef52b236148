/*
 * Stand-in for Xuggler's IVideoPictureEvent: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IVideoPicture;

public class IVideoPictureEvent {

	private final IVideoPicture picture;

	public IVideoPictureEvent(IVideoPicture picture) {
		this.picture = picture;
	}

	public IVideoPicture getMediaData() {
		return picture;
	}
}
