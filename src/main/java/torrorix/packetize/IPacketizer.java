package torrorix.packetize;

/**
 * 
 * 
 * IPacketizer定义了一个拥有打包功能的类
 * 
 * IPacketizer接口中提供了{@code #nextPayload(int)}函数来提取下一个{@link CodecBuffer}。
 * 
 */

public interface IPacketizer {

	/**
	 * 返回下一个资源缓冲区
	 * 
	 * @param payloadSize
	 *            有效载荷数据大小
	 * @return @{@link CodecBuffer}
	 */
	public CodecBuffer nextPayload(int payloadSize);

	/**
	 * 获得本类定义的Packetizer
	 * 
	 * @return 有些的情况下，该接口的子类的实现类也实现了IPacketizer接口。本方法只返回IPacketizer接口的方法的实现
	 */
	public IPacketizer getPacketizer();

}
