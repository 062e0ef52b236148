/*
 * Holds the byte width of each primitive type, its bit size divided by eight; for example, long is
 * 64 / 8 = 8.
 */
package torrorix.commons;

/**
 * 
 * 定义了各种类型的大小
 * 
 */

public class Types {

	public static final int Bytes = Byte.SIZE / 8;
	public static final int ShortBytes = Short.SIZE / 8;
	public static final int CharBytes = Character.SIZE / 8;
	public static final int LongBytes = Long.SIZE / 8;
}
