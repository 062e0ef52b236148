package torrorix.packetize;

/**
 * 
 * 
 * 定义了一个拥有载荷类型Payload Type识别功能的类
 * 
 * 可以通过{@link #getPayloadType()}函数来获取RTP有效载荷类型
 * 
 */
public interface IPayloadTypeAwarePacketizer extends IPacketizer {

	/**
	 * 获取有效载荷类型
	 * 
	 * @return 返回当前媒体流的RTPPacket的payloadType信息
	 */
	public int getPayloadType();

}
