/*
 * Implements the identifier interface; nextFrame keeps no state and returns null.
 */
package torrorix.packetize.h264;

public class AVCCNalIdentifier implements IH264NalIdentifer{

	@Override
	public H264CodecBuffer nextFrame() {
		return null;
	}

}
