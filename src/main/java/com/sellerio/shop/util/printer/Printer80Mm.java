package com.sellerio.shop.util.printer;

/**
 * An 80 mm receipt printer: 48 characters of the normal font to a line.
 */
public class Printer80Mm extends Printer {

	/**
	 * @param printDensity the print density ReceiptBuilder passes (255); no density command is sent
	 * @param paperWidth the paper width ReceiptBuilder passes (300); lines are as wide as 80 mm paper
	 */
	public Printer80Mm(int printDensity, int paperWidth) {
		super(48);
	}
}
