/*
 * Combines the base-timestamp-aware and payload-type-aware packetizer interfaces without adding
 * methods.
 */
package torrorix.packetize.rtp;

import torrorix.packetize.IBaseTimeStampAwarePacketizer;
import torrorix.packetize.IPayloadTypeAwarePacketizer;

public interface IRTPpacketizer extends IBaseTimeStampAwarePacketizer,IPayloadTypeAwarePacketizer{

}
