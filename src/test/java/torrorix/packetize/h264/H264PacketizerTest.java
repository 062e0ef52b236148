/*
 * Tests H264Packetizer on the same encoded frames stored in two ways. In the MP4 they are
 * length-prefixed AVCC units, and SPS and PPS sit outside the samples. In the raw .h264 file they
 * form an Annex B stream with start codes, and SPS and PPS appear in band. NAL types are the low
 * five bits of each unit's first byte.
 */
package torrorix.packetize.h264;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torrorix.media.MediaInfo;

public class H264PacketizerTest {

	private static final String MP4 = "src/test/resources/clip.mp4";

	private static final String ANNEXB = "src/test/resources/clip.h264";

	private static List<H264CodecBuffer> units(H264Packetizer packetizer) {
		List<H264CodecBuffer> units = new ArrayList<H264CodecBuffer>();
		H264CodecBuffer unit;
		// A packetizer is used up by this loop; null marks the end of the stream.
		while ((unit = packetizer.nextPayload(1400)) != null) {
			units.add(unit);
		}
		return units;
	}

	private static List<Integer> types(List<H264CodecBuffer> units) {
		List<Integer> types = new ArrayList<Integer>();
		for (H264CodecBuffer unit : units) {
			types.add(unit.getNalType());
		}
		return types;
	}

	@Test
	public void splitsAvccWithParameterSetsFromExtradata() {
		H264Packetizer packetizer = new H264Packetizer(new MediaInfo(MP4));
		List<H264CodecBuffer> units = units(packetizer);
		assertEquals(H264_NAL_METHOD.AVCC, packetizer.getNaluMethod());
		// Types 6, 5 and 1 are SEI, IDR slice and non-IDR slice. The MP4 samples hold no SPS (7)
		// or PPS (8), yet getSps and getPps still return them.
		assertEquals(Arrays.asList(6, 5, 1, 1, 1, 1, 5, 1, 1, 1, 1), types(units));
		assertEquals(7, packetizer.getSps()[0] & 31);
		assertEquals(8, packetizer.getPps()[0] & 31);
	}

	@Test
	public void splitsAnnexBAtEveryFourAndThreeByteStartCode() {
		H264Packetizer packetizer = new H264Packetizer(new MediaInfo(ANNEXB));
		List<H264CodecBuffer> units = units(packetizer);
		assertEquals(H264_NAL_METHOD.ANNEXB, packetizer.getNaluMethod());
		// The Annex B list is the AVCC list with 7 and 8 before each IDR, giving 15 units against
		// 11.
		assertEquals(Arrays.asList(7, 8, 6, 5, 1, 1, 1, 1, 7, 8, 5, 1, 1, 1, 1), types(units));

		// The same encoder wrote the MP4, so the units other than SPS and PPS match byte for byte.
		List<H264CodecBuffer> avcc = units(new H264Packetizer(new MediaInfo(MP4)));
		int i = 0;
		for (H264CodecBuffer unit : units) {
			if (unit.getNalType() != 7 && unit.getNalType() != 8) {
				assertArrayEquals(avcc.get(i++).getData(), unit.getData());
			}
		}
		// Every AVCC unit must be matched in order, so i ends equal to the AVCC count.
		assertEquals(avcc.size(), i);
	}

	@Test
	public void parameterSetsComeFromTheSdpBeforeAnyRead() {
		H264Packetizer annexB = new H264Packetizer(new MediaInfo(ANNEXB));
		byte[] sps = annexB.getSps();
		byte[] pps = annexB.getPps();
		List<H264CodecBuffer> units = units(annexB);
		// The parameter sets are available before the first read and equal the first two units
		// read later; the MP4 must yield the same bytes.
		assertArrayEquals(units.get(0).getData(), sps);
		assertArrayEquals(units.get(1).getData(), pps);

		H264Packetizer avcc = new H264Packetizer(new MediaInfo(MP4));
		assertArrayEquals(sps, avcc.getSps());
		assertArrayEquals(pps, avcc.getPps());
	}
}
