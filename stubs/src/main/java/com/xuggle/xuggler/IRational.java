/*
 * Stand-in for Xuggler's IRational: hands the work on to FFmpeg (org.bytedeco:ffmpeg).
 */
package com.xuggle.xuggler;

import org.bytedeco.ffmpeg.avutil.AVRational;

public class IRational {

	private final int numerator;

	private final int denominator;

	IRational(AVRational rational) {
		this(rational.num(), rational.den());
	}

	IRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}

	public double getDouble() {
		return (double) numerator / denominator;
	}
}
