/*
 * Opens the media file named by the first argument and prints a line for each video and audio
 * stream it has, then the SDP text. It then reads the video stream through an RTP packetizer with
 * a 1400-byte limit and prints each payload's size, marker and first byte, then the payload count.
 * The file needs a video stream.
 */
import torrorix.media.MediaInfo;
import torrorix.packetize.rtp.RTPpacketizer;
import torrorix.packetize.rtp.RtpCodecBuffer;

/**
 * Prints the streams and the SDP of a media file, then the RTP payloads of its H.264 stream.
 */
public class RtpExample {

	public static void main(String[] args) throws Exception {
		MediaInfo info = new MediaInfo(args[0]);
		for (MediaInfo.StreamInfo s : new MediaInfo.StreamInfo[] { info.getVideoStream(), info.getAudioStream() }) {
			if (s != null) {
				System.out.printf("stream %d: %s, id %d, payload type %d, clock %d, frame rate %.2f, sample rate %d%n",
						s.getIndex(), s.getStreamType(), s.getId(), s.getAvType(), s.getClock(), s.getFrameRate(),
						s.getCoderSampleRate());
			}
		}
		System.out.println(info.getSdpString());

		RTPpacketizer rtp = new RTPpacketizer(info, info.getVideoStream().getIndex());
		System.out.printf("payload type %d, base time stamp %d%n", rtp.getPayloadType(), rtp.getBaseTimeStamp());
		int count = 0;
		RtpCodecBuffer payload;
		// nextPayload gives null once the stream is used up. A unit over the limit arrives as
		// several FU-A payloads, and only the last of them is marked.
		while ((payload = rtp.nextPayload(1400)) != null) {
			System.out.printf("payload %d: %d bytes, marker %b, first byte %02x%n", ++count, payload.getDataSize(),
					payload.isMarked(), payload.getData()[0]);
		}
		System.out.println(count + " payloads");
	}
}
