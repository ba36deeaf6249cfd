/*
 * Custom view that composes a fixed 2455x3500 picture and scales it to the canvas. The constructor
 * builds one short vertical path for each character of DRAW_STR, spaced by a gap chosen from the
 * string's length. onDraw draws a resized, rotated drawable and then each character along its path
 * onto an offscreen bitmap, scales that bitmap to the canvas size and draws it at the origin. Path
 * and image coordinates are pixels of the offscreen bitmap, not of the view.
 */
package com.obletix.eprint.sprint.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import com.obletix.eprint.R;
import com.obletix.eprint.service.util.BitmapUtil;

public class HongBaoView extends View{
	private String DRAW_STR="示例文字";
	private Path[] paths;
	private Paint paint;
	private Context context;
	public HongBaoView(Context context) {
		super(context);
		this.context=context;
		this.paint=new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.paint.setStrokeWidth(1);
		// The gap in pixels is 250 for fewer than three characters, 200 for exactly three and 150
		// for more; the four-character default puts the paths at x 1479, 1629, 1779 and 1929.
		int sp=200;
		if(DRAW_STR.length()<3){
			sp=250;
		}else{
			if(DRAW_STR.length()>3){
				sp=150;
			}
		}
		paths=new Path[DRAW_STR.length()];
		for (int i = 0; i < DRAW_STR.length(); i++) {
			paths[i] = new Path();
			// Each path runs upward from y 1950 to 1870, so its character is drawn turned to
			// follow that vertical line.
			paths[i].moveTo(1575-96+i*sp, 1950);
			paths[i].lineTo(1575-96+i*sp, 1870);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStrokeWidth(10);
		paint.setTextSize(80);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int mw=canvas.getWidth();
		final int mh=canvas.getHeight();
		canvas.drawColor(Color.WHITE);
		final int w=2455;
		final int h=3500;
		final int fw=580;
		final int fh=660;
		// The drawable is passed to BitmapUtil.gerZoomRotateBitmap with 580, 660 and -90, and the
		// result is placed at (984, 1072) on the offscreen bitmap.
		Bitmap newFuBmap=BitmapUtil.gerZoomRotateBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hong_bao_test_taojun),fw,fh,-90);
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(newFuBmap, 984, 1072, null);
		for (int i = 0; i < DRAW_STR.length(); i++) {
			Path path=paths[i];
			paint.setStyle(Paint.Style.FILL);
			cv.drawTextOnPath(String.valueOf(DRAW_STR.charAt(i)), path, 0, 0, paint);
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		Bitmap pb=BitmapUtil.gerZoomRotateBitmap(newb,mw,mh,0);
		canvas.drawBitmap(pb, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	}
}
