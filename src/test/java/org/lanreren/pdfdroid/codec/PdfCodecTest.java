package org.lanreren.pdfdroid.codec;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfCodecTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Page 0: portrait 612x792, its top left quarter black; page 1: landscape 792x612, blank. */
	public static File twoPagePdf(File file) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			PDPage first = new PDPage(PDRectangle.LETTER);
			doc.addPage(first);
			try (PDPageContentStream cs = new PDPageContentStream(doc, first)) {
				cs.addRect(0, 396, 306, 396);
				cs.fill();
			}
			doc.addPage(new PDPage(new PDRectangle(792, 612)));
			doc.save(file);
		}
		return file;
	}

	@Test
	public void rendersEachPageAtItsSize() throws Exception {
		PdfDocument doc = new PdfContext().openDocument(twoPagePdf(tmp.newFile("two.pdf")).getPath());
		assertEquals(2, doc.getPageCount());
		RectF all = new RectF(0, 0, 1, 1);

		PdfPage first = doc.getPage(0);
		Bitmap page = first.renderBitmap(first.getWidth(), first.getHeight(), all);
		assertEquals(612, page.getWidth());
		assertEquals(792, page.getHeight());
		assertEquals(Color.BLACK, page.getPixel(100, 100));
		assertEquals(Color.WHITE, page.getPixel(500, 700));

		PdfPage second = doc.getPage(1);
		page = second.renderBitmap(second.getWidth(), second.getHeight(), all);
		assertEquals(792, page.getWidth());
		assertEquals(612, page.getHeight());
		assertEquals(Color.WHITE, page.getPixel(100, 100));

		// the second strip of two, at half size: the lower half of the page, all white
		Bitmap strip = first.renderBitmap(0, 198, 306, 396, 396, 0.5f, 0, 0);
		assertEquals(306, strip.getWidth());
		assertEquals(198, strip.getHeight());
		assertEquals(Color.WHITE, strip.getPixel(50, 50));
		// page 0 turned a quarter clockwise: its black top left quarter lands top right
		Bitmap turned = doc.getPage(0).renderBitmapRotate(90, 612, 792, 0, 0, 792, 612, 612, 1f, 0, 0);
		assertEquals(Color.BLACK, turned.getPixel(700, 100));
		assertEquals(Color.WHITE, turned.getPixel(100, 100));
	}
}
