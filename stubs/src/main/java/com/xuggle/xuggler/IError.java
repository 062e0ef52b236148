/*
 * Stand-in for Xuggler's IError: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

/**
 * An FFmpeg error code.
 */
public class IError {

	private final int errorNumber;

	private IError(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public static IError make(int errorNumber) {
		return new IError(errorNumber);
	}

	@Override
	public String toString() {
		return "FFmpeg error " + errorNumber;
	}
}
