/*
 * Stand-in for Xuggler's ToolFactory: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool;

import com.xuggle.xuggler.IContainer;

public class ToolFactory {

	public static IMediaReader makeReader(IContainer container) {
		return new IMediaReader(container);
	}
}
