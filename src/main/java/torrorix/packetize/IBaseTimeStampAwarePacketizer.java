/*
 * Extends IPacketizer with a getter for the packetizer's starting timestamp.
 */
package torrorix.packetize;

public interface IBaseTimeStampAwarePacketizer extends IPacketizer {

	/**
	 * 获取起始时间戳
	 * 
	 * @return 起始时间戳
	 */
	public int getBaseTimeStamp();

}
