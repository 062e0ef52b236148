/*
 * Turns the NAL units from H264Packetizer into RTP payloads. A unit that fits in maxSize becomes
 * one marked packet, and a larger unit is cut into FU-A fragments that wait in a queue. Each
 * nextPayload call empties that queue before asking the parent for another unit. The timestamp
 * steps by the clock rate divided by the frame rate whenever the parent moves to a new media
 * buffer.
 */
package torrorix.packetize.rtp;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import torrorix.commons.DebugUtil;
import torrorix.media.MediaInfo;
import torrorix.packetize.h264.H264CodecBuffer;
import torrorix.packetize.h264.H264Packetizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class H264RTPpacketizer extends H264Packetizer implements IRTPpacketizer{

	public enum H264_RTPPKT_MODE{
		STAPA,
		NONE
	}

	private static Logger log = LoggerFactory.getLogger(H264RTPpacketizer.class);
	private double aggregateFactor = 0.75;//75% mtu size
	/**
	 * Packets built but not yet returned, kept in sending order.
	 */
	private Queue<RtpCodecBuffer> holderQueue = new LinkedList<RtpCodecBuffer>();
	private final int baseTimeStamp;
	private final int payloadType;
	/**
	 * Timestamp of the current frame; zero until the first unit is read.
	 */
	private int timeStamp = 0;
	/** The media buffer the last unit was read from; one buffer holds one frame. */
	private ByteBuffer frameBuffer;

	/**
	 * Package-private, so RTPpacketizer in this package creates it.
	 */
	H264RTPpacketizer(MediaInfo mediaInfo) {
		super(mediaInfo);
		MediaInfo.StreamInfo s= mediaInfo.getVideoStream();
		if(s==null)
			throw new NullPointerException("Could not found valid video stream");

		byte[] sps =  getSps();
		byte[] pps =  getPps();

		if(sps != null && pps != null)
		{
			// STAP-A layout is header 0x78, two-byte SPS length, SPS, two-byte PPS length, then
			// PPS. With 10 and 4 bytes the array is 19 long and the PPS length sits at index 13.
			byte[] STAPA_SPS_PPS = new byte[sps.length + pps.length + 5];

			STAPA_SPS_PPS[0] = 0x78; /*STAP-A nal header*/

			STAPA_SPS_PPS[1] =(byte) (sps.length >> 8); //SPS LEN
			STAPA_SPS_PPS[2] =(byte) (sps.length & 0xFF); //SPS LEN

			STAPA_SPS_PPS[sps.length+3] =(byte) (pps.length >> 8); //PPS LEN

			STAPA_SPS_PPS[sps.length+4] =(byte) (pps.length  & 0xFF); //PPS LEN

			System.arraycopy(sps, 0, STAPA_SPS_PPS, 3, sps.length);
			System.arraycopy(pps, 0, STAPA_SPS_PPS, 5 + sps.length, pps.length);

			log.debug("STAPA_SPS_PPS {}", DebugUtil.toHex(STAPA_SPS_PPS));

			log.debug("SPS len {} hexlen {} data {}",sps.length,DebugUtil.toHex((byte) sps.length),DebugUtil.toHex(sps));

			log.debug("PPS len {} hexlen {} data {}",pps.length,DebugUtil.toHex((byte) pps.length),DebugUtil.toHex(pps));
		}

		// Ticks per frame, truncated: 90000/25 gives 3600 and 90000/29.97 gives 3003. A frame rate
		// of zero gives Integer.MAX_VALUE.
		baseTimeStamp = (int) (getClock()/frameRate);
		payloadType = s.getAvType();
		log.debug("AVC type {}, base time stamp {}", payloadType,baseTimeStamp);
	}

	@Override
	public RtpCodecBuffer nextPayload(int maxSize) {
		RtpCodecBuffer cb = holderQueue.poll();

		if(cb != null)
			return cb;

		H264CodecBuffer h264Buffer = super.nextPayload(maxSize);
		if(h264Buffer!=null)
			return checkPayload(h264Buffer, maxSize);
		else
			return null;
	}

	private RtpCodecBuffer checkPayload(H264CodecBuffer cb,int maxSize)
	{
		// The timestamp advances once per frame, so all units of one frame and all their
		// fragments share it.
		if(dataBuffer != frameBuffer)
		{
			// The check compares references, so a new frame is seen only when the inherited
			// dataBuffer is a different object; the first unit gets baseTimeStamp, not zero.
			frameBuffer = dataBuffer;
			updateTimestamp();
		}
		checkSize(cb, maxSize);
		return holderQueue.poll();
	}

	private void checkSize(H264CodecBuffer cb,int maxSize)
	{
		// A unit that fits is sent whole with the marker set.
		if(maxSize >= cb.getDataSize())
		{
			holderQueue.add(new RtpCodecBuffer(timeStamp, cb.getDts(), cb.getData(), cb.getPts(),true));
			return;
		}
		else
		{
			// Fragments use two thirds of maxSize, so 1400 becomes 934. The one-byte NAL header is
			// dropped and rebuilt in each fragment's two header bytes.
			maxSize -= maxSize/3;
			int naluSize =  cb.getDataSize()-1;//nalu first byte
			// For example, a 2000-byte unit has 1999 bytes after its header, so d is 2 and r is
			// 131. The fragments carry 934, 934 and 131 bytes, and only the last carries the end
			// bit and the marker.
			int d = naluSize/maxSize;
			int r = naluSize% maxSize;

			//first
			byte[] FUA = new byte[maxSize+2];

			// The FU indicator keeps the F and NRI bits and sets type 28 (FU-A); the FU header
			// keeps the original type and sets the start bit 0x80.
			FUA[0] = (byte) ((cb.getData()[0]&0xE0) | 0x1C); //FU-A nal unit
			FUA[1] = (byte) ((cb.getData()[0]&0x1F) | 0x80);//S E R

			System.arraycopy(cb.getData(), 1, FUA, 2, maxSize);

			holderQueue.add(new RtpCodecBuffer(timeStamp, cb.getDts(), FUA, cb.getPts(),false));

			byte[] FUA_O = null;
			int size_counter = maxSize;
			byte CLEARD_START = (byte)(FUA[1] & ~0x80);

			// Middle fragments clear the start bit, and size_counter counts the payload bytes sent
			// so far.
			for(int i = 1; i < d; i++){

				FUA_O  = new byte[maxSize + 2];
				FUA_O[0] = FUA[0];
				FUA_O[1] = CLEARD_START;

				System.arraycopy(cb.getData(), 1 + size_counter, FUA_O, 2, maxSize);
				holderQueue.add(new RtpCodecBuffer(timeStamp, cb.getDts(), FUA_O, cb.getPts(),(i==d-1 && r == 0)));
				size_counter+=maxSize;
			}

			if(r>0)
			{
				FUA_O  = new byte[r + 2];
				FUA_O[0] = FUA[0];
				// The end bit 0x40 and the marker go on the final short fragment.
				FUA_O[1] = (byte) (CLEARD_START | 0x40);

				System.arraycopy(cb.getData(), 1 + size_counter, FUA_O, 2, r);
				holderQueue.add(new RtpCodecBuffer(timeStamp, cb.getDts(), FUA_O, cb.getPts(),true));

			}else
				FUA_O[1] = (byte) (CLEARD_START | 0x40);

		}
	}

	private void updateTimestamp()
	{
		// Int addition wraps past Integer.MAX_VALUE, just as the 32-bit RTP timestamp does.
		timeStamp +=baseTimeStamp;
	}


	public double getAggregateFactor() {
		return aggregateFactor;
	}


	public void setAggregateFactor(double aggregateFactor) {
		this.aggregateFactor = aggregateFactor;
	}


	@Override
	public int getBaseTimeStamp() {
		return baseTimeStamp;
	}

	@Override
	public int getPayloadType() {
		return payloadType;
	}
}
