package com.sellerio.shop.util.printer;

import java.util.List;

/**
 * Something to print: its ESC/POS bytes in chunks, each written to the printer in turn.
 */
public interface PrintDataSource {

	/**
	 * @param paperWidthMm the paper width in mm: 58, or anything else for 80
	 */
	List<byte[]> getPrintData(int paperWidthMm);
}
