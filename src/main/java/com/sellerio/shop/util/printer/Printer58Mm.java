package com.sellerio.shop.util.printer;

/**
 * A 58 mm receipt printer: 32 characters of the normal font to a line.
 */
public class Printer58Mm extends Printer {

	/**
	 * @param printDensity the print density the caller asks for (255); the printer keeps its own
	 * @param paperWidth the caller's paper width setting (300); the line width is the 58 mm paper's
	 */
	public Printer58Mm(int printDensity, int paperWidth) {
		super(32);
	}
}
