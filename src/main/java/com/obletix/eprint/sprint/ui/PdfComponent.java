/*
 * Static wrappers forward file paths to native PDF-creation methods and return their int result
 * unchanged.
 */
package com.obletix.eprint.sprint.ui;

public class PdfComponent {
	
	static {
		// Runs once when the class loads, before any native method can be called.
		System.loadLibrary("CreatePDF");
	}
	
	PdfComponent() {
		
	}
	
	public static int PDF_test(String fpath) {
		return createPDF(fpath);
	}
	
	public static int ImagetoPDF(String fpath, String image_path) {
		return createImagetoPDF(fpath, image_path);
	}
	
	public static native int createPDF(String fpath);
	public static native int createImagetoPDF(String fpath, String image_path);
	
}
