/*
 * Lazily creates one shared instance that hands out two xUtils BitmapUtils loaders. Both cache to
 * the same external-storage directory, with a 1024*1024-byte memory cache and a 5*1024*1024-byte
 * disk cache. The loaders are static and built on first request, so the Context passed on that
 * call is the one they keep, and later contexts are ignored.
 */
package com.obletix.eprint.sprint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.obletix.eprint.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class ImageLoaderUtil {
    public static final String IMAGECACHE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "VAS App" + File.separator + "image";
    private static final int memoryCacheSize = 1024 * 1024;
    private static final int diskCacheSize = 1024 * 1024 * 5;
    private static ImageLoaderUtil uniqueInstance;
    private static BitmapUtils laberBitmapUtil;
    private static BitmapUtils bookListBitmapUtil;
    private Context context;

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        if (uniqueInstance == null) {
            // The second null check stops two threads that both passed the first check from each
            // creating an instance.
            synchronized (ImageLoaderUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ImageLoaderUtil();
                }
            }
        }
        return uniqueInstance;
    }

    public BitmapUtils getLaberBitmapUtil(Context context) {
        if (laberBitmapUtil == null) {
            laberBitmapUtil = new BitmapUtils(context, IMAGECACHE, memoryCacheSize, diskCacheSize)
                    .configDiskCacheEnabled(true)
                    .configThreadPoolSize(3)
                    .configDefaultBitmapConfig(Bitmap.Config.RGB_565)
                    .configDefaultBitmapMaxSize(510, 176);
        }
        return laberBitmapUtil;
    }


    //book
    public BitmapUtils getBookBitmapUtil(Context context) {
        if (bookListBitmapUtil == null) {
            bookListBitmapUtil = new BitmapUtils(context, IMAGECACHE, memoryCacheSize, diskCacheSize)
                    .configDiskCacheEnabled(true)
                    .configThreadPoolSize(3)
                    .configDefaultBitmapConfig(Bitmap.Config.RGB_565)
                    .configDefaultBitmapMaxSize(640, 320)
                    .configDefaultLoadingImage(R.drawable.image_default);
        }
        return bookListBitmapUtil;
    }
}
