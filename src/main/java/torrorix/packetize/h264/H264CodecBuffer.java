/*
 * Adds the H.264 NAL unit type to CodecBuffer, taken from the low five bits of the first data
 * byte, so 0x65 & 31 gives 5. Reading that byte from empty data throws
 * ArrayIndexOutOfBoundsException.
 */
package torrorix.packetize.h264;

import torrorix.packetize.CodecBuffer;

public class H264CodecBuffer extends CodecBuffer{
	private int nalType;



	public H264CodecBuffer(CodecBuffer buffer) {
		super(buffer.getTimestamp(), buffer.getDts(), buffer.getData(), buffer.getPts());
		if(buffer instanceof H264CodecBuffer)
		{
			// Copies the stored type instead of reading the data again.
			nalType = ((H264CodecBuffer)buffer).nalType;
		}else
			nalType = (buffer.getData()[0] & 31);
	}
	public H264CodecBuffer(long timestamp, long dts, byte[] data, long pts) {
		super(timestamp, dts, data, pts);
		nalType = (data[0] & 31);
	}

	public int getNalType() {
		return nalType;
	}
}
