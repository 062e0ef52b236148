package torrorix.packetize.h264;

public class ANNEXBNalIdentifier implements IH264NalIdentifer{

	public static final int ANNEX_LEN = 4;
	public static final int ANNEX_LEN_1 = 3;

	/**
	 * True only for the four-byte start code 00 00 00 01; ID needs at least four bytes.
	 */
	public static boolean checkAnnex(byte[] ID)
	{
		if(ID[0] == 0  && ID[1] == 0  && ID[2]==0 && ID[3] == 1)
			return true;
		else
			return false;
	}

	/**
	 * True for the three-byte start code 00 00 01; ID needs at least three bytes.
	 */
	public static boolean checkAnnex1(byte[] ID)
	{
		return ID[0] == 0  && ID[1] == 0  && ID[2] == 1;
	}


	@Override
	public H264CodecBuffer nextFrame() {
		return null;
	}
}
