package com.sellerio.shop.util.printer;

/**
 * A 58 mm receipt printer: 32 characters of the normal font to a line.
 */
public class Printer58Mm extends Printer {

	/**
	 * @param printDensity the print density ReceiptBuilder passes (255); no density command is sent
	 * @param paperWidth the paper width ReceiptBuilder passes (300); lines are as wide as 58 mm paper
	 */
	public Printer58Mm(int printDensity, int paperWidth) {
		super(32);
	}
}
