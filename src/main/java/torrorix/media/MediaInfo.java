package torrorix.media;

import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IStream;
import com.xuggle.xuggler.IStreamCoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * MediaInfo是媒体信息的实体类。 负责对媒体信息进行管理以及对信息的提取。
 * 
 * 在构造MediaInfo实例时，会打开媒体文件并提取其中的信息。
 * MediaInfo被消费后会通过{@code #setConsiumed()}标记为已消费，已消费的实例不能再用于构造新的数据源，
 * 此时需要重新构造MediaInfo实体类。
 * 
 * 
 */
public class MediaInfo {

	/**
	 * 媒体类型的枚举
	 */
	public static enum STREAMTYPE {
		VIDEO_STREAM, AUDIO_STREAM
	}
	
	/**
	 * 根据SDP中的ID 到{@link Map}中获取对应的Stream
	 */
	private final static int STREAM_ID_ADDER = -100;
	/**
	 * 根据Stream编号到{@link Map}中获取对应的Stream
	 */
	private final static int STREAM_INDEX_ADDER = 100;
	/**
	 * Group 1 is the payload type and group 2 the clock rate. For example, a=rtpmap:96 H264/90000
	 * gives 96 and 90000, and a trailing /2 after the clock is allowed.
	 */
	private Pattern aRtpMapPattern = Pattern
			.compile("a=rtpmap:([0-9]+?) [^/]*?/([^/]+?)(/.*|$)",
					Pattern.CASE_INSENSITIVE);

	/**
	 * 媒体文件的整体信息
	 */
	public static class MediaDetailInfo {

		/**
		 * 流的数量
		 */
		private int numStreams;
		/**
		 * 容器的持续时间
		 */
		private long duration;
		/**
		 * 文件大小，单位字节
		 */
		private long fileSize;
		/**
		 * 比特率
		 */
		private long bitRate;
		/**
		 * 容器的开始时间
		 */
		private long startTime;

		public int getNumStreams() {
			return numStreams;
		}

		public long getDuration() {
			return duration;
		}

		public long getFileSize() {
			return fileSize;
		}

		public long getBitRate() {
			return bitRate;
		}

		public long getStartTime() {
			return startTime;
		}
	}

	/**
	 * 媒体文件中每一个流的信息
	 */
	public static class StreamInfo {

		public StreamInfo(STREAMTYPE type) {
			this.streamType = type;
		}

		/**
		 * 解码器
		 */
		private IStreamCoder coder;

		/**
		 * 本流的持续时间
		 */
		private long duration;

		/**
		 * 原容器中的时间基准
		 */
		private double streamTimeBase;

		/**
		 * 编码器的时间基准
		 */
		private double coderTimeBase;

		/**
		 * 媒体类型
		 */
		private STREAMTYPE streamType;

		/**
		 * 本流的id
		 */
		private int id;

		/**
		 * 本流的编号
		 */
		private int index;

		/**
		 * 本流的开始时间
		 */
		private long startTime;

		/**
		 * 本流的整体帧数
		 */
		private long framesCount;

		/**
		 * 帧率
		 */
		private double frameRate;

		/**
		 * 帧率是否为整数
		 */
		private boolean frameRateInt;

		/**
		 * 编码器的采样率
		 */
		private int coderSampleRate;

		/**
		 * 本流编码在SDP中的类型
		 */
		private int avType;

		/**
		 * 本流编码在SDP中的时钟频率
		 */
		private int clock;

		/**
		 * SDP中的a=fmtp行
		 */
		private String sdpFmtp;

		public IStreamCoder getCoder() {
			return coder;
		}

		public long getDuration() {
			return duration;
		}

		public double getStreamTimeBase() {
			return streamTimeBase;
		}

		public double getCoderTimeBase() {
			return coderTimeBase;
		}

		public STREAMTYPE getStreamType() {
			return streamType;
		}

		public int getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getFramesCount() {
			return framesCount;
		}

		public double getFrameRate() {
			return frameRate;
		}

		public boolean isFrameRateInt() {
			return frameRateInt;
		}

		public int getCoderSampleRate() {
			return coderSampleRate;
		}

		public int getAvType() {
			return avType;
		}

		public int getClock() {
			return clock;
		}

		public String getSdpFmtp() {
			return sdpFmtp;
		}
	}

	/** slf4j用于记录日志 */
	private Logger log = LoggerFactory.getLogger(MediaInfo.class);

	/**
	 * 媒体文件的基本信息
	 */
	private IContainer container;

	/**
	 * 输出视频流的信息
	 */
	private StreamInfo videoStream;

	/**
	 * 输出音频流信息
	 */
	private StreamInfo audioStream;

	/**
	 * 视频整体信息
	 */
	private MediaDetailInfo detailInfo;

	/**
	 * SDP文件描述
	 */
	private String sdpString;

	/**
	 * 是否已被消费
	 */
	private boolean consiumed = false;

	/**
	 * 以偏移后的stream id和stream index为键的streamInfo map
	 */
	private Map<Integer, StreamInfo> streamsMap = new HashMap<Integer, MediaInfo.StreamInfo>();

	/**
	 * 构造一个视频描述的类，提取视频的相关信息
	 * 
	 * @param videoPath
	 *            本地视频文件目的路径
	 */
	public MediaInfo(String videoPath) {
		// A negative result from open means failure: the container is dropped and the constructor
		// throws before any stream info is read.
		container = IContainer.make();
		int result = container.open(videoPath, IContainer.Type.READ, null);
		if (result < 0) {
			container = null;
			throw new RuntimeException("Failed to open media file");
		} else {
			getInfo();
			String sdp = getSdpString();
			try {
				// SDP values are attached only after getInfo has filled videoStream and
				// audioStream, because parseSdp writes into them. An IOException, or a file the
				// container gives no SDP for, is only logged; the streams keep no SDP values.
				parseSdp(sdp, 0);
			} catch (IOException | RuntimeException e) {
				log.debug("could not catch extera info");
				log.debug("", e);
			}
		}
	}

	/**
	 * 获取视频的相关信息。包括 视频的整体相关信息和视频、音频流对应的解码器的信息
	 */
	private void getInfo() {
		if (container == null) {
			throw new RuntimeException("Emptry container");
		}
		detailInfo = new MediaDetailInfo();
		detailInfo.numStreams = container.getNumStreams();
		detailInfo.duration = container.getDuration();
		detailInfo.fileSize = container.getFileSize();
		detailInfo.bitRate = container.getBitRate();
		detailInfo.startTime = container.getStartTime();

		log.debug("Number of streams: " + detailInfo.numStreams);
		log.debug("Duration (ms): " + detailInfo.duration);
		log.debug("File Size (bytes): " + detailInfo.fileSize);
		log.debug("Bit Rate: " + detailInfo.bitRate);
		log.debug("start time: {}; ", detailInfo.startTime);

		// Only the last audio and the last video stream found are kept in audioStream and
		// videoStream. Other codec types are logged and skipped.
		for (int i = 0; i < detailInfo.numStreams; i++) {
			IStream stream = container.getStream(i);
			IStreamCoder coder = stream.getStreamCoder();
			log.debug("*** Start of Stream Info ***");

			long duration = stream.getDuration();
			// Time bases are stored as seconds per tick, so 1/90000 gives about 0.0000111.
			double streamTimeBase = (double) stream.getTimeBase()
					.getNumerator() / stream.getTimeBase().getDenominator();
			double coderTimeBase = (double) coder.getTimeBase().getNumerator()
					/ coder.getTimeBase().getDenominator();
			int id = stream.getId();
			int index = stream.getIndex();
			long startTime = stream.getStartTime();
			long framesCount = stream.getNumFrames();
			double frameRate = stream.getFrameRate().getDouble();
			// Truncated rate, used only for the whole-number checks below.
			long frameR = (long) stream.getFrameRate().getDouble();

			log.debug("stream {}, index {}, id {} ", new Object[] { i, index,
					id });
			log.debug("type: {}; ", coder.getCodecType());
			log.debug("codec: {}; ", coder.getCodecID());
			log.debug("duration: {}; ", duration);
			log.debug("stream start time: {}; ", startTime);
			log.debug("timebase: {}/{}; ", stream.getTimeBase().getNumerator(),
					stream.getTimeBase().getDenominator());
			log.debug("coder tb: {}/{}; ", coder.getTimeBase().getNumerator(),
					coder.getTimeBase().getDenominator());
			log.debug("frame rate: {}/{} = {}", new Object[] {
					stream.getFrameRate().getNumerator(),
					stream.getFrameRate().getDenominator(), frameRate });

			if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_AUDIO) {

				audioStream = new StreamInfo(STREAMTYPE.AUDIO_STREAM);
				audioStream.coder = coder;
				audioStream.coderTimeBase = coderTimeBase;
				audioStream.streamTimeBase = streamTimeBase;
				audioStream.duration = duration;
				audioStream.id = id;
				audioStream.index = index;
				audioStream.startTime = startTime;
				audioStream.framesCount = framesCount;
				audioStream.frameRate = frameRate;
				// True only for a whole-number rate: 25/1 gives 25*1 == 25, while 30000/1001 gives
				// 29*1001 = 29029, not 30000.
				audioStream.frameRateInt = frameR
						* stream.getFrameRate().getDenominator() == stream
						.getFrameRate().getNumerator();
				audioStream.coderSampleRate = coder.getSampleRate();

				// Ids and indexes share one map, kept apart by opposite offsets: id 5 is stored
				// under -95 and index 5 under 105.
				streamsMap.put(id + STREAM_ID_ADDER, audioStream);
				streamsMap.put(index + STREAM_INDEX_ADDER, audioStream);

				log.debug("sample rate: {}; ", coder.getSampleRate());
				log.debug("channels: {}; ", coder.getChannels());
				log.debug("format: {}", coder.getSampleFormat());
			} else if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO) {

				videoStream = new StreamInfo(STREAMTYPE.VIDEO_STREAM);
				videoStream.coder = coder;
				videoStream.coderTimeBase = coderTimeBase;
				videoStream.streamTimeBase = streamTimeBase;
				videoStream.duration = duration;
				videoStream.id = id;
				videoStream.index = index;
				videoStream.startTime = startTime;
				videoStream.framesCount = framesCount;
				videoStream.frameRate = frameRate;
				videoStream.frameRateInt = frameR
						* stream.getFrameRate().getDenominator() == stream
						.getFrameRate().getNumerator();
				videoStream.coderSampleRate = coder.getSampleRate();

				streamsMap.put(id + STREAM_ID_ADDER, videoStream);
				streamsMap.put(index + STREAM_INDEX_ADDER, videoStream);

				log.debug("width: {}; ", coder.getWidth());
				log.debug("height: {}; ", coder.getHeight());
				log.debug("format: {}; ", coder.getPixelType());
				log.debug("frame-rate: {}; ", coder.getFrameRate().getDouble());

			}
			log.debug("*** End of Stream Info ***");
		}
	}

	/**
	 * Reads SDP lines from lineNum on and gathers the rtpmap and fmtp lines of one media section.
	 * On meeting a second m=video or m=audio line it recurses from that line, so each call handles
	 * one section. It returns the types of the sections it and its recursive calls read, 1 for
	 * video and 2 for audio as bits.
	 */
	private int parseSdp(String sdp, int lineNum) throws IOException {
		if (sdp == null || sdp == "") {
			throw new RuntimeException("");
		}
		BufferedReader reader = new BufferedReader(new StringReader(sdp));
		String line;
		int lines = 0;
		int type = 0;
		int laterTypes = 0;
		String fmtp = null;
		int avType = 0, avClock = 0;
		try {
			while ((line = reader.readLine()) != null) {
				lines++;
				// Lines count from 1, so a recursive call skips the lines before lineNum and
				// re-reads the m= line at lineNum itself.
				if (lines < lineNum)
					continue;
				if (line.startsWith("m=video")) {
					if (type > 0) {
						// parse more details
						laterTypes = parseSdp(sdp, lines);
						return laterTypes | type;
					} else
						type = 1;
				}
				if (line.startsWith("m=audio")) {
					if (type > 0) {
						// parse more details
						laterTypes = parseSdp(sdp, lines);
						return laterTypes | type;
					} else
						type = 2;
				}
				// A later fmtp or rtpmap line in the same section replaces an earlier one.
				if (line.startsWith("a=fmtp:")) {
					fmtp = line;
				}
				Matcher m = aRtpMapPattern.matcher(line);
				if (m.matches()) {
					avType = Integer.parseInt(m.group(1));
					avClock = Integer.parseInt(m.group(2));
				}
			}
			/** everything good */
			return type;
		} finally {
			// This also runs after a recursive call returns, so each call stores only its own
			// section's values, and none over a later section of the same type, as videoStream
			// and audioStream are the last streams of their type. If no m=video or m=audio line
			// was reached, type stays 0 and nothing is stored.
			if (type == 1 && (laterTypes & 1) == 0) {
				this.getVideoStream().avType = avType;
				this.getVideoStream().clock = avClock;
				this.getVideoStream().sdpFmtp = fmtp;
			} else if (type == 2 && (laterTypes & 2) == 0) {
				this.getAudioStream().avType = avType;
				this.getAudioStream().clock = avClock;
				this.getAudioStream().sdpFmtp = fmtp;
			}
		}
	}

	/**
	 * 获取容器
	 * 
	 * @return {@link IContainer}
	 */
	public IContainer getContainer() {
		return container;
	}

	/**
	 * 获取视频信息
	 * 
	 * @return {@link StreamInfo}
	 */
	public StreamInfo getVideoStream() {
		return videoStream;
	}

	/**
	 * 获取音频信息
	 * 
	 * @return {@link StreamInfo}
	 */
	public StreamInfo getAudioStream() {
		return audioStream;
	}

	public MediaDetailInfo getDetailInfo() {
		return detailInfo;
	}

	/**
	 * 获取媒体文件的sdp文件描述
	 * 
	 * @return 可能会null 也可能是媒体文件的SDP描述
	 */
	public String getSdpString() {
		if (container == null) {
			return null;
		}
		// The SDP text is created once and cached. A null result is requested again on the next
		// call.
		if (null != sdpString) {
			return sdpString;
		} else {
			return sdpString = container.createSDPData();
		}
	}

	/**
	 * 判断初始化的媒体文件是否成功
	 * 
	 * @return 是否初始化失败，如果失败返回true，如果成功则返回false
	 */
	public boolean isFailed() {
		if (container == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断媒体文件是否或被消费
	 * 
	 * @return 被消费了就返回true
	 */
	public boolean isConsiumed() {
		return consiumed;
	}

	/**
	 * 标记为已被消费
	 */
	public void setConsiumed() {
		// Marking is one-way; nothing here clears it.
		this.consiumed = true;
	}

	/**
	 * 根据sdp中的streamId获取流信息
	 * 
	 * @param streamId
	 *            sdp中定义的stream id
	 * @return StreamInfo
	 */
	public StreamInfo getStreamById(int streamId) {
		// Returns null when no audio or video stream had this id.
		return streamsMap.get(streamId + STREAM_ID_ADDER);
	}

	/**
	 * 根据流的index获取流信息
	 * 
	 * @param streamIndex
	 *            流的编号
	 * @return StreamInfo
	 */
	public StreamInfo getStreamByIndex(int streamIndex) {
		return streamsMap.get(streamIndex + STREAM_INDEX_ADDER);
	}
}
