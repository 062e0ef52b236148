package torrorix.packetize;

import com.xuggle.ferry.IBuffer;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;

import java.nio.ByteBuffer;

import torrorix.media.MediaInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaPacketizer提供的从文件中读取帧的方法{@code nextPayload(int)}
 * 
 */
public class MediaPacketizer implements IPacketizer {

	/** slf4j用于记录日志 */
	private static Logger log = LoggerFactory.getLogger(MediaPacketizer.class);

	/** xuggler的 IPacket，从文件中读取的数据包 */
	private IPacket packet;

	/** 已经获取了数据的偏移量，当获取完一个packet，就会置零 */
	private int offset;

	/** 轮询的媒体对象信息 */
	private MediaInfo mediaInfo;

	/** 当前媒体流信息， Video or Audio */
	private MediaInfo.StreamInfo stream;

	/**
	 * 
	 * 剩余没有被读取的所有数据
	 * 
	 */
	protected ByteBuffer dataBuffer = ByteBuffer.allocate(0);

	/**
	 * 创建一个读取指定流的数据源
	 * 
	 * @param mediaInfo
	 *            需要的媒体流信息
	 * @param streamIndex
	 *            流的编号。由{@link MediaInfo}产生
	 * @exception NullPointerException
	 *                流不存在
	 * @exception RuntimeException
	 *                MediaInfo已经被使用过了
	 * @see MediaInfo#setConsiumed()
	 */
	public MediaPacketizer(MediaInfo mediaInfo, int streamIndex) {
		// An index with no stored stream yields null, which the next constructor rejects with
		// NullPointerException.
		this(mediaInfo, mediaInfo.getStreamByIndex(streamIndex));
	}

	/**
	 * 创建一个读取指定流的数据源
	 * 
	 * @param mediaInfo
	 *            需要的媒体流信息
	 * @param stream
	 *            本数据源需要的媒体数据来源
	 * @exception NullPointerException
	 *                流为null
	 * @exception RuntimeException
	 *                MediaInfo已经被使用过了
	 * @see MediaInfo#setConsiumed()
	 */
	public MediaPacketizer(MediaInfo mediaInfo, MediaInfo.StreamInfo stream) {
		if (mediaInfo.isConsiumed()) {
			throw new RuntimeException(
					"This mediaInfo instance is already consumed. You must bring a new insntance");
		}
		this.mediaInfo = mediaInfo;
		if (stream == null) {
			throw new NullPointerException("Given stream is not valid");
		}
		this.stream = stream;
	}

	/**
	 * 创建一个不指定流的数据源，用于{@link #onMediaListener(IDecodingPacketizeListener)}
	 * 
	 * @param mediaInfo
	 *            需要的媒体流信息
	 * @exception RuntimeException
	 *                MediaInfo已经被使用过了
	 * @see MediaInfo#setConsiumed()
	 */
	public MediaPacketizer(MediaInfo mediaInfo) {
		if (mediaInfo.isConsiumed()) {
			throw new RuntimeException(
					"This mediaInfo instance is already consumed. You must bring a new insntance");
		}
		this.mediaInfo = mediaInfo;
	}

