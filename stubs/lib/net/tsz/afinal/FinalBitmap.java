/*
 * Stand-in (replacement) for the afinal library's image loader. The app only makes one (create);
 * it never loads an image through it.
 */
package net.tsz.afinal;

import android.content.Context;

public final class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
