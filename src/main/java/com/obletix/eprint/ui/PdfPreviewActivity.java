/*
 * Previews the PDF at Other.printPDF's URL one page at a time in an ImageView, scaled to the
 * screen width. onCreate opens the document and renders page 0, and the next and previous buttons
 * re-render a neighbouring page. Touch events drag or pinch-zoom the image through its matrix, and
 * keepInSight clamps the matrix to the rendered page. WIDTH and HEIGHT are shared between
 * rendering and clamping, and the document is recycled in onDestroy.
 */
package com.obletix.eprint.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obletix.eprint.R;
import com.obletix.eprint.other.Other;

import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;
import org.lanreren.pdfdroid.codec.PdfPage;

public class PdfPreviewActivity extends Activity {

	private PdfContext pdf_conext;
	private ImageView view;     //PDF内容区域
	private Button nextButton;  //下一页按钮
	private Button previousButton; //上一页按钮
	private PdfDocument d;    
	private int currentPage = 0;
	/**
	 * WIDTH is the display width in pixels; HEIGHT is the rendered height of the current page,
	 * updated on every render and used by keepInSight.
	 */
	private float WIDTH;  
	private float HEIGHT;
	/**
	 * Each move rebuilds matrix from savedMatrix, the snapshot taken at gesture start, so offsets
	 * and scales do not compound between events.
	 */
	Matrix matrix = new Matrix(); //图片手势动画矩阵
	Matrix savedMatrix = new Matrix();

	// 操作模式定义
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// 坐标定义
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger lands; the zoom factor is the current spacing divided
	 * by it.
	 */
	float oldDist = 1f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_preview);

		view = (ImageView) findViewById(R.id.imageView1);
		nextButton = (Button) findViewById(R.id.next);
		previousButton = (Button) findViewById(R.id.previous);
		WindowManager wm = this.getWindowManager();  
		WIDTH=wm.getDefaultDisplay().getWidth();
		pdf_conext = new PdfContext();
		d = pdf_conext.openDocument(Other.printPDF.getUrl());
		PdfPage vuPage = d.getPage(currentPage);
		// Example: WIDTH 1080 and a page 540 wide and 760 tall give rate 2 and HEIGHT 1520,
		// keeping the page's aspect ratio.
		float rate = WIDTH / vuPage.getWidth();
		HEIGHT= vuPage.getHeight()* rate;
		RectF rf = new RectF(); 
		rf.right = 1; 
		rf.bottom = 1;
		Bitmap bitmap = vuPage.renderBitmap((int) (WIDTH), (int) (HEIGHT), rf);
		view.setImageBitmap(bitmap);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Page indices run from 0 to getPageCount() - 1, so on the last page the button
				// does nothing.
				if (currentPage < d.getPageCount() - 1) {
					currentPage ++;
					PdfPage vuPage = d.getPage(currentPage);
					float rate = WIDTH / vuPage.getWidth();
					HEIGHT= vuPage.getHeight()* rate;
					RectF rf = new RectF(); 
					rf.right = 1; 
					rf.bottom = 1;
					Bitmap bitmap = vuPage.renderBitmap((int) (WIDTH), (int) (HEIGHT), rf);
					view.setImageBitmap(bitmap);  
				}
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On page 0 the previous button does nothing.
				if (currentPage > 0) {
					currentPage --;
					PdfPage vuPage = d.getPage(currentPage);
					float rate = WIDTH / vuPage.getWidth();
					HEIGHT= vuPage.getHeight()* rate;
					RectF rf = new RectF(); 
					rf.right = 1; 
					rf.bottom = 1;
					Bitmap bitmap = vuPage.renderBitmap((int) (WIDTH), (int) (HEIGHT), rf);
					view.setImageBitmap(bitmap);  
				}
			}
		});

	}


	@Override
	protected void onDestroy() {
		// The document is released and the field cleared before the activity goes away.
		if (d != null) {
			d.recycle();
			d = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 根据手势更新图片矩阵
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			// A gesture starts from the view's current image matrix, so earlier pans and zooms
			// carry over.
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
			// 手指在屏幕上移动，改变位置
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The translation is the total distance from the touch-down point, applied to the
				// saved matrix.
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
				keepInSight(matrix);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Spacings of 10 px or less are ignored, because dividing by a tiny spacing would
				// give extreme scales.
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					// Example: oldDist 100 and newDist 150 scale by 1.5 about the midpoint of the
					// two fingers.
					matrix.postScale(scale, scale, mid.x, mid.y); // 縮放
					keepInSight(matrix);
				}
			}
			break;
			// 手指离开屏幕
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; a remaining finger does not pan until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
			// 当屏幕上已经有触点(手指)，再有一个手指压下屏幕
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}
		// The matrix is applied on every event, and returning true consumes the whole gesture.
		view.setImageMatrix(matrix);
		return true;
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1; it is called only after a second finger is down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 限制缩放不小于原始大小，平移不超出图片边界
	private void keepInSight(Matrix m) {
		// Matrix.getValues fills f with scale x at 0, translate x at 2, scale y at 4 and translate
		// y at 5.
		float f[] = new float[9];
		m.getValues(f);
		float scalex = f[0];
		float scaley = f[4];
		// Scale is clamped to at least 1, so the page cannot shrink below its rendered size.
		if (scalex < 1) {
			f[0] = 1;
		}
		if (scaley < 1) {
			f[4] = 1;
		}
		// A positive translation would leave a gap at the left or top edge, so it is capped at 0.
		if (f[2] > 0) {
			f[2] = 0;
		}
		if (f[5] > 0) {
			f[5] = 0;
		}
		// Example: WIDTH 1080 at scale 2 gives l = -1080, keeping translate x between -1080 and 0
		// so the right edge never moves inside the screen; the vertical limit also uses f[0],
		// which equals f[4] because pinches scale both axes alike.
		float l = WIDTH - WIDTH * f[0];
		if (f[2] < l) {
			f[2] = l;
		}
		float t = HEIGHT - HEIGHT * f[0];
		if (f[5] < t) {
			f[5] = t;
		}
		m.setValues(f);
	}

}
