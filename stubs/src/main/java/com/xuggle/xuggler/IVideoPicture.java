/*
 * Stand-in for Xuggler's IVideoPicture: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_image_copy_to_buffer;
import static org.bytedeco.ffmpeg.global.avutil.av_image_get_buffer_size;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.BytePointer;

public class IVideoPicture extends IMediaData {

	/** The decoder sets the picture's format and size, whatever is asked here. */
	public static IVideoPicture make(IPixelFormat.Type pixelType, int width, int height) {
		return new IVideoPicture();
	}

	public ByteBuffer getByteBuffer() {
		return ByteBuffer.wrap(bytes());
	}

	/** The pixels with the planes one after another and no padding at the line ends. */
	@Override
	byte[] bytes() {
		int size = av_image_get_buffer_size(frame.format(), frame.width(), frame.height(), 1);
		try (BytePointer pixels = new BytePointer(size)) {
			av_image_copy_to_buffer(pixels, size, frame.data(), frame.linesize(), frame.format(),
					frame.width(), frame.height(), 1);
			byte[] bytes = new byte[size];
			pixels.get(bytes);
			return bytes;
		}
	}
}