	/**
	 *
	 * 解码并返回下一个完整的视频帧<br>
	 * 
	 * @return @{@link CodecBuffer}，没有更多数据时返回null
	 */
	public CodecBuffer nextFrame() {
		if (stream == null
				|| stream.getStreamType() != MediaInfo.STREAMTYPE.VIDEO_STREAM) {
			throw new NullPointerException(
					"You must choose a proper stream");
		}
		IStreamCoder videoCoder = stream.getCoder();
		// first decode the rest of a non-empty packet
		if (packet != null && packet.getSize() > 0) {
			if (!videoCoder.isOpen()) {
				videoCoder.open(null, null);
			}
			IVideoPicture picture = IVideoPicture.make(videoCoder
					.getPixelType(), videoCoder.getWidth(), videoCoder
					.getHeight());
			// rv is the number of bytes consumed and is added to offset.
			int rv = videoCoder.decodeVideo(picture, packet, offset);
			if (rv >= 0) {
				offset += rv;
				if (picture.isComplete()) {
					int size = 0;
					IBuffer buffer = picture.getData();
					if (buffer != null && (size = buffer.getBufferSize()) > 0) {
						long dts = packet.getDts();
						// The packet is cleared only when fully consumed. With a 5000-byte packet,
						// using 5000 bytes clears it, while using 3000 keeps it with offset 3000
						// for the next call.
						if (offset == packet.getSize()) {
							packet = null;
							offset = 0;
						}
						byte[] data = buffer.getByteArray(0, size);
						CodecBuffer frame = new CodecBuffer(picture.getTimeStamp(), dts,
								data, picture.getPts());
						// Released as in the main loop below; the data was already copied.
						picture.delete();
						return frame;
					}
				}
			}
			picture.delete();
		}
		// Now begin our main loop of reading packets from the file
		packet = IPacket.make();
		offset = 0;
		// Packets of other streams are read from the shared container and dropped.
		while (mediaInfo.getContainer().readNextPacket(packet) >= 0) {
			// Once a packet has been read, the MediaInfo counts as consumed and no new packetizer
			// can be built on it.
			this.mediaInfo.setConsiumed();
			/*
			 * Now we have a packet, let's see if it belongs to our video
			 * stream
			 */
			if (packet.getStreamIndex() == stream.getIndex()) {
				if (!videoCoder.getCodec().canDecode()) {
					log.debug("WRONG DECODER");
					// Only this packet is skipped; reading continues.
					continue; // maybe other stream will have proper
								// decoder
				} else {
					if (!videoCoder.isOpen()) {
						log.debug("OPENING DECODER");
						videoCoder.open(null, null);
					}
				}
				// We allocate a new picture to get the data out of Xuggler
				IVideoPicture picture = IVideoPicture.make(
						videoCoder.getPixelType(), videoCoder.getWidth(),
						videoCoder.getHeight());
				/*
				 * Now, we decode the video, checking for any errors.
				 */

				try {
					// In this loop decoding always starts at byte 0 of the new packet.
					int rv = videoCoder.decodeVideo(picture, packet, 0);
					if (rv < 0) {
						continue;
					} else {
						offset = rv;
					}
					if (picture.isComplete()) {
						int size = 0;
						ByteBuffer bb = picture.getByteBuffer();
						if (bb == null || (size = bb.remaining()) <= 0) {
							continue;
						} else {
							long dts = packet.getDts();
							if (offset == packet.getSize()) {
								packet = null;
								offset = 0;
							}
							byte[] data = new byte[size];
							bb.get(data);
							return new CodecBuffer(picture.getTimeStamp(),
									dts, data, picture.getPts());
						}
					}
				} finally {
					// The picture is released in every case. The returned data was already copied
					// into its own array.
					if (picture != null) {
						picture.delete();
					}
				}
			}
		}
		// End of file or a read error resets the state and returns null.
		packet = null;
		offset = 0;
		return null;
	}

	/**
	 * 返回下一个资源缓冲区<br>
	 * 
	 * @param notUsed
	 *            未使用的参数
	 * @return @{@link CodecBuffer}
	 */
	@Override
	public CodecBuffer nextPayload(int notUsed) {
		// Raw packets are returned without decoding, so any stream type works here.
		if (stream == null) {
			throw new NullPointerException(
					"You must choose a proper stream");
		}
		// Now begin our main loop of reading packets from the file
		packet = IPacket.make();
		while (mediaInfo.getContainer().readNextPacket(packet) >= 0) {
			this.mediaInfo.setConsiumed();
			/*
			 * Now we have a packet, let's see if it belongs to our stream
			 */
			if (packet.getStreamIndex() == stream.getIndex()) {
				int size = 0;
				ByteBuffer buffer = packet.getByteBuffer();
				if (buffer != null && (size = buffer.remaining()) > 0) {
					byte[] data = new byte[size];
					buffer.get(data);
					// Bytes of dataBuffer not yet read are kept ahead of the new packet. For
					// example, 100 leftover bytes plus a 400-byte packet give a 500-byte buffer.
					if (null != dataBuffer && dataBuffer.remaining() > 0) {
						byte[] lastData = new byte[dataBuffer.remaining()];
						dataBuffer.get(lastData);
						dataBuffer = ByteBuffer.allocate(lastData.length
								+ data.length);
						dataBuffer.put(lastData);
						dataBuffer.put(data);
					} else {
						// The packet's own buffer is reused. get has moved its position to the
						// end, so the flip below makes all of it readable again.
						dataBuffer = buffer;
					}
					// 所有未读取的数据都放到dataBuffer当中
					dataBuffer.flip();
					// The returned buffer holds only this packet's bytes, not the accumulated
					// dataBuffer.
					return new CodecBuffer(packet.getTimeStamp(),
							packet.getDts(), data, packet.getPts());
				}
			}
		}
		return null;
	}

	/**
	 * 使用监听器，在回调函数中处理xuggler函数的数据
	 * 
	 * @param decoderListener
	 *            数据到来时调用方法
	 */
	public void onMediaListener(IDecodingPacketizeListener decoderListener) {
		// Listener mode only works with the constructor that takes no stream.
		if (stream != null) {
			throw new IllegalStateException("Can't listen on decoder");
		}
		IMediaReader mediaReader = ToolFactory.makeReader(mediaInfo
				.getContainer());
		this.mediaInfo.setConsiumed();
		final MediaListener mediaListener = new MediaListener(decoderListener);
		mediaReader.addListener(mediaListener);
		// readPacket returns null while reading succeeds. The loop ends on end of file, on a read
		// error, or when the listener stops.
		while ((mediaReader.readPacket() == null) && mediaListener.isNotStoped())
			;
		return;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	@Override
	public IPacketizer getPacketizer() {
		return this;
	}

}
