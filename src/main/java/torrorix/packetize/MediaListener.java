/*
 * Forwards xuggler reader events to an IDecodingPacketizeListener. For each decoded video picture,
 * decoded audio sample set and raw read packet, the data buffer is copied into a byte array and
 * wrapped in a CodecBuffer with its timestamp and pts. That buffer is passed to the matching
 * listener method. Events with a null payload or null buffer are dropped without calling the
 * listener. All listener results feed one shared stop flag.
 */
package torrorix.packetize;

import com.xuggle.ferry.IBuffer;
import com.xuggle.mediatool.MediaListenerAdapter;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IReadPacketEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IVideoPicture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * xuggler的回调函数
 * 
 * 当回调函数回调的时候，就会回调 {@link IDecodingPacketizeListener#onNextVideoFrame(CodecBuffer)}、
 * {@link IDecodingPacketizeListener#onNextAudioSample(CodecBuffer)}或者
 * {@link IDecodingPacketizeListener#onNextPayload(CodecBuffer)}
 * 
 * 
 */
class MediaListener extends MediaListenerAdapter {

	/** slf4j用于记录日志 */
	private static Logger log = LoggerFactory.getLogger(MediaListener.class);

	/**
	 * Receives every buffer that is not dropped; it is set only by the constructor.
	 */
	IDecodingPacketizeListener listener;

	/**
	 * Cleared for good by the first callback that returns false or throws; the callbacks after it
	 * cannot set it again.
	 */
	private boolean notStoped = true;

	MediaListener(IDecodingPacketizeListener listener) {
		this.notStoped = true;
		this.listener = listener;
	}

	@Override
	public void onVideoPicture(IVideoPictureEvent event) {
		IVideoPicture picture = event.getMediaData();
		if (picture == null) {
			return;
		}
		IBuffer buf = picture.getData();
		if (buf == null) {
			return;
		}
		byte[] data = buf.getByteArray(0, buf.getBufferSize());
		try {
			// Decoded pictures and samples get dts 0; only onReadPacket passes a real dts. The
			// listener is still called after the flag has been cleared.
			notStoped &= listener
					.onNextVideoFrame(new CodecBuffer(picture.getTimeStamp(),
							0, data, picture.getPts()));
		} catch (Exception e) {
			log.debug("", e);
			notStoped = false;
		}
	}

	@Override
	public void onAudioSamples(IAudioSamplesEvent event) {
		IAudioSamples samples = event.getMediaData();
		if (samples == null) {
			return;
		}
		IBuffer buf = samples.getData();
		if (buf == null) {
			return;
		}
		byte[] data = buf.getByteArray(0, buf.getBufferSize());
		try {
			notStoped &= listener.onNextAudioSample(new CodecBuffer(samples
					.getTimeStamp(), 0, data, samples.getPts()));
		} catch (Exception e) {
			log.debug("", e);
			notStoped = false;
		}
	}

	@Override
	public void onReadPacket(IReadPacketEvent event) {
		// This try also covers fetching the packet and its buffer, so an exception there clears
		// the flag as well.
		try {
			IPacket packet = event.getPacket();
			if (packet == null) {
				return;
			}
			IBuffer buf = packet.getData();
			if (buf == null) {
				return;
			}
			byte[] data = buf.getByteArray(0, buf.getBufferSize());
			notStoped &= listener.onNextPayload(new CodecBuffer(packet
					.getTimeStamp(), packet.getDts(), data, packet.getPts()));
		} catch (Exception e) {
			log.debug("", e);
			notStoped = false;
		}

	}

	/**
	 * onMediaListener keeps reading packets only while this returns true.
	 */
	public boolean isNotStoped() {
		return notStoped;
	}

}
