/*
 * Splits the H.264 data of a video stream into single NAL units, each returned as an
 * H264CodecBuffer stamped with the timestamps of the media buffer it was cut from. The first read
 * picks the framing from the first four bytes. A 00 00 00 01 start code selects Annex B scanning;
 * anything else selects length-prefixed AVCC, described by the codec extra data. When the
 * inherited dataBuffer runs short, each loop fetches the next media buffer through the
 * superclass's nextPayload and stops once that returns null. SPS and PPS come from the SDP fmtp
 * line, and the AVCC record fills whichever one is still missing.
 */
package torrorix.packetize.h264;

import com.xuggle.ferry.IBuffer;
import com.xuggle.xuggler.IStreamCoder;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torrorix.media.MediaInfo;
import torrorix.packetize.CodecBuffer;
import torrorix.packetize.IPacketizer;
import torrorix.packetize.MediaPacketizer;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class H264Packetizer extends MediaPacketizer implements IPacketizer{

	private static Logger log = LoggerFactory.getLogger(H264Packetizer.class);
	/**
	 * The whole line must match: group 1 is the text up to the first comma (SPS), and group 2 runs
	 * from there to the next ';' (PPS), both base64.
	 */
	private Pattern aFmtpPattern = Pattern.compile("a=fmtp:.*?; sprop-parameter-sets=([^,]+?),([^;]+).*", Pattern.CASE_INSENSITIVE);
	/**
	 * Decoded parameter sets. The fmtp line may set them at construction, and AVCC parsing fills
	 * only one that is still null, taking the first entry of its list.
	 */
	private byte[] sps;
	private byte[] pps;
	/**
	 * Clock rate of the video stream; subclasses divide it by frameRate to get ticks per frame.
	 */
	private int clock;
	/**
	 * Starts as NON and is set once, to ANNEXB or AVCC, by the first read that finds more than
	 * four bytes; no code sets it back.
	 */
	private H264_NAL_METHOD naluMethod = H264_NAL_METHOD.NON;
	/**
	 * Width in bytes of each AVCC length prefix, from 1 to 4; zero until AVCC is chosen.
	 */
	private int avccNaluSizeLen;
	/**
	 * Last buffer returned by the superclass; every unit cut from dataBuffer takes its timestamp,
	 * dts and pts.
	 */
	private  CodecBuffer mediaBuffer = null;
	/**
	 * Codec extra data, parsed as an AVCC configuration record; null when the coder has none.
	 */
	byte[] extraData = null;
	protected double frameRate;


	public H264Packetizer(MediaInfo mediaInfo) {
		super(mediaInfo,mediaInfo.getVideoStream());
		MediaInfo.StreamInfo s = mediaInfo.getVideoStream();

		if(s == null)
			throw new NullPointerException("Could not found valid video stream");

		extraData = getExtera(s.getCoder());
		// Runs while naluMethod is still NON, so its AVCC-only throws cannot fire here; a missing
		// or unmatched fmtp just leaves sps and pps null.
		getSpsPpsByFmtp(s.getSdpFmtp());
		clock = s.getClock();
		frameRate = mediaInfo.getVideoStream().getFrameRate();
	}



	@Override
	public H264CodecBuffer nextPayload(int maxSize) {
		return nextNalu(maxSize);
	}

	/**
	 * The work of nextPayload, which calls this again rather than itself, so that a subclass
	 * that overrides nextPayload is not entered again for the same unit.
	 */
	private H264CodecBuffer nextNalu(int maxSize) {

		if(naluMethod == H264_NAL_METHOD.AVCC)
		{
			do
			{
				// With fewer bytes left than one length prefix, the outer loop moves on to the
				// next media buffer.
				if(dataBuffer.remaining() >= avccNaluSizeLen)
				{
					byte[] lenBytes = new byte[avccNaluSizeLen];
					dataBuffer.get(lenBytes);
					// The prefix is read big-endian, so the four-byte prefix 00 00 01 2C gives
					// 300.
					int nalu_len = 0;
					for(int i = 0; i < lenBytes.length;i++)
					{
						nalu_len<<=8;
						nalu_len |= lenBytes[i] & 0xff;
					}
					do {
						// A unit longer than the bytes left makes this loop fetch further media
						// buffers and retry the read on each; it returns null when none are left.
						if(dataBuffer.remaining()>= nalu_len)
						{
							byte[] data = new byte[nalu_len];
							dataBuffer.get(data);
							return new H264CodecBuffer(mediaBuffer.getTimestamp(), mediaBuffer.getDts(), data, mediaBuffer.getPts());
						}
					} while((mediaBuffer = super.nextPayload(maxSize))!=null);
					return null;
				}
			}while((mediaBuffer = super.nextPayload(maxSize))!=null);
			return null;
		}
		else if(naluMethod == H264_NAL_METHOD.ANNEXB)
		{
			do
			{
				// A buffer with four or fewer bytes left is passed over and the next one is
				// fetched.
				if(dataBuffer.remaining()>ANNEXBNalIdentifier.ANNEX_LEN)
				{
					// bb gathers the current unit and never needs more room than dataBuffer has
					// left.
					ByteBuffer bb = ByteBuffer.allocate(dataBuffer.remaining());
					while(dataBuffer.hasRemaining())
					{
						// Three or fewer bytes cannot hold a four-byte code, so they close the
						// unit at the buffer's end. For example, 00 00 00 01 65 AA BB CC DD yields
						// 65 AA BB CC DD.
						if(dataBuffer.remaining()<ANNEXBNalIdentifier.ANNEX_LEN)
						{
							bb.put(dataBuffer);
							bb.flip();

							byte[] data = new byte[bb.remaining()];
							bb.get(data);
							return new H264CodecBuffer(mediaBuffer.getTimestamp(), mediaBuffer.getDts(), data, mediaBuffer.getPts());
						}
						else
						{
							byte[] annex = new byte[ANNEXBNalIdentifier.ANNEX_LEN];

							dataBuffer.get(annex);
							boolean annexLong = ANNEXBNalIdentifier.checkAnnex(annex);
							if(annexLong || ANNEXBNalIdentifier.checkAnnex1(annex))
							{
								// A three-byte start code gives back the byte read after it.
								if(!annexLong)
									dataBuffer.position(dataBuffer.position()-ANNEXBNalIdentifier.ANNEX_LEN+ANNEXBNalIdentifier.ANNEX_LEN_1);
								// A start code ends any bytes already gathered as a unit; with
								// nothing gathered, as at the buffer's start, it is just skipped.
								if(bb.position()>0)
								{
									bb.flip();
									byte[] data = new byte[bb.remaining()];
									bb.get(data);
									return new H264CodecBuffer(mediaBuffer.getTimestamp(), mediaBuffer.getDts(), data, mediaBuffer.getPts());
								}
								continue;
							}else
								bb.put(annex[0]);
							// Together with the put above, a window without a start code keeps one
							// byte and slides on by one.
							dataBuffer.position(dataBuffer.position()-3);
						}
					}

					// Reached when the buffer ends right after a start code; the call then fetches
					// the next media buffer.
					return nextNalu(maxSize);
				}
			}while((mediaBuffer = super.nextPayload(maxSize))!=null);
			return null;
		}
		else
		{
			do
			{
				if(dataBuffer.remaining()>ANNEXBNalIdentifier.ANNEX_LEN)
				{
					log.debug("Deciding nalu method, dataBuffer.remaining() {} dataBuffer.position() {}",dataBuffer.remaining(),dataBuffer.position());
					byte[] annex = new byte[ANNEXBNalIdentifier.ANNEX_LEN];
					dataBuffer.get(annex);
					// Only the four-byte code selects Annex B; its bytes are already consumed, so
					// scanning starts after it.
					if(ANNEXBNalIdentifier.checkAnnex(annex))
					{
						naluMethod = H264_NAL_METHOD.ANNEXB;
						return nextNalu(maxSize);
					}
					else
					{
						// Rewinds to absolute position zero, not back four bytes, so the first
						// length prefix is read from the buffer's start.
						dataBuffer.position(0);
						try
						 {
							// AVCC needs extra data; without it, or when parsing throws on short
							// or incomplete data, null is returned.
							if(extraData != null && extraData.length>0)
							{
								naluMethod = H264_NAL_METHOD.AVCC;
								getAvccNaluSizeLen(extraData);
								getSpsPpsByAvcc(extraData);
							}
							else
							{
								log.debug("Could not parse h264 extra data");
								return null;
							}
						}catch(Exception e)
						{
							log.debug("Could not parse h264 extra data");
							log.debug("",e);
							return null;
						}
						return nextNalu(maxSize);
					}
				}
			}while((mediaBuffer = super.nextPayload(maxSize))!=null);
			return null;
		}
	}
	//rtsp description method

	private void getSpsPpsByFmtp(String fmtp)
	{

		// The pattern needs a comma-separated pair, and only the first two parameter sets are
		// taken, decoded with commons-codec Base64.
		if(fmtp !=null && !fmtp.equals(""))
		{
			Matcher m = aFmtpPattern.matcher(fmtp);
			if(m.matches())
			{
				String sps = m.group(1);
				String pps = m.group(2);

				if( ((sps == null || pps == null)||(sps.equals("") || pps.equals("")))&& naluMethod == H264_NAL_METHOD.AVCC)
					throw new NullPointerException("Could not found SPS and PPS units in the given stream");

				this.sps = Base64.decodeBase64(sps);
				this.pps = Base64.decodeBase64(pps);
			}
			else if(naluMethod == H264_NAL_METHOD.AVCC)
				throw new NullPointerException("Could not found SPS and PPS units in the given stream");
		}
		else if(naluMethod == H264_NAL_METHOD.AVCC)
			throw new NullPointerException("Could not found SPS and PPS units in the given stream");
	}

	//avcc description method
	private void getSpsPpsByAvcc(byte[] sequenceHeader)
	{
		// Walks an AVC decoder configuration record. The low five bits of byte 5 count the SPS
		// entries (0xE1 gives 1), each entry is a two-byte big-endian length followed by its
		// bytes, and the PPS count and entries follow in the same way.
		int currentbyte = 5;
		checkExtraDataBounds(sequenceHeader, currentbyte, 1);
		int spsNums = sequenceHeader[currentbyte++] & 0x1f;

		if(spsNums < 1)
			throw new NullPointerException("Could not found SPS and PPS units in the given stream");

		for(int i = 0 ;i<spsNums;i++)
		{
			checkExtraDataBounds(sequenceHeader, currentbyte, 2);
			int spsSize = (sequenceHeader[currentbyte++] & 0xff)<<8 | sequenceHeader[currentbyte++] & 0xff;
			checkExtraDataBounds(sequenceHeader, currentbyte, spsSize);
			// An SPS from fmtp is kept, but the entry is still stepped over so the offset reaches
			// the PPS list.
			if(sps != null)
			{
				currentbyte += spsSize;
			}
			else
			{
				sps = new byte[spsSize];
				System.arraycopy(sequenceHeader, currentbyte, sps, 0, spsSize);
				currentbyte+=spsSize;
			}
		}

		// The PPS count byte and at least one more byte must follow the SPS list.
		if(currentbyte + 1 >= sequenceHeader.length)
			throw new NullPointerException("Could not found PPS units in the given stream");

		// The PPS count is a full unsigned byte.
		int ppsNum = sequenceHeader[currentbyte++] & 0xff;

		if(ppsNum < 1)
			throw new NullPointerException("Could not found PPS units in the given stream");

		for(int i = 0; i< ppsNum ;i++)
		{
			checkExtraDataBounds(sequenceHeader, currentbyte, 2);
			int ppsSize = (sequenceHeader[currentbyte++] & 0xff) << 8 | sequenceHeader[currentbyte++] & 0xff;
			checkExtraDataBounds(sequenceHeader, currentbyte, ppsSize);
			if(pps != null)
			{
				currentbyte +=ppsSize;
			}
			else
			{
				pps = new byte[ppsSize];
				System.arraycopy(sequenceHeader, currentbyte, pps, 0,ppsSize);
				currentbyte +=ppsSize;
			}
		}
	}

	private static void checkExtraDataBounds(byte[] data, int offset, int len)
	{
		// Written as offset > length - len so that offset + len cannot overflow; with 10 bytes,
		// offset 8 and len 3 fail because 8 > 7.
		if(offset < 0 || len < 0 || offset > data.length - len)
			throw new ArrayIndexOutOfBoundsException("Extra data is too small");
	}

	private void getAvccNaluSizeLen(byte[] sequenceHeader)
	{
		if(sequenceHeader.length<5)
			throw new ArrayIndexOutOfBoundsException("Extra data is too small");
		// The low two bits of byte 4 hold the prefix size minus one, so 0xFF gives 4 and 0xFC
		// gives 1.
		avccNaluSizeLen = (sequenceHeader[4] & 3) + 1 ;
	}

	private byte[] getExtera(IStreamCoder coder)
	{
		IBuffer extra = coder.getExtraData();
		// Missing extra data and a size of zero both return null, and null stops nextNalu from
		// choosing AVCC.
		if (extra != null) {
			int exSize = 0;
			if ((exSize = extra.getBufferSize()) > 0) {
				return extra.getByteArray(0, exSize);
			}
		}
		return null;
	}

	public byte[] getSps() {
		return sps;
	}

	public byte[] getPps() {
		return pps;
	}



	public int getClock() {
		return clock;
	}

	public H264_NAL_METHOD getNaluMethod() {
		return naluMethod;
	}

	public int getAvccNaluSizeLen() {
		return avccNaluSizeLen;
	}
}
