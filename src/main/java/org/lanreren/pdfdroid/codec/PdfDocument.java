package org.lanreren.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/**
 * An open PDF file; its pages are counted from 0.
 */
public class PdfDocument {

	final PDDocument document;
	final PDFRenderer renderer;

	PdfDocument(PDDocument document) {
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	public PdfPage getPage(int pageIndex) {
		return new PdfPage(this, pageIndex);
	}

	/** closes the file; the document and its pages are not used after this */
	public void recycle() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
