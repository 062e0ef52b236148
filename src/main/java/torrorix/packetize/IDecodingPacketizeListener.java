package torrorix.packetize;

/**
 * MediaListener delivers these callbacks. Returning false or throwing stops the read loop in
 * MediaPacketizer.onMediaListener. Decoded frames and samples arrive with dts 0.
 */
public interface IDecodingPacketizeListener {

	/**
	 * 
	 * 获取下一个视频帧数据
	 * 
	 * 如果返回false的话，此次转发就停止了<br>
	 * 如果返回true的话，还可以继续转发
	 * 
	 * @param nextFrame
	 *            下一个视频帧数据
	 * @return boolean
	 * @throws Exception
	 *             处理出错时
	 */
	public boolean onNextVideoFrame(CodecBuffer nextFrame) throws Exception;

	/**
	 * 获取下一个音频帧数据
	 * 
	 * 如果返回false的话，此次转发就停止了<br>
	 * 如果返回true的话，还可以继续转发
	 * 
	 * @param nextSample
	 *            下一个音频样本
	 * @return boolean
	 * @throws Exception
	 *             处理出错时
	 */
	public boolean onNextAudioSample(CodecBuffer nextSample) throws Exception;

	/**
	 * 
	 * 
	 * 获取下一个有效载荷数据
	 * 
	 * 如果返回false的话，此次转发就停止了<br>
	 * 如果返回true的话，还可以继续转发
	 * 
	 * @param nextPayload
	 *            下一个有效载荷数据
	 * @return boolean
	 * @throws Exception
	 *             处理出错时
	 */
	public boolean onNextPayload(CodecBuffer nextPayload) throws Exception;

}
