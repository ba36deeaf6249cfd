/*
 * Draws and reshapes Android bitmaps: corner overlays, rounded corners, scale-and-rotate,
 * half-image cuts and joins, and a full page of an overlay image and text sliced into JPEG strips.
 * buildHongBaoBitmaps alone has side effects: it sets page dimensions on two print command
 * classes, rewrites ten page strips on every call and writes ten background strips only when
 * missing, returning two base names.
 */
package com.obletix.eprint.service.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obletix.eprint.R;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * 加水印 也可以加文字
	 */
	public static Bitmap createBitmap(Bitmap bitmap, Bitmap ogrBitmap) {
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int ww = ogrBitmap.getWidth();
		int wh = ogrBitmap.getHeight();
		
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
		// The overlay's corner lands 5 px past the canvas edge: with w=1000 and ww=100 it spans x
		// 905 to 1004, so its last five columns and rows are clipped.
		cv.drawBitmap(ogrBitmap, w - ww+5, h - wh+5, null);// 在src的右下角画入水印
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储

		return newb;
	}

	/**
	 * Paints an opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside
	 * it survive; the 12 px corners end up transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * The result takes the transformed bounds: 300 by 300 at a quarter turn, about 424 square at
	 * 45 degrees.
	 */
	public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int rotate) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		int newWidth = 300;
		int newheight = 300;
		float sw = ((float) newWidth / width);
		float sh = ((float) newheight / height);
		Matrix matrix = new Matrix();
		matrix.postScale(sw, sh);
		matrix.postRotate(rotate);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		return resizeBitmap;
	}

	/**
	 * Rotation follows scaling, so a quarter turn swaps the sides: 580 by 660 with rotate -90
	 * gives a bitmap 660 wide and 580 tall.
	 */
	public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int newWidth,
			int newHeight, int rotate) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		float sw = ((float) newWidth / width);
		float sh = ((float) newHeight / height);
		Matrix matrix = new Matrix();
		matrix.postScale(sw, sh);
		matrix.postRotate(rotate);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		return resizeBitmap;
	}

	public static Bitmap fileToHalfBitMap(String fileName,boolean logic) {// 取图片的上半部分或下半部分
		Bitmap src = BitmapFactory.decodeFile(fileName);
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap( w,  h/2, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawColor(Color.WHITE);// 背景设置成白色
		
		
		if(logic){
			cv.drawBitmap(src, 0, 0, null);// 画入上半部分
		}else{
			// Shifting up by h/2 leaves only the lower half on the h/2-tall canvas: for h=1000,
			// source rows 500 to 999 land on rows 0 to 499.
			cv.drawBitmap(src, 0, -h/2, null);// 画入下半部分
		}
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		return newb;
	}
	
	/**
	 * Canvas size comes from the first file alone, and both files contribute their top halves;
	 * with h=1000 the second fills rows 500 to 999.
	 */
	public static Bitmap fullCard(String fileName1,String fileName2) {// 将两张图片的上半部分拼成一张
		Bitmap src = BitmapFactory.decodeFile(fileName1);
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap( w,  h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawColor(Color.WHITE);// 背景设置成白色
		
		Bitmap hbmap1 = fileToHalfBitMap(fileName1,true);
		Bitmap hbmap2 = fileToHalfBitMap(fileName2,true);
		cv.drawBitmap(hbmap1, 0, 0, null);// 在 0，0坐标开始画入
		cv.drawBitmap(hbmap2, 0,  h/2, null);// 在 0，h/2坐标开始画入
		
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		return newb;
	}
	
	public static String[] buildHongBaoBitmaps(Context context, String fromName, String pathPrex,Bitmap newFuBmap,String type) throws Exception {
		
		String[] savePaths = new String[20];
		// pdf宽度
		PdfPrintCommand_New.mPdfFileWidth = 2455;
		// pdf高度
		PdfPrintCommand_New.mPdfFileHeight = 3507;
		
		// 每一页的高度
		PdfPrintCommand_New.mPdfBaseHeight = 350;
		
		// pdf宽度
		PdfPrintCommand_Service.mPdfFileWidth = 2455;
		// pdf高度
		PdfPrintCommand_Service.mPdfFileHeight = 3507;
		
		// 每一页的高度
		PdfPrintCommand_Service.mPdfBaseHeight = 350;
		
		
		// 红包尺寸
		int w = 2455;
		// Ten strips of 350 px, the base height set above, make up these 3500 rows.
		int h = 3500;
		int fw = 580;
		int fh= 660;
		int fresId = R.drawable.hongbao_007;
		int rotate = -90;
		
		int textBeginx=1479;
		int textBeginy=2130;
		int fuBeginx=984;
		int fuBeginy=1072;
		
		String sourceFile = "hong_bao_back_";
		int backId[] = new int[]{
				R.drawable.hong_bao_back_10_,R.drawable.hong_bao_back_11_,R.drawable.hong_bao_back_12_,R.drawable.hong_bao_back_13_,R.drawable.hong_bao_back_14_,R.drawable.hong_bao_back_15_,R.drawable.hong_bao_back_16_,R.drawable.hong_bao_back_17_,R.drawable.hong_bao_back_18_,R.drawable.hong_bao_back_19_
		};
		
		// Type "2" swaps in another overlay drawable, size, rotation, text and overlay positions,
		// file prefix and background drawables.
		if("2".endsWith(type)){
			fw = 786;
			fh= 1541;
			fresId=R.drawable.hong_bao_remark_ghxx;
			rotate = 180;
			
			textBeginx=401;
			textBeginy=1424;
			fuBeginx=1256;
			fuBeginy=984;
			sourceFile = "hong_bao_back_2_";
			backId = new int[]{
					R.drawable.hong_bao_back_2_10_,R.drawable.hong_bao_back_2_11_,R.drawable.hong_bao_back_2_12_,R.drawable.hong_bao_back_2_13_,R.drawable.hong_bao_back_2_14_,R.drawable.hong_bao_back_2_15_,R.drawable.hong_bao_back_2_16_,R.drawable.hong_bao_back_2_17_,R.drawable.hong_bao_back_2_18_,R.drawable.hong_bao_back_2_19_
			};
		}
		
		//福字图片
		Bitmap bitmap = null;
		if(newFuBmap==null){//使用默认福字
			bitmap = BitmapFactory.decodeResource(context.getResources(), fresId);
			bitmap = gerZoomRotateBitmap(bitmap, fw,fh, rotate);
		}else{//使用客户自定义福字
			bitmap = gerZoomRotateBitmap(newFuBmap, fw,fh, rotate);
		}
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);//去除边缘锯齿
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1f);
		
		// Spacing by name length: 200 px under three characters, 150 at exactly three, 100 above.
		int sp = 150;
		if(fromName.length()<3){
			sp=200;
		}else if(fromName.length()>3){
			sp=100;
		}
		Path[] paths = new Path[fromName.length()];
		// Each character gets a 100 px path, and drawTextOnPath turns the glyph to the path's
		// direction, matching the overlay rotation: default paths run upward and step right by sp
		// (i=2 at 150 starts at x 1779), type 2 paths run leftward and step up.
		for(int i=0;i<fromName.length();i++){
			paths[i] = new Path();
			if("2".endsWith(type)){
				paths[i].moveTo(textBeginx,textBeginy-  sp*i);
				paths[i].lineTo(textBeginx-100, textBeginy-  sp*i);
			}else{
				paths[i].moveTo(textBeginx+sp*i,textBeginy);
				paths[i].lineTo(textBeginx+sp*i, textBeginy-100);
			}
		}
		
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setTypeface(Typeface.SANS_SERIF); 
		mPaint.setStrokeWidth(10);
		mPaint.setTextSize(80);
		
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		
		cv.drawColor(Color.WHITE);
		
		cv.drawBitmap(bitmap, fuBeginx, fuBeginy, null);
		for(int i=0;i<fromName.length();i++){
			Path path = paths[i];
			mPaint.setStyle(Paint.Style.FILL);  
			cv.drawTextOnPath(fromName.substring(i, i+1), path, 0, 0, mPaint);
		}
		
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		
		// Strip i copies page rows 350*i to 350*i+349, e.g. i=3 covers 1050 to 1399, and is saved
		// at JPEG quality 100 under sourceFile plus 0 and i, like hong_bao_back_03_.jpeg.
		for(int i=0;i<10;i++){
			Bitmap jpegBmap = Bitmap.createBitmap(w, 350, Bitmap.Config.ARGB_8888);
			Canvas dcv = new Canvas(jpegBmap);
			dcv.drawBitmap(newb, 0, -350*i, null);
			dcv.save(Canvas.ALL_SAVE_FLAG);// 保存
			dcv.restore();// 存储
			savePaths[i] =pathPrex+sourceFile+"0"+i+"_.jpeg";
			FileOutputStream jpegOut = new FileOutputStream(new File(savePaths[i]));
			try {
				jpegBmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegOut);
			} finally {
				jpegOut.close();
			}
		}
		
		// Background strips use 1 and the index; a strip is decoded from backId and written only
		// when its file is absent, so existing files are reused across calls.
		for(int i=10;i<20;i++){
			savePaths[i] =pathPrex+sourceFile+"1"+(i-10)+"_.jpeg";
			File file = new File(savePaths[i]);
			if(file==null||!file.exists()){
				Bitmap newBmap = BitmapFactory.decodeResource(context.getResources(), backId[i-10]);
				FileOutputStream backOut = new FileOutputStream(file);
				try {
					newBmap.compress(Bitmap.CompressFormat.JPEG, 100, backOut);
				} finally {
					backOut.close();
				}
			}
		}
		// The two returned names omit the strip digit and trailing underscore, e.g.
		// hong_bao_back_0.jpeg, rather than listing the twenty files written.
		String returns[] = new String[2];
		returns[0] = pathPrex+sourceFile+"0"+".jpeg";
		returns[1] = pathPrex+sourceFile+"1"+".jpeg";
		return returns;
	}
}
