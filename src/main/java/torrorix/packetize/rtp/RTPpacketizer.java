/*
 * Picks an RTP packetizer from the codec of the stream at the given index and forwards every call
 * to it. Only H.264 is handled; any other codec raises CodecNotSupportedException.
 */
package torrorix.packetize.rtp;

import com.xuggle.xuggler.ICodec;

import torrorix.media.MediaInfo;
import torrorix.packetize.exception.CodecNotSupportedException;

public class RTPpacketizer implements IRTPpacketizer {

	private IRTPpacketizer packetizer;

	public RTPpacketizer(MediaInfo mediaInfo,int streamIndex) throws CodecNotSupportedException {
		MediaInfo.StreamInfo s = mediaInfo.getStreamByIndex(streamIndex);

		if(s==null)
			throw new NullPointerException("Could not find given stream");

		// The index only decides the codec; H264RTPpacketizer itself reads the media info's video
		// stream.
		if(s.getCoder().getCodecID() == ICodec.ID.CODEC_ID_H264)
			this.packetizer = new H264RTPpacketizer(mediaInfo);
		else
			throw new CodecNotSupportedException();
	}


	@Override
	public RtpCodecBuffer nextPayload(int maxSize) {
		// The cast holds because the constructor only ever stores an H264RTPpacketizer.
		return (RtpCodecBuffer) this.packetizer.nextPayload(maxSize);
	}

	@Override
	public int getBaseTimeStamp() {
		return packetizer.getBaseTimeStamp();
	}


	@Override
	public int getPayloadType() {
		return packetizer.getPayloadType();
	}


	@Override
	public IRTPpacketizer getPacketizer() {
		return this.packetizer;
	}

}
