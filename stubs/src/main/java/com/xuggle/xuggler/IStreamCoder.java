/*
 * Stand-in for Xuggler's IStreamCoder: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;

import com.xuggle.ferry.IBuffer;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;

/**
 * Describes the codec of one stream and decodes its packets once opened.
 */
public class IStreamCoder {

	private final AVStream stream;

	private final AVCodecParameters parameters;

	private final IRational frameRate;

	/** FFmpeg's decoder for the stream's codec, or null when it has none. */
	private final AVCodec decoder;

	/** Set by a successful open. */
	private AVCodecContext context;

	IStreamCoder(AVStream stream, IRational frameRate) {
		this.stream = stream;
		this.frameRate = frameRate;
		this.parameters = stream.codecpar();
		this.decoder = avcodec_find_decoder(parameters.codec_id());
	}

	/** One over the sample rate for audio, one over the frame rate otherwise. */
	public IRational getTimeBase() {
		if (parameters.codec_type() == AVMEDIA_TYPE_AUDIO) {
			return new IRational(1, parameters.sample_rate());
		}
		return new IRational(frameRate.getDenominator(), frameRate.getNumerator());
	}

	/** Null for a stream that is neither audio nor video. */
	public ICodec.Type getCodecType() {
		switch (parameters.codec_type()) {
		case AVMEDIA_TYPE_AUDIO:
			return ICodec.Type.CODEC_TYPE_AUDIO;
		case AVMEDIA_TYPE_VIDEO:
			return ICodec.Type.CODEC_TYPE_VIDEO;
		default:
			return null;
		}
	}

	/** Null for a codec that ICodec.ID does not name. */
	public ICodec.ID getCodecID() {
		return parameters.codec_id() == AV_CODEC_ID_H264 ? ICodec.ID.CODEC_ID_H264 : null;
	}

	public int getSampleRate() {
		return parameters.sample_rate();
	}

	public int getChannels() {
		return parameters.ch_layout().nb_channels();
	}

	/** The name of the audio sample format. */
	public String getSampleFormat() {
		return av_get_sample_fmt_name(parameters.format()).getString();
	}

	public int getWidth() {
		return parameters.width();
	}

	public int getHeight() {
		return parameters.height();
	}

	public IPixelFormat.Type getPixelType() {
		return new IPixelFormat.Type(parameters.format());
	}

	public IRational getFrameRate() {
		return frameRate;
	}

	/** The codec's extradata, such as the avcC record of H.264 in MP4, or null when it has none. */
	public IBuffer getExtraData() {
		int size = parameters.extradata_size();
		if (size <= 0) {
			return null;
		}
		byte[] extra = new byte[size];
		parameters.extradata().get(extra);
		return new IBuffer(extra);
	}

	public boolean isOpen() {
		return context != null;
	}

	/**
	 * Opens the decoder; returns a negative FFmpeg error code on failure.
	 */
	public int open(Object options, Object unsetOptions) {
		AVCodecContext opened = avcodec_alloc_context3(decoder);
		int result = avcodec_parameters_to_context(opened, parameters);
		opened.pkt_timebase(stream.time_base());
		if (result >= 0 && (result = avcodec_open2(opened, decoder, (AVDictionary) null)) >= 0) {
			context = opened;
		} else {
			avcodec_free_context(opened);
		}
		return result;
	}

	public int decodeVideo(IVideoPicture picture, IPacket packet, int offset) {
		return decode(picture, packet, offset);
	}

	public int decodeAudio(IAudioSamples samples, IPacket packet, int offset) {
		return decode(samples, packet, offset);
	}

	/**
	 * FFmpeg takes the whole packet at once, so every byte from offset on counts as used; a
	 * negative FFmpeg error code when the decoder refuses it. The data is complete when a frame
	 * came out, stamped in microseconds.
	 */
	private int decode(IMediaData data, IPacket packet, int offset) {
		int result = avcodec_send_packet(context, packet.packet);
		if (result < 0) {
			return result;
		}
		data.complete = avcodec_receive_frame(context, data.frame) >= 0;
		if (data.complete) {
			data.timeStamp = av_rescale_q(data.frame.best_effort_timestamp(), stream.time_base(),
					av_get_time_base_q());
		}
		return packet.getSize() - offset;
	}

	public ICodec getCodec() {
		return new ICodec(decoder);
	}
}
