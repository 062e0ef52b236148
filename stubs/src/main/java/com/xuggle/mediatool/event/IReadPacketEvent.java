/*
 * Stand-in for Xuggler's IReadPacketEvent: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IPacket;

public class IReadPacketEvent {

	private final IPacket packet;

	public IReadPacketEvent(IPacket packet) {
		this.packet = packet;
	}

	public IPacket getPacket() {
		return packet;
	}
}
