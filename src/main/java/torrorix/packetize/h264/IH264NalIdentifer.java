/*
 * Declares a single nextFrame method that returns an H264CodecBuffer.
 */
package torrorix.packetize.h264;

public interface IH264NalIdentifer {
	public H264CodecBuffer nextFrame();
}
