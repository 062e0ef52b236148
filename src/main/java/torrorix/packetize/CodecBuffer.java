package torrorix.packetize;

/**
 * CodecBuffer负责来管理从媒体文件中提取出来的各类编码的相关信息。
 * 
 * CodecBuffer中存在三种时间：pts、dts以及源数据的线性时间（timestamp）。
 * 
 * timestamp表示的是视频开始到结束的一个线性时间
 * 
 */
public class CodecBuffer {

	/**
	 * dts
	 */
	private long dts;

	/**
	 * 源数据中的线性时间
	 */
	private long timestamp;

	/**
	 * 音视频帧数据
	 */
	private byte[] data;

	/**
	 * pts
	 */
	private long pts;

	/**
	 * 存放数据的数据长度<br>
	 * 与data.length是一致的
	 */
	private int dataSize;

	/**
	 * The array is stored as given, not copied, and dataSize is fixed from its length here. Null
	 * data throws NullPointerException.
	 */
	public CodecBuffer(long timestamp, long dts, byte[] data, long pts) {
		this.timestamp = timestamp;
		this.data = data;
		this.dts = dts;
		this.pts = pts;
		this.dataSize = data.length;
	}

	/**
	 * 获取源时间，该时间是从媒体文件的第一帧到本帧的线性时间
	 * 
	 * @return 媒体文件起始帧到到本帧的源时间（这是一条递增的曲线）
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 获取帧数据
	 * 
	 * @return 音视频的数据
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 获取pts
	 * 
	 * @return 显示用的pts
	 */
	public long getPts() {
		return pts;
	}

	/**
	 * 获得缓冲区的大小
	 * 
	 * @return int
	 */
	public int getDataSize() {
		return dataSize;
	}

	/**
	 * 获取dts时间
	 * 
	 * @return dts
	 */
	public long getDts() {
		return dts;
	}

}
