package torrorix.commons;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * 调试日志用的工具方法
 * 
 */
public class DebugUtil {

	/**
	 * Bytes as lower-case hex text, two digits a byte; e.g. {0x67, 0x0a} gives "670a".
	 */
	public static String toHex(byte[] data) {
		return Hex.encodeHexString(data);
	}

	public static String toHex(byte data) {
		return toHex(new byte[] { data });
	}
}
