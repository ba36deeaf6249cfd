/*
 * Caches bitmaps by file path through soft references, so the garbage collector may reclaim them
 * under memory pressure; getInstance() lazily creates one shared map, though the public
 * constructor can still make separate ones.
 */
package com.obletix.eprint.sprint.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

// サムネイル対応

public class ThumbnailImageMap {

	public static ThumbnailImageMap instance = null;

	private HashMap<String, SoftReference<Bitmap>> cache = null;

	//コンストラクタ
	public ThumbnailImageMap() {
		initialize();
	}

	public static ThumbnailImageMap getInstance() {
		if (instance == null) {
			instance = new ThumbnailImageMap();
		}
		return (instance);
	}

	//初期化
	private void initialize() {
		cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	//取得
	public Bitmap getImage(String filePath) {
		if (cache.containsKey(filePath)) {
			SoftReference<Bitmap> sr = cache.get(filePath);
			if (sr != null) {
				// A cleared reference gives null, just as an unknown path does, so callers must be
				// ready to decode the image again.
				return sr.get();
			}
		}
		return null;
	}

	//登録
	public void setImage(String filePath, Bitmap bmp) {
		if (cache.containsKey(filePath)) {
			cache.remove(filePath);
		}
		cache.put(filePath, new SoftReference<Bitmap>(bmp));
	}

	//HashMapを空にする
	public void clear() {
		cache.clear();
	}
}
