/*
 * Declares an empty class with no fields or methods.
 */
package torrorix.packetize.h264;

public class H264 {
}
