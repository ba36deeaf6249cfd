package org.lanreren.pdfdroid.codec;

import org.apache.pdfbox.Loader;

import java.io.File;
import java.io.IOException;

/**
 * Opens PDF files for reading and rendering.
 */
public class PdfContext {

	static {
		// rendering needs no display
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Opens the PDF at path; a file that cannot be read or parsed throws a RuntimeException.
	 */
	public PdfDocument openDocument(String path) {
		try {
			return new PdfDocument(Loader.loadPDF(new File(path)));
		} catch (IOException e) {
			throw new RuntimeException("无法打开PDF文件: " + path, e);
		}
	}
}
