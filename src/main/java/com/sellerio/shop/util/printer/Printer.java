package com.sellerio.shop.util.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds the ESC/POS bytes of a receipt: text in GBK, font sizes, alignment, and columns padded
 * to the paper's line width.
 */
public abstract class Printer {

	private static final Charset GBK = Charset.forName("GBK");

	/** Characters of the normal font on one line (a Chinese character takes two). */
	private final int lineWidth;
	/** 2 while a double-width or double-size font is set. */
	private int fontScale = 1;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	protected Printer(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** ESC @: clears the printer's settings. */
	public void init() {
		write(0x1B, 0x40);
		fontScale = 1;
	}

	/** GS ! n: the character size. */
	public void setFontNormal() {
		write(0x1D, 0x21, 0x00);
		fontScale = 1;
	}

	public void setFontDoubleSize() {
		write(0x1D, 0x21, 0x11);
		fontScale = 2;
	}

	public void setFontDoubleWidth() {
		write(0x1D, 0x21, 0x10);
		fontScale = 2;
	}

	/** ESC a n: 0 left, 1 centre, 2 right. */
	public void setAlign(int align) {
		write(0x1B, 0x61, align);
	}

	public void printText(String text) {
		byte[] bytes = String.valueOf(text).getBytes(GBK);
		data.write(bytes, 0, bytes.length);
	}

	public void printLineFeed() {
		write(0x0A);
	}

	public void printDivider() {
		printText(spaces(columns()).replace(' ', '-'));
	}

	/** left at the start of the line, right at its end; on two lines if they don't fit. */
	public void printTwoColumns(String left, String right) {
		int gap = columns() - width(left) - width(right);
		if (gap < 1) {
			printText(left);
			printLineFeed();
			gap = columns() - width(right);
			left = "";
		}
		printText(left + spaces(gap) + right);
	}

	/**
	 * left at the start, right at the end in the last quarter of the line, middle ending a space
	 * before it; a left text too long for that goes on a line of its own.
	 */
	public void printThreeColumns(String left, String middle, String right) {
		int rightStart = columns() - Math.max(width(right), columns() / 4);
		int middleStart = rightStart - 1 - width(middle);
		if (width(left) >= middleStart) {
			printText(left);
			printLineFeed();
			left = "";
		}
		printText(left + spaces(middleStart - width(left)) + middle
				+ spaces(columns() - width(right) - middleStart - width(middle)) + right);
	}

	/** GS V 66 0: feeds the paper to the cutter and cuts it. */
	public void feedPaperCut() {
		write(0x1D, 0x56, 0x42, 0x00);
	}

	/** The bytes built since the last call; building goes on from nothing. */
	public byte[] getDataAndReset() {
		byte[] bytes = data.toByteArray();
		data.reset();
		return bytes;
	}

	/** The bytes built since the last call; nothing more can be built. */
	public byte[] getDataAndClose() {
		byte[] bytes = data.toByteArray();
		data = null;
		return bytes;
	}

	private int columns() {
		return lineWidth / fontScale;
	}

	/** The width in normal-font characters, which is the text's length in GBK. */
	private static int width(String text) {
		return String.valueOf(text).getBytes(GBK).length;
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private void write(int... bytes) {
		for (int b : bytes) {
			data.write(b);
		}
	}
}
