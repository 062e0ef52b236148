/*
 * H.264 buffer with an RTP marker flag, which the H.264 RTP packetizer sets on a whole unit or on
 * a unit's last fragment.
 */
package torrorix.packetize.rtp;

import torrorix.packetize.CodecBuffer;
import torrorix.packetize.h264.H264CodecBuffer;

public class RtpCodecBuffer extends H264CodecBuffer {

	private boolean marked = false;

	public RtpCodecBuffer(CodecBuffer buffer) {
		super(buffer.getTimestamp(), buffer.getDts(), buffer.getData(), buffer.getPts());
		// Only an RtpCodecBuffer source passes on its marker. The NAL type is read again from the
		// data, so an FU-A fragment reports 28.
		if(buffer instanceof RtpCodecBuffer)
			marked = ((RtpCodecBuffer)buffer).isMarked();
	}

	public RtpCodecBuffer(long timestamp, long dts, byte[] data, long pts,boolean marked) {
		super(timestamp, dts, data, pts);
		this.marked = marked;
	}



	public boolean isMarked() {
		return marked;
	}

}
