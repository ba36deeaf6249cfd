package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * One page of a PdfDocument. Sizes are in PDF points as the page is shown (its own rotation
 * applied); rendered pages are white-backed ARGB_8888 bitmaps.
 */
public class PdfPage {

	private final PdfDocument doc;
	private final int pageIndex;
	private final int width;
	private final int height;

	PdfPage(PdfDocument doc, int pageIndex) {
		this.doc = doc;
		this.pageIndex = pageIndex;
		PDPage page = doc.document.getPage(pageIndex);
		PDRectangle box = page.getCropBox();
		boolean turned = page.getRotation() % 180 != 0;
		width = (int) (turned ? box.getHeight() : box.getWidth());
		height = (int) (turned ? box.getWidth() : box.getHeight());
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Renders the part pageSliceBounds of the page (given as fractions 0..1 of its width and
	 * height) into a bitmap of width x height.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		float sx = width / (pageSliceBounds.width() * this.width);
		float sy = height / (pageSliceBounds.height() * this.height);
		return render(width, height, -pageSliceBounds.left * this.width * sx,
				-pageSliceBounds.top * this.height * sy, sx, sy, 0, 0, 0);
	}

	/**
	 * Renders the strip left..right, top..bottom of an area fullHeight high, in which the page is
	 * drawn at scale with its top left corner at (mleft, mtop).
	 */
	public Bitmap renderBitmap(int left, int top, int right, int bottom, int fullHeight, float scale,
			float mleft, float mtop) {
		return render(right - left, bottom - top, mleft - left, mtop - top, scale, scale, 0, 0, 0);
	}

	/**
	 * Like renderBitmap, with the page (pageWidth x pageHeight) turned clockwise by rotation
	 * degrees (a multiple of 90) before it is scaled and placed.
	 */
	public Bitmap renderBitmapRotate(int rotation, int pageWidth, int pageHeight, int left, int top,
			int right, int bottom, int fullHeight, float scale, float mleft, float mtop) {
		return render(right - left, bottom - top, mleft - left, mtop - top, scale, scale,
				rotation, pageWidth, pageHeight);
	}

	private Bitmap render(int w, int h, float dx, float dy, float sx, float sy, int rotation,
			int pageWidth, int pageHeight) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			// PDFRenderer clears the page to the background colour before drawing it
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, w, h);
			g.translate(dx, dy);
			g.scale(sx, sy);
			int quarter = ((rotation / 90) % 4 + 4) % 4;
			// after the turn the page's top left corner lies at the origin again
			if (quarter == 1) {
				g.translate(pageHeight, 0);
			} else if (quarter == 2) {
				g.translate(pageWidth, pageHeight);
			} else if (quarter == 3) {
				g.translate(0, pageWidth);
			}
			g.rotate(quarter * Math.PI / 2);
			synchronized (doc) {
				doc.renderer.renderPageToGraphics(pageIndex, g);
			}
		} catch (IOException e) {
			throw new RuntimeException("PDF页面渲染失败: " + pageIndex, e);
		} finally {
			g.dispose();
		}
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}
}
