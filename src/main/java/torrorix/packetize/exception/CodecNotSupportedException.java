/*
 * Checked exception for a codec that has no packetizer; RTPpacketizer throws the no-argument form,
 * which carries a fixed message.
 */
package torrorix.packetize.exception;

public class CodecNotSupportedException extends Exception{



	private static final long serialVersionUID = 1L;
	public CodecNotSupportedException(){
		super("Codec has not implemented yet");
	}
	public CodecNotSupportedException(String msg)
	{
		super(msg);
	}

}
