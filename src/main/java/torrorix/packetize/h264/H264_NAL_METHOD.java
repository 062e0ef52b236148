/*
 * Framing of H.264 data: Annex B start codes, AVCC length prefixes, or NON while not yet decided.
 */
package torrorix.packetize.h264;

public enum H264_NAL_METHOD {
	ANNEXB,
	AVCC,
	NON
}
