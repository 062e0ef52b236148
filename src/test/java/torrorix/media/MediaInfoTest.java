/*
 * Checks what MediaInfo reports for three inputs: an MP4 with one H.264 video stream and one audio
 * stream, a raw .aac clip that yields no SDP, and a path with no file behind it.
 */
package torrorix.media;

import static org.junit.Assert.*;

import org.junit.Test;

public class MediaInfoTest {

	private static final String MP4 = "src/test/resources/clip.mp4";

	@Test
	public void describesStreamsAndParsesEachSdpSection() {
		MediaInfo info = new MediaInfo(MP4);
		assertEquals(2, info.getDetailInfo().getNumStreams());

		MediaInfo.StreamInfo video = info.getVideoStream();
		assertEquals(MediaInfo.STREAMTYPE.VIDEO_STREAM, video.getStreamType());
		assertEquals(0, video.getIndex());
		// The time base is 1/12800 s, so at 25 fps one frame spans 12800 / 25 = 512 ticks, a
		// figure the RTP test relies on.
		assertEquals(1.0 / 12800, video.getStreamTimeBase(), 1e-12);
		assertEquals(25.0, video.getFrameRate(), 1e-9);
		assertTrue(video.isFrameRateInt());
		assertEquals(96, video.getAvType());
		// Video uses the 90 kHz RTP clock, while audio below uses its 8000 Hz sample rate as its
		// clock; video takes payload type 96 and audio 97.
		assertEquals(90000, video.getClock());
		assertTrue(video.getSdpFmtp(), video.getSdpFmtp().startsWith("a=fmtp:96 packetization-mode=1; sprop-parameter-sets="));

		MediaInfo.StreamInfo audio = info.getAudioStream();
		assertEquals(1, audio.getIndex());
		assertEquals(8000, audio.getCoderSampleRate());
		assertEquals(97, audio.getAvType());
		assertEquals(8000, audio.getClock());
		assertTrue(audio.getSdpFmtp(), audio.getSdpFmtp().startsWith("a=fmtp:97 "));

		// Lookups by id and by index return the very StreamInfo objects held by MediaInfo. An
		// index past the last stream gives null rather than throwing.
		assertSame(video, info.getStreamById(video.getId()));
		assertSame(audio, info.getStreamById(audio.getId()));
		assertSame(audio, info.getStreamByIndex(1));
		assertNull(info.getStreamByIndex(2));
	}

	@Test
	public void fileWithoutSdpIsStillDescribed() {
		MediaInfo info = new MediaInfo("src/test/resources/clip.aac");
		assertNull(info.getSdpString());
		assertEquals(8000, info.getAudioStream().getCoderSampleRate());
		assertNull(info.getAudioStream().getSdpFmtp());
	}

	@Test
	public void missingFileFailsToOpen() {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new MediaInfo("src/test/resources/missing.mp4"));
		// The exact message is asserted, so rewording it breaks this test.
		assertEquals("Failed to open media file", e.getMessage());
	}
}
