package com.sellerio.shop.util.printer;

/**
 * An 80 mm receipt printer: 48 characters of the normal font to a line.
 */
public class Printer80Mm extends Printer {

	/**
	 * @param printDensity the print density the caller asks for (255); the printer keeps its own
	 * @param paperWidth the caller's paper width setting (300); the line width is the 80 mm paper's
	 */
	public Printer80Mm(int printDensity, int paperWidth) {
		super(48);
	}
}
