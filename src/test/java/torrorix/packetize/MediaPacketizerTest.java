/*
 * Exercises MediaPacketizer's three ways of reading the clip. nextPayload pulls raw packets of one
 * stream, and nextFrame pulls decoded frames of the video stream. onMediaListener pushes
 * everything to a listener whose answers decide whether reading goes on. Taken together, the tests
 * show the clip holds 14 packets, 4 of them audio, and its video decodes to 10 frames.
 */
package torrorix.packetize;

import static org.junit.Assert.*;

import org.junit.Test;

import torrorix.media.MediaInfo;

public class MediaPacketizerTest {

	private static final String MP4 = "src/test/resources/clip.mp4";

	/** Counts the callbacks and goes on through the whole file. */
	private static class CountingListener implements IDecodingPacketizeListener {
		/**
		 * These fields are package-visible so the anonymous subclasses below can read payloads and
		 * decide when to stop.
		 */
		int frames, samples, payloads;

		@Override
		public boolean onNextVideoFrame(CodecBuffer nextFrame) throws Exception {
			frames++;
			return true;
		}

		@Override
		public boolean onNextAudioSample(CodecBuffer nextSample) throws Exception {
			samples++;
			return true;
		}

		@Override
		public boolean onNextPayload(CodecBuffer nextPayload) throws Exception {
			payloads++;
			return true;
		}
	}

	@Test
	public void readsRawPacketsOfOneStreamOnce() {
		MediaInfo info = new MediaInfo(MP4);
		MediaPacketizer packetizer = new MediaPacketizer(info, info.getAudioStream().getIndex());
		long lastDts = Long.MIN_VALUE;
		int packets = 0;
		CodecBuffer packet;
		// Even with a limit of 0, each call returns a packet with data, so whole packets come
		// back. Their dts must strictly rise.
		while ((packet = packetizer.nextPayload(0)) != null) {
			assertTrue(packet.getDataSize() > 0);
			assertTrue(packet.getDts() > lastDts);
			lastDts = packet.getDts();
			packets++;
		}
		assertEquals(4, packets);
		// A second packetizer on the same MediaInfo, here for stream 0, is expected to throw a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> new MediaPacketizer(info, 0));
	}

	@Test(expected = NullPointerException.class)
	public void indexWithoutStreamThrows() {
		new MediaPacketizer(new MediaInfo(MP4), 2);
	}

	@Test
	public void decodesVideoFrames() {
		MediaPacketizer packetizer = new MediaPacketizer(new MediaInfo(MP4), 0);
		int frames = 0;
		CodecBuffer frame;
		while ((frame = packetizer.nextFrame()) != null) {
			// Each frame is 64 x 64 in a 4:2:0 planar layout: 4096 luma bytes plus two 1024-byte
			// chroma planes make 6144.
			assertEquals(64 * 64 * 3 / 2, frame.getDataSize());
			frames++;
		}
		assertEquals(10, frames);
	}

	@Test(expected = NullPointerException.class)
	public void nextFrameOnAudioThrows() {
		// Asking an audio stream for frames must fail with NullPointerException rather than return
		// null.
		new MediaPacketizer(new MediaInfo(MP4), 1).nextFrame();
	}

	@Test
	public void listenerHearsTheWholeFile() {
		CountingListener listener = new CountingListener();
		new MediaPacketizer(new MediaInfo(MP4)).onMediaListener(listener);
		// The 14 payloads cover the packets of both streams, while frames counts only the 10
		// decoded video pictures.
		assertEquals(14, listener.payloads);
		assertEquals(10, listener.frames);
		assertTrue(listener.samples > 0);
	}

	/** The clip's second packet is video: the true from its frame must not undo the stop. */
	@Test
	public void falseOrThrowFromAPayloadStopsTheRead() {
		CountingListener stopped = new CountingListener() {
			@Override
			public boolean onNextPayload(CodecBuffer nextPayload) throws Exception {
				super.onNextPayload(nextPayload);
				// payloads < 2 turns false on the second call, so the read ends after the second
				// packet. The video frame from that packet is still counted, which is why frames
				// is 1.
				return payloads < 2;
			}
		};
		new MediaPacketizer(new MediaInfo(MP4)).onMediaListener(stopped);
		assertEquals(2, stopped.payloads);
		assertEquals(1, stopped.frames);

		CountingListener failed = new CountingListener() {
			@Override
			public boolean onNextPayload(CodecBuffer nextPayload) throws Exception {
				super.onNextPayload(nextPayload);
				// Throwing on the second payload ends the read just as false does. onMediaListener
				// must not pass the exception on, or this test would fail.
				if (payloads == 2) {
					throw new IllegalStateException("listener failed");
				}
				return true;
			}
		};
		new MediaPacketizer(new MediaInfo(MP4)).onMediaListener(failed);
		assertEquals(2, failed.payloads);
	}
}
