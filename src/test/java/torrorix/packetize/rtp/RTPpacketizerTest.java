/*
 * Runs RTPpacketizer in step with an H264Packetizer over the same clip. A unit within the size
 * limit must come out unchanged as one marked payload. A larger unit must come out as FU-A
 * fragments that rebuild it exactly. An audio stream is refused.
 */
package torrorix.packetize.rtp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import torrorix.media.MediaInfo;
import torrorix.packetize.exception.CodecNotSupportedException;
import torrorix.packetize.h264.H264CodecBuffer;
import torrorix.packetize.h264.H264Packetizer;

public class RTPpacketizerTest {

	private static final String MP4 = "src/test/resources/clip.mp4";

	@Test
	public void sendsUnitsThatFitWholeAndMarked() throws Exception {
		MediaInfo info = new MediaInfo(MP4);
		RTPpacketizer rtp = new RTPpacketizer(info, info.getVideoStream().getIndex());
		assertEquals(96, rtp.getPayloadType());
		// 3600 is the 90000 Hz clock divided by 25 frames a second.
		assertEquals(3600, rtp.getBaseTimeStamp());

		H264Packetizer units = new H264Packetizer(new MediaInfo(MP4));
		H264CodecBuffer unit;
		while ((unit = units.nextPayload(1400)) != null) {
			RtpCodecBuffer payload = rtp.nextPayload(1400);
			assertArrayEquals(unit.getData(), payload.getData());
			assertTrue(payload.isMarked());
			// A frame lasts 512 ticks of 1/12800 s; all units of one frame share its RTP time.
			assertEquals(3600 * (unit.getDts() / 512 + 1), payload.getTimestamp());
		}
		assertNull(rtp.nextPayload(1400));
	}

	@Test
	public void cutsLargeUnitsIntoFuAFragmentsThatJoinBack() throws Exception {
		RTPpacketizer rtp = new RTPpacketizer(new MediaInfo(MP4), 0);
		H264Packetizer units = new H264Packetizer(new MediaInfo(MP4));
		int maxSize = 300;
		int fragmented = 0;
		H264CodecBuffer unit;
		while ((unit = units.nextPayload(maxSize)) != null) {
			byte[] nal = unit.getData();
			// A unit within the limit passes through whole, which keeps both readers on the same
			// unit.
			if (nal.length <= maxSize) {
				assertArrayEquals(nal, rtp.nextPayload(maxSize).getData());
				continue;
			}
			fragmented++;
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			joined.write(nal[0]);
			RtpCodecBuffer fragment;
			do {
				fragment = rtp.nextPayload(maxSize);
				byte[] fu = fragment.getData();
				// The FU indicator keeps the unit's top three bits with type 28. The FU header
				// carries the original type, the start bit 0x80 only on the first fragment, and
				// the end bit 0x40 exactly when the fragment is marked.
				assertEquals((nal[0] & 0xE0) | 28, fu[0] & 0xFF);
				assertEquals(nal[0] & 0x1F, fu[1] & 0x1F);
				assertEquals(joined.size() == 1, (fu[1] & 0x80) != 0);
				assertEquals(fragment.isMarked(), (fu[1] & 0x40) != 0);
				assertEquals(unit.getDts(), fragment.getDts());
				// Dropping the two FU bytes from each fragment and restoring the original header
				// byte rebuilds the unit.
				joined.write(fu, 2, fu.length - 2);
			} while (!fragment.isMarked());
			assertArrayEquals(nal, joined.toByteArray());
		}
		// With a 300-byte limit, exactly three units of the clip need fragmenting.
		assertEquals(3, fragmented);
		assertNull(rtp.nextPayload(maxSize));
	}

	@Test(expected = CodecNotSupportedException.class)
	public void audioStreamIsNotSupported() throws Exception {
		new RTPpacketizer(new MediaInfo(MP4), 1);
	}
}
