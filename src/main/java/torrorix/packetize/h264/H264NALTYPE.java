/*
 * Names four H.264 NAL unit types and their numeric type codes.
 */
package torrorix.packetize.h264;

public enum H264NALTYPE {
  CSNIRD(1),
  CSIRD(5),
  SPS(7),
  PPS(8);

  private int code;
  H264NALTYPE(int n){
	  this.code = n;
  }
  public int getCode(){
	  return code;
  }

}
