/*
 * Stand-in for Xuggler's IMediaReader: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IReadPacketEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a container packet by packet, decodes its audio and video, and tells the listeners.
 */
public class IMediaReader {

	private final IContainer container;

	private final List<IMediaListener> listeners = new ArrayList<IMediaListener>();

	IMediaReader(IContainer container) {
		this.container = container;
	}

	public void addListener(IMediaListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reads and decodes the next packet; null while reading succeeds, an IError at end of file or
	 * on a read error. A packet that cannot be decoded is only told as read.
	 */
	public IError readPacket() {
		IPacket packet = IPacket.make();
		int result = container.readNextPacket(packet);
		if (result < 0) {
			return IError.make(result);
		}
		for (IMediaListener listener : listeners) {
			listener.onReadPacket(new IReadPacketEvent(packet));
		}
		IStreamCoder coder = container.getStream(packet.getStreamIndex()).getStreamCoder();
		ICodec.Type type = coder.getCodecType();
		if (type == null || !coder.getCodec().canDecode()
				|| (!coder.isOpen() && coder.open(null, null) < 0)) {
			return null;
		}
		if (type == ICodec.Type.CODEC_TYPE_VIDEO) {
			IVideoPicture picture = IVideoPicture.make(coder.getPixelType(), coder.getWidth(),
					coder.getHeight());
			if (coder.decodeVideo(picture, packet, 0) >= 0 && picture.isComplete()) {
				for (IMediaListener listener : listeners) {
					listener.onVideoPicture(new IVideoPictureEvent(picture));
				}
			}
			picture.delete();
		} else {
			IAudioSamples samples = new IAudioSamples();
			if (coder.decodeAudio(samples, packet, 0) >= 0 && samples.isComplete()) {
				for (IMediaListener listener : listeners) {
					listener.onAudioSamples(new IAudioSamplesEvent(samples));
				}
			}
			samples.delete();
		}
		return null;
	}
}
