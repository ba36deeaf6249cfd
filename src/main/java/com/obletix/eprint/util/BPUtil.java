/*
 * Makes picture captchas of four random digits drawn on a 140x50 white bitmap with colored,
 * slightly jittered digits and four random lines. createBitmap makes a new code and replaces the
 * stored one. getCode returns the code from the last createBitmap, or null before the first call.
 */
package com.obletix.eprint.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：createBitmap 生成新的随机码并画出来，getCode 返回最后画出的码。
 */
public class BPUtil {

	private static final char[] CHARS = "0123456789".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 140;
	private static final int HEIGHT = 50;
	private static final int FONT_SIZE = 36;

	/**
	 * Created on first getInstance and then shared, so getCode returns the code of whichever
	 * caller drew last.
	 */
	private static BPUtil bpUtil;

	private final Random random = new Random();
	private String code;

	public static BPUtil getInstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	public Bitmap createBitmap() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = buffer.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// x is 10 + i*32 plus 0..5, so the fourth digit starts at 106..111 inside the 140 px
			// width; the baseline y is 38..43.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 32 + random.nextInt(6),
					HEIGHT - 12 + random.nextInt(6), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel is 0..159, so no digit or line comes near the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
