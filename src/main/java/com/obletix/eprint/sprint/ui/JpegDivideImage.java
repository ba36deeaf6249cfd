/*
 * Splits a chosen image into JPEG strips that each fit a byte budget, after fitting the image to
 * the selected paper. divideJpeg drives the work: scaleMode reads the paper size, margins and
 * print quality and sets the shared fields rotate, scale and baseImgTrim. getDivideNum turns the
 * scaled crop into a strip count, and then either loadBitmapTrim cuts each strip with a
 * BitmapRegionDecoder, or the whole crop is transformed and written once. Output paths and heights
 * go into divFileList and divideHeight, which getNum, getDivideFile, getFileSize and getFileHeight
 * read, so setLimitSize and paperSize must be set first.
 */
package com.obletix.eprint.sprint.ui;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.SettingData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JpegDivideImage {
    final String                TAG                         = "JpegDivide";
    /**
     * Index sentinel that the getters treat as list slot 0, which holds the source path after a
     * split and the only written file otherwise.
     */
    public static final int     BASEFILE        = -1;
    public callback         callbacks = null;
    final String            filename                    = "prtJpg";
    final String            appDir                      = "sPrint";
    Context     contxt;
    /**
     * Byte budget per strip; zero makes divideJpeg return 0 without writing anything.
     */
    long        fileLimit = 0;
    int         divideNum = 0;
    int         divideWidth = 0;
    /**
     * Pixel scale factor; scaleMode overwrites it on every divideJpeg run, so the 1.25 default
     * only holds before the first run.
     */
    float       scale = 1280/1024.0f;
    /**
     * left and top are crop offsets in source pixels, but right and bottom are read everywhere as
     * the crop width and height, not as edges.
     */
    Rect        baseImgTrim;
    /**
     * Static index into the PaperTable lists, so every instance shares the same paper choice.
     */
    public static  int paperSize;
    boolean rotate = false;
    Point imgBaseTrimSize = null;
    /**
     * Slot 0 is the source path (split) or the single written file; later slots are strip files in
     * output order.
     */
    ArrayList<String>   divFileList = null;
    /**
     * Slot 0 is the total height; later slots are per-strip heights, kept parallel to divFileList.
     */
    ArrayList<Integer> divideHeight = null;

    /**
     * Mode codes returned by scaleMode; the BL variants are chosen when the paper margin is zero.
     */
    private final int SCALEMODE_NORMAL_WIDTH            = 0;
    private final int SCALEMODE_NORMAL_HEIGHT           = 1;
    private final int SCALEMODE_ROTATE_WIDTH            = 2;
    private final int SCALEMODE_ROTATE_HEIGHT           = 3;
    private final int SCALEMODE_BL_NORMAL_WIDTH         = 4;
    private final int SCALEMODE_BL_NORMAL_HEIGHT        = 5;
    private final int SCALEMODE_BL_ROTATE_WIDTH         = 6;
    private final int SCALEMODE_BL_ROTATE_HEIGHT        = 7;

    public JpegDivideImage(Context contxt) {
        this.contxt = contxt;
    }

    public void setCallback(callback setCallback) {
        callbacks = setCallback;
    }

    public void setLimitSize(long size) {
        fileLimit = size;
    }

    /**
     * Counts strips by ignoring slot 0, and uses the shorter of the two lists. No run, a failed
     * run or a single output all report 1.
     */
    public int getNum() {
        if (divFileList == null) {
            return 1;
        }
        else {
            if (divFileList.size() == 1) {
                return 1;
            }
            else {
                if (divideHeight != null) {
                    if (divideHeight.size() < divFileList.size()) {
                        return divideHeight.size() -1;
                    }
                }
                return divFileList.size() -1;
            }
        }
    }

    /**
     * Estimates the uncompressed size at 3 bytes per pixel and returns floor(size / limit) + 1
     * when over budget. Example: a 1000x2000 crop at scale 1.0 is 6,000,000 bytes; with a
     * 2,500,000 limit that gives 2 + 1 = 3 strips.
     */
    private int getDivideNum(Uri data) {
        long divNum;
        long Size;
        // Reads baseImgTrim and scale, so scaleMode must run first.
        long width = (long)(baseImgTrim.right*scale);
        long height = (long)(baseImgTrim.bottom*scale);

        Size = (width * height * 3);
        divNum = 1;

        if (Size > fileLimit) {
            if (fileLimit != 0) {
                divNum = (Size / fileLimit) + 1;
            }
            else {
                divNum = 1;
            }
        }

        LogPrintF.d(TAG, "Size : "+Size);
        LogPrintF.d(TAG, "Limit : "+fileLimit);
        LogPrintF.d(TAG, "divideNum : "+divNum);
        return (int)divNum;
    }

    /**
     * Strip n maps to list slot n+1, and BASEFILE maps to slot 0. When only one output exists,
     * every request maps to slot 0.
     */
    public int getFileSize(int fileNo) {
        String filePath;
        FileInputStream file;
        File sendFile;
        int  fileSize;

        int posNo = fileNo+1;
        if (fileNo == BASEFILE)  posNo = 0;
        if (getNum() == 1)
            posNo = 0;

        try {
            // Any exception, including a missing list or an index past the list, is caught below
            // and reported as size 0.
            if (fileNo <= getNum()) {
                filePath = divFileList.get(posNo);
                sendFile = new File(filePath);

                file = new FileInputStream(sendFile);
                // available() on a freshly opened file stream is taken as the file length.
                fileSize = file.available();
                file.close();
            }
            else {
                fileSize = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileSize = 0;
        }catch (Exception e) {
            e.printStackTrace();
            fileSize = 0;

        }

        return fileSize;
    }

    /**
     * Returns the strip count, 1 when no split was needed, or 0 when there is no limit, no URI, or
     * the output could not be produced.
     * Results are read back through getNum, getDivideFile, getFileWidth and getFileHeight.
     */
    public int divideJpeg(Uri data) {
        int divNum = 0;
        String fileDir;
        String path;
        Bitmap tmpBitmap;
        FileOutputStream fos = null;
        InputStream in = null;
        InputStream in2 = null;


        // Without a budget no split can be computed, and 0 tells the caller nothing was produced.
        if (fileLimit == 0) {
            return 0;
        }

        if (data == null) return 0;

        // Both strip files and the single-image output are written to the app-specific external
        // "printJpg" directory.
        fileDir = contxt.getExternalFilesDir("printJpg").toString();

        LogPrintF.d("Canvas", "JPEG_QFACTOR : "+ 90);


        rotate = checkRotate(data);
        // scaleMode must run before getDivideNum because it sets the scale and baseImgTrim that
        // the count is based on.
        scaleMode(data);
        divNum = getDivideNum(data);

        // Kept as slot 0 of divFileList in the split case; it is the URI's path component, not
        // resolved through the content resolver.
        path = getPath(contxt, data);

        // file list array
        divFileList = new ArrayList<String>();
        divideHeight = new ArrayList<Integer>();
        BitmapFactory.Options opt = new BitmapFactory.Options();

        try {
            BitmapRegionDecoder bmpdec;
            ContentResolver cr = contxt.getContentResolver();
            in = cr.openInputStream(data);

            LogPrintF.d("Canvas", "Scale : "+scale);

            // If the stream cannot be opened, both lists stay empty and the computed count is
            // still returned.
            if (in != null) {
                if (divNum > 1) {
                    String filename = null;
                    int divideVHeight = 0;
                    int count = 0;

                    // Slot 0 reserves the source path so that strip n sits at slot n+1.
                    divFileList.add(path);
                    opt.inSampleSize = checkLoadSize(contxt, data);
                    opt.inJustDecodeBounds = true;

                    // A bounds-only decode fills opt.outWidth and opt.outHeight, which
                    // loadBitmapTrim checks every strip against. It consumes this stream, so the
                    // region decoder needs a second one.
                    BitmapFactory.decodeStream(in,null,opt);// init height, width
                    in2 = contxt.getContentResolver().openInputStream(data);
                    bmpdec = BitmapRegionDecoder.newInstance(in2, true);

                    int baseW;
                    int baseH;
                    // When rotating, the strips are cut across the source x axis, so the crop
                    // width becomes the length being divided.
                    if (rotate) {
                        baseW = baseImgTrim.bottom;
                        baseH = baseImgTrim.right;
                    }else {
                        baseW = baseImgTrim.right;
                        baseH = baseImgTrim.bottom;
                    }
                    // Nominal strip length in source pixels; the loop below lets the last strip
                    // absorb the remainder.
                    divideVHeight = baseH/divNum;
                    // Placeholder total height, replaced after the loop by the sum of the actual
                    // scaled strip heights.
                    divideHeight.add((int)(baseH*scale));      // height
                    divideWidth = (int)(baseW*scale) ;

                    // Recomputes the count from the integer strip length. Example: baseH 10 and 4
                    // strips gives a length of 2, so the count becomes 5.
                    divNum = baseH/divideVHeight;

                    //Loop
                    int recordHeight = 0;
                    int scaleHeight = 0;
                    int index = 0;
                    // Ends once the cut position reaches baseH. A strip that throws is logged in
                    // the catch and the loop moves on.
                    while (true) {
                        if (recordHeight >= baseH) {
                            // The sum of the real bitmap heights replaces the estimate, because
                            // each scaled strip height is rounded.
                            divideHeight.set(0,scaleHeight) ;
                            break;
                        }
                        fos = null;
                        try {
                            // create file name
                            filename = this.filename + index + ".jpg";
                            // If fewer than two nominal strips remain, this one takes everything
                            // left. Example: baseH 1000 with a length of 333 cuts 333, 333 and
                            // then 334.
                            if (divideVHeight*2+recordHeight > baseH) {
                                divideVHeight = baseH - recordHeight;
                            }
                            if (rotate) {
                                // Cuts a vertical band of source columns at offset recordHeight;
                                // loadBitmapTrim rotates it by -90 degrees and scales it.
                                tmpBitmap = loadBitmapTrim(data, opt, bmpdec, recordHeight + baseImgTrim.left, baseImgTrim.top, divideVHeight, baseImgTrim.bottom);
                                recordHeight += divideVHeight;
                                // Inserting at slot 1 each time stores strip heights in reverse
                                // cut order, matching the file list insertion below.
                                divideHeight.add(1, tmpBitmap.getHeight());
                                scaleHeight += tmpBitmap.getHeight();
                            } else {
                                // Cuts a horizontal band across the full crop width at offset
                                // recordHeight.
                                tmpBitmap = loadBitmapTrim(data, opt, bmpdec, baseImgTrim.left, recordHeight+baseImgTrim.top, baseImgTrim.right, divideVHeight);

                                recordHeight += divideVHeight;
                                divideHeight.add(tmpBitmap.getHeight());
                                scaleHeight += tmpBitmap.getHeight();
                            }

                            // Files are named prtJpg0.jpg, prtJpg1.jpg and so on inside fileDir,
                            // so each run overwrites the same names.
                            filename = fileDir+"/"+filename;
                            fos = new FileOutputStream(filename);
                            // 이미지 객체 압축
                            tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            // rotate 이미지용 첫번째 임시 삽입
                            if (rotate)
                                divFileList.add(1, filename);
                            else
                                divFileList.add(filename);

                            // Reports progress only after a strip is written: now is zero-based
                            // and max is the recomputed count.
                            if (callbacks != null) {
                                callbacks.onCallback(count, divNum);
                            }
                            count++;
                            index++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally{
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Releases the native decoder once all strips are cut; the streams are closed
                    // in the outer finally.
                    bmpdec.recycle();
                } else {
                    // Single Image Rotate
                    Bitmap bitmap;
                    Bitmap resized;
                    // The single output always uses this fixed name and replaces any earlier one.
                    String name = "rotate.jpg";
                    String filenmae2 ;
                    Matrix matrix = null;
                    try {
                        // A full decode of the still-unread first stream is safe here, since this
                        // branch skipped the bounds-only decode.
                        opt.inSampleSize = checkLoadSize(contxt, data);
                        opt.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeStream(in,null,opt);
                        matrix = new Matrix();
                        if (rotate)
                            matrix.postRotate(90);

                        // Unlike the strips, this path rotates by +90 degrees, and postScale is
                        // applied after the rotation.
                        matrix.postScale(scale, scale);

                        LogPrintF.d("Canvas", "Bitmap Size : "+bitmap.getWidth()+" , "+bitmap.getHeight());

                        filenmae2 = fileDir +"/"+ name;
                        // baseImgTrim right and bottom are passed as the crop width and height,
                        // and the matrix rotates and scales the crop in one step.
                        resized = Bitmap.createBitmap(bitmap, baseImgTrim.left, baseImgTrim.top, baseImgTrim.right, baseImgTrim.bottom, matrix, true);
                        fos = new FileOutputStream(filenmae2);
                        resized.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        // Only one entry is stored, so getNum returns 1 and every getter index
                        // resolves to slot 0.
                        divFileList.add(filenmae2);
                        divideWidth = resized.getWidth();
                        divideHeight.add(resized.getHeight());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Nulling both lists makes getFileWidth and getFileHeight return 0 and
                        // getDivideFile return null.
                        divNum = 0;
                        divFileList = null;
                        divideHeight = null;

                    }finally{
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure outside a single strip discards the whole result the same way and
            // returns 0.
            divNum = 0;
            divFileList = null;
            divideHeight = null;
        }finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in2 != null) {
                try {
                    in2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return divNum;
    }

    /**
     * Returns true when the image fills more of the paper after a quarter turn, taking the smaller
     * of the width and height ratios in each orientation. Example: 4000x3000 on 8x10 gives
     * min(500, 300) = 300 upright and min(375, 400) = 375 turned, so it rotates.
     */
    private boolean checkRotate(Uri data) {
        InputStream in = null;
        PaperTable paperT;
        BitmapFactory.Options opt;
        // Paper list for printer model 1, indexed by the static paperSize.
        int printerModel = 1;

        if (data == null) return false;

        opt = new BitmapFactory.Options();
        paperT = PaperTable.getInstance();
        ArrayList<PaperTable.SizeData> listCmd = paperT.getPaperSizeList(printerModel);

        try {
            in = contxt.getContentResolver().openInputStream(data);
            opt.inSampleSize = checkLoadSize(contxt, data);
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in,null,opt);

            int imgW = opt.outWidth;
            int imgH = opt.outHeight;
            float printW = listCmd.get(paperSize).width;
            float printH = listCmd.get(paperSize).height;


            float a = imgW/printW;         // aW
            float b = imgH/printH;         // aH
            float c = imgH/printW;         // bW
            float d = imgW/printH;         // bH
            float aC,bD;
            if (a < b) aC = a;
            else aC = b;

            if (c < d) bD = c;
            else bD = d;

            if (bD > aC) return true;
            else return false;

        } catch (FileNotFoundException e) {
            // Only a missing input is caught here and reported as no rotation.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Cuts one region of width x height at x, y in source pixels and returns it scaled, and
     * rotated -90 degrees when rotate is set, or null on any bad argument or failure. opt must
     * already hold the bounds from a bounds-only decode.
     */
    private Bitmap loadBitmapTrim(Uri data, BitmapFactory.Options opt, BitmapRegionDecoder bmpdec, int x, int y, int width, int height) {

        String ext;
        String path;
        Rect cutRect;
        Bitmap tmpBitmap;
        BitmapFactory.Options tmpOpt;
        InputStream in = null;
        Matrix matrix;

        if (data == null) return null;
        if (opt == null) return null;
        if (bmpdec == null) return null;

        try {
            in = contxt.getContentResolver().openInputStream(data);
            // -1 in any argument means: start at 0, or take the whole outWidth or outHeight.
            if (x == -1) x = 0;
            if (y == -1) y = 0;
            if (width == -1) width = opt.outWidth;
            if (height == -1) height = opt.outHeight;

            // Rejects regions that start or end outside the decoded bounds, logging the reason and
            // returning null.
            if (x >= opt.outWidth) {
                LogPrintF.d(TAG, "Load Bitmap Trim Error : Start X position Error (" + x + " > " + opt.outWidth + ")");
                return null;
            }
            if (y >= opt.outHeight) {
                LogPrintF.d(TAG, "Load Bitmap Trim Error : Start Y position Error (" + y + " > " + opt.outHeight + ")");
                return null;
            }

            if (x + width > opt.outWidth) {
                LogPrintF.d(TAG, "Load Bitmap Trim Error : Width Error (w:" + width + "+ x:" + x + " > " + opt.outWidth + ")");
                return null;
            }

            if (y + height > opt.outHeight) {
                LogPrintF.d(TAG, "Load Bitmap Trim Error : Height Error (h:" + height + "+ y:" + y + " > " + opt.outHeight + ")");
                return null;
            }

            // Rect takes edges, so the width and height are turned back into right and bottom
            // here.
            cutRect = new Rect(x, y, x + width, y + height);
            tmpOpt = new BitmapFactory.Options();
            tmpOpt.inSampleSize = checkLoadSize(contxt, data);
            tmpOpt.inJustDecodeBounds = false;

            path = getFileFullPath(contxt, data);
            // The extension is the text after the last dot of the URI path; with no dot the whole
            // path is compared and falls to the full-decode branch.
            ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase(); // 확장자만 가져온다. (소문자)

            if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png")) {
                // JPEG and PNG go through the region decoder, so only the requested band is
                // decoded.
                tmpBitmap = bmpdec.decodeRegion(cutRect, tmpOpt);
                if (rotate) {
                    matrix = new Matrix();
                    matrix.postRotate(-90);
                    matrix.postScale(scale, scale);
                    // The region bitmap is the full width x height, so its whole area is
                    // transformed.
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0,0, width, height, matrix, true);
                    LogPrintF.d(TAG, "loadbitmaptrim");
                }
                else {
                    matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);
                    LogPrintF.d(TAG, "loadbitmaptrim");
                }
            } else { // type - bmp, gif
                // Other formats are decoded in full from a fresh stream and then cropped to the
                // region before the transform.
                tmpBitmap = BitmapFactory.decodeStream(in, null, tmpOpt);
                tmpBitmap = Bitmap.createBitmap(tmpBitmap, x, y, width, height);
                if (rotate) {
                    matrix = new Matrix();
                    matrix.postRotate(-90);
                    matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0,0, width, height, matrix, true);
                    LogPrintF.d(TAG, "loadbitmaptrim");
                }
                else {
                    matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);
                    LogPrintF.d(TAG, "loadbitmaptrim");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Callers receive null and fail when they read its height.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tmpBitmap;
    }

    /**
     * BASEFILE gives index 0 and strip n gives index n+1. getNum or a larger number gives null.
     */
    public String getDivideFile(int no) {
        String filePath ;

        // No run yet, or a failed run, yields null for every index.
        if (divFileList == null) return null;
        else {
            if (no == BASEFILE) {
                filePath = divFileList.get(0);
            }
            else {
                // With a single output, every index returns slot 0, which in the single-image case
                // is the written file rather than the source.
                if (getNum() == 1)
                    filePath = divFileList.get(0);
                else if (getNum() > no)
                    filePath = divFileList.get(no+1);
                else
                    filePath = null;
            }
        }
        return filePath;
    }

    /**
     * Returns the URI's path component unchanged; the context is not used.
     */
    private String getPath(Context context, Uri imgUri) {

        return imgUri.getPath();
    }

    /**
     * All strips share one width, set from the scaled crop width or the single output's width.
     */
    public int getFileWidth() {
        if (divFileList == null) return 0;
        return divideWidth;
    }

    public int getFileHeight(int no) {
        int divHeight ;

        if (divFileList == null) return 0;
        else {
            // Slot 0 holds the sum of the strip heights after a split, or the single image's
            // height.
            if (no == BASEFILE && divideHeight.size() > 0) {
                divHeight = divideHeight.get(0);
            }
            else {
                // The size checks keep each lookup inside divideHeight, so any out-of-range index
                // gives 0.
                if (getNum() == 1 && divideHeight.size() > 0)
                    divHeight = divideHeight.get(0);
                else if (getNum() >= no && divideHeight.size() > no+1)
                    divHeight = divideHeight.get(no+1);
                else
                    divHeight = 0;
            }
        }
        return divHeight;
    }

    /**
     * Chooses rotation, scale and crop so that the image fits inside the printable area (with
     * margins) or fills the whole page (borderless), where a centered crop removes the overflow.
     * Sets rotate, scale and baseImgTrim and returns a SCALEMODE code.
     */
    private int scaleMode(Uri data) {
        int mode = -1 ;
        InputStream in = null;
        int imgSizeWidth;
        int imgSizeHeight;
        float printWidth;
        float printHeight;

        int qualityData ;


        BitmapFactory.Options opt = new BitmapFactory.Options();
        ContentResolver cr = contxt.getContentResolver();

        SettingData.getInstance();
        int printerModel = 1;
        PaperTable paperT = PaperTable.getInstance();
        ArrayList<PaperTable.SizeData> listSize = paperT.getPaperSizeList(printerModel);
        ArrayList<PaperTable.SizeData> listMargin = paperT.getPaperOffsetList(printerModel);
        ArrayList<String> listCmd =  paperT.getQualityCommandList(printerModel);

        String qualityCmd;
        float qualityDpi;
        PaperTable.SizeData sData;
        PaperTable.SizeData mData;
        float printImageW;
        float printImageH;

        // Always takes the first quality command, so the DPI below depends on that entry.
        qualityData = 0;

        qualityCmd = listCmd.get(qualityData);
        sData = listSize.get(paperSize);
        mData = listMargin.get(paperSize);

        try {
            LogPrintF.d("Canvas", "loadPath : "+data);
            in = cr.openInputStream(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The bounds-only decode below fills opt.outWidth and opt.outHeight, which every ratio and
        // crop in this method uses.
        opt.inSampleSize = checkLoadSize(contxt, data);
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in,null,opt);// init height, width
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Target resolution: 300 dots per paper unit for a DRAFT command, 600 otherwise.
        if(qualityCmd.equals("DRAFT"))
            qualityDpi = 300;
        else
            qualityDpi = 600;

        float a,b,c,d;
        // Printable area is the paper size minus the margin on both sides.
        printWidth = sData.width - (mData.width * 2);
        printHeight = sData.height - (mData.height * 2);
        // a and b are the upright width and height ratios of image to area; c and d are the same
        // ratios with the image turned a quarter turn.
        a = opt.outWidth/printWidth;
        b = opt.outHeight/printHeight;
        c = opt.outHeight/printWidth;
        d = opt.outWidth/printHeight;
        float aC;
        float bD;

        // Target output size in pixels for the printable area.
        printImageW = (sData.width - (mData.width * 2))  * qualityDpi;
        printImageH = (sData.height - (mData.height * 2))  * qualityDpi;

        float imgWidth =  printImageW;
        float imgHeight =  printImageH;
        imgSizeWidth = opt.outWidth;
        imgSizeHeight = opt.outHeight;

        if (a < b) aC = a;
        else aC = b;

        if (c < d) bD = c;
        else bD = d;

        // Same orientation test as checkRotate, but using the printable area instead of the full
        // paper.
        if (bD > aC) {
            rotate = true;

            // The comparison picks which source dimension limits the rotated fit.
            if (c > d) {
                if (mData.width == 0) { // 여백 없는 프린터
                    mode = SCALEMODE_BL_ROTATE_HEIGHT;
                    // Borderless: scales the source width to the target height (the larger factor,
                    // so the page is covered).
                    scale = imgHeight/(float)imgSizeWidth;

                    // Source height that matches the page aspect; the rest is cut evenly from top
                    // and bottom.
                    float newScaleV = (imgSizeWidth*imgWidth)/imgHeight;
                    float subHeight = imgSizeHeight - newScaleV;

                    baseImgTrim = new Rect(0, (int)(subHeight/2.0f), imgSizeWidth, (int)newScaleV);

                }
                else {
                    // With margins, the source height maps onto the target width, the smaller
                    // factor, so the whole image fits.
                    mode = SCALEMODE_ROTATE_WIDTH;
                    scale = imgWidth/(float)imgSizeHeight;

                    float subtractedWidth = imgSizeWidth - (imgSizeWidth / scale);
                    baseImgTrim = new Rect(0, 0, imgSizeWidth, imgSizeHeight);
                }
            }
            else {
                if (mData.width == 0) { // 여백 없는 프린터
                    mode = SCALEMODE_BL_ROTATE_WIDTH;
                    // Borderless: the source height fills the target width, and the excess source
                    // width is cropped from both sides.
                    scale = imgWidth/(float)imgSizeHeight;
                    float newScaleV = (imgSizeHeight*imgHeight)/imgWidth;
                    float subHeight = imgSizeWidth - newScaleV;

                    // The crop starts half the excess in and is newScaleV wide, stored as right by
                    // the width-as-right convention.
                    baseImgTrim = new Rect((int)subHeight/2, 0, (int)newScaleV, imgSizeHeight);
                }
                else {
                    // With margins, the source width maps onto the target height so that the whole
                    // rotated image fits.
                    mode = SCALEMODE_ROTATE_HEIGHT;
                    scale = imgHeight/(float)imgSizeWidth;

                    float subHeight = imgSizeHeight - (imgSizeWidth / scale);
                    baseImgTrim = new Rect(0, 0, imgSizeWidth, imgSizeHeight);
                }
            }
        }
        else {
            rotate = false;
            // Width is the limiting axis for an upright fit when a > b.
            if (a > b) {
                if (mData.width == 0) { // 여백 없는 프린터
                    // Borderless fill example: a 3000x3000 image on a 4x6 area at 300 DPI
                    // (1200x1800) gives scale 1800/3000 = 0.6, newScaleV = 2000 and an offset of
                    // 500, so the middle 2000 columns become 1200x1800.
                    mode = SCALEMODE_BL_NORMAL_HEIGHT;
                    scale = imgHeight/(float)imgSizeHeight;
                    float newScaleV = (imgSizeHeight*imgWidth)/imgHeight;
                    float subHeight = imgSizeWidth - newScaleV;

                    baseImgTrim = new Rect((int)subHeight/2, 0, (int)newScaleV, imgSizeHeight);
                }
                else {
                    // With margins the same image gets scale 1200/3000 = 0.4 and prints whole at
                    // 1200x1200.
                    mode = SCALEMODE_NORMAL_WIDTH;
                    scale = imgWidth/(float)imgSizeWidth;

                    float subHeight = imgSizeHeight - (imgSizeHeight / scale);
                    baseImgTrim = new Rect(0, 0, imgSizeWidth, imgSizeHeight);
                }
            }
            else {
                if (mData.width == 0) { // 여백 없는 프린터
                    mode = SCALEMODE_BL_NORMAL_WIDTH;
                    // Borderless: the source width fills the target width, and the excess height
                    // is cropped evenly from top and bottom.
                    scale = imgWidth/(float)imgSizeWidth;
                    float newScaleV = (imgSizeWidth*imgHeight)/imgWidth;
                    float subHeight = imgSizeHeight - newScaleV;

                    baseImgTrim = new Rect(0, (int)subHeight/2, imgSizeWidth, (int)newScaleV);
                }
                else {
                    // With margins, the height ratio is the smaller one here, so the source height
                    // maps onto the target height.
                    mode = SCALEMODE_NORMAL_HEIGHT;
                    scale = imgHeight/(float)imgSizeHeight;

                    float subHeight = imgSizeHeight - (imgSizeWidth / scale);
                    baseImgTrim = new Rect(0, 0, imgSizeWidth, imgSizeHeight);
                }
            }
        }


        return mode;
    }

    /**
     * An interface for callback method
     */
    public interface callback {
        /**
         * now counts the strips written so far, starting at 0, and max is the strip count for the
         * run.
         */
        void onCallback(int now, int max);
    }

    /**
     * Returns the power-of-two decode sample size; the local scale is a shift count that hides the
     * field of the same name.
     */
    private int checkLoadSize(Context ctx, Uri path) {
        int scale=0;

        String ext;
        String skipImgExt;
        skipImgExt = getFileFullPath(ctx, path);
        int extIdx = skipImgExt.lastIndexOf(".");
        ext = skipImgExt.substring(extIdx+1).toLowerCase(); // 확장자만 가져온다. (소문자)

        // JPEG and PNG always load at full size, since they are cut by the region decoder.
        if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png"))
            return 1;

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);

        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream in = null;
        try
        {
            in = ctx.getContentResolver().openInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An unreadable input falls back to full size.
            return 1;
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in,null,options);
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // halve the sample until the decoded size fits in a quarter of available memory
        while(((options.outWidth >> scale) * (options.outHeight >> scale) * 3) > info.availMem / 4L)
            scale++;

        // Example: 8000x6000 with 200,000,000 bytes available stops at shift 1 (36,000,000 ≤
        // 50,000,000), giving a sample size of 2.
        int size = 1<<scale;

        LogPrintF.d(TAG, "loadedSize : size = "+ size);

        return size;
    }

    /**
     * Returns the URI's path component unchanged, used only to read the file extension.
     */
    private String getFileFullPath(Context context, Uri imgUri) {
        String imgPath;

        imgPath = imgUri.getPath();
        return imgPath;
    }

}
