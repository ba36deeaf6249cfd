/*
 * Splits an image given by a Uri into JPEG strips sized for printing on the current paper. The
 * output files and their pixel sizes are kept so callers can fetch them by strip index. divideJpeg
 * first calls checkRotate and scaleMode, which set rotate, scale and baseImgTrim, then
 * getDivideNum. It then either cuts strips with a BitmapRegionDecoder through loadBitmapTrim, or
 * decodes the whole image once. Results go into divFileList and divideHeight, which getNum,
 * getDivideFile, getFileSize, getFileHeight and getFileWidth read, so those getters only report
 * output after divideJpeg has run.
 */
package com.obletix.eprint.sprint.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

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

@SuppressLint("NewApi")
public class JpegDivide extends View{
	final String TAG = "JpegDivide";
	
	/**
	 * Progress hook: judge is the zero-based strip just written and pageMax is the strip count
	 * recomputed inside divideJpeg.
	 */
	public interface callback {
		public void onCallback(int judge, int pageMax);
	}
	/**
	 * Left null, divideJpeg reports no progress.
	 */
	public callback callbacks=null;
	

	/**
	 * Index that getDivideFile, getFileSize and getFileHeight map to list entry 0 instead of index
	 * + 1.
	 */
	public static final int BASEFILE = -1;
	final String filename 	= "prtJpg"; //"prtJpg1.jpg"等になる
	final String appDir		= "sPrint";
	
	Context contxt;
	/**
	 * Static, so it is shared by every instance; it indexes PaperTable's size and offset lists in
	 * checkRotate and scaleMode and must be a valid index there.
	 */
	static public int paperSize;
	/**
	 * Compared against an estimated 3 bytes per output pixel; 0 makes divideJpeg return 0 at once.
	 */
	long fileLimit = 0;
	int divideNum	 = 0;
	int divideWidth = 0;
	/**
	 * Set by checkRotate, then overwritten by scaleMode with the same test on the printable area;
	 * divideJpeg and loadBitmapTrim read the final value.
	 */
	boolean rotate = false;
	/**
	 * Output pixels per source pixel; the initial 1.25 only holds until scaleMode replaces it.
	 */
	float scale = (float) 1.25;
	/**
	 * Holds left, top, width, height: right and bottom are used as a width and a height (see
	 * createBitmap at 303), not as corner coordinates.
	 */
	Rect  baseImgTrim;
	Point imgBaseTrimSize=null;
	/**
	 * When divided, entry 0 is the source path and strips follow; otherwise entry 0 is the single
	 * output file.
	 */
	ArrayList<String> divFileList = null;
	/**
	 * Pixel heights paired with divFileList; entry 0 is the total scaled height when divided.
	 */
	ArrayList<Integer> divideHeight = null;
	/**
	 * Mode codes returned by scaleMode; the BL_ variants are the ones chosen when the paper offset
	 * width is zero and the image is centre-cropped.
	 */
	private final int SCALEMODE_NORMAL_WIDTH		= 0;
	private final int SCALEMODE_NORMAL_HEIGHT		= 1;
	private final int SCALEMODE_ROTATE_WIDTH		= 2;
	private final int SCALEMODE_ROTATE_HEIGHT		= 3;
	private final int SCALEMODE_BL_NORMAL_WIDTH		= 4;
	private final int SCALEMODE_BL_NORMAL_HEIGHT	= 5;
	private final int SCALEMODE_BL_ROTATE_WIDTH		= 6;
	private final int SCALEMODE_BL_ROTATE_HEIGHT	= 7;

    /**
     * The context is needed later for the content resolver, the external files directory and the
     * activity manager.
     */
    public JpegDivide(Context context) {
        super(context);
        contxt = context;
    }
    
    public void setCallback(callback setCallback) {
    	callbacks = setCallback;
    }

    /**
     * 分割ファイルを作成時のサイズ制限
     * @param limit
     */
    public void setLimitSize(long limit) {
    	// Setting 0 disables division: divideJpeg then returns 0 without producing files.
    	fileLimit = limit;
    }

    /**
     * 分割数を取得
     * @return 分割数
     */
    public int getNum() {
    	// The leading entry 0 is not counted, so with a source path plus 3 strips this returns 3;
    	// the smaller list decides when their sizes differ.
    	if(divFileList != null){
        	if(divFileList.size() == 1){
        		return 1;
        	} else  {
        		if(divideHeight != null && divideHeight.size() < divFileList.size()) {
        			return (divideHeight.size() - 1);
        		} else {
            		return (divFileList.size() - 1);
        		}
        	}
    	}
    	
    	return 1;
    }
    
    /**
     * 制限によるファイル分割数計算
     * @param uri 分割対象のURI
     * @return 分割数(1の場合はファイル分割不要)
     */
    private int getDivideNum(Uri uri) {
        //Calculate divide number  	
    	long size = (long)(baseImgTrim.right * scale) * (long)(baseImgTrim.bottom * scale) * 3;
    	int divideNum;
    	
    	// Example: trim 4000×3000 at scale 1.5 gives 6000×4500×3 = 81,000,000; with a limit of
    	// 20,000,000 that is 4, plus one gives 5. An exact multiple also gains one (40e6 / 20e6 →
    	// 3).
    	if(size > fileLimit) {
    		// Here size is positive, so a zero limit would reach this branch; it is kept at 1
    		// instead of dividing by zero.
    		if(fileLimit == 0) {
    			divideNum = 1;
    		} else {
    			divideNum = (int)(size / fileLimit);
    			divideNum++;
    		}
    	} else {
    		divideNum = 1;
    	}
    	
        LogPrintF.d(TAG, "Size : " + size);
        LogPrintF.d(TAG, "Limit : " + fileLimit);
        LogPrintF.d(TAG, "divideNum : " + divideNum);

    	
    	return divideNum;
    }
    
    /**
     * 分割ファイルのファイルサイズ取得
     * @param index 分割インデックス（基本ファイルは-1）
     * @return ファイルサイズ
     */
    public int getFileSize(int index) {
    	// Maps index to list position as getDivideFile does: BASEFILE → 0, strip i → i + 1, and
    	// everything → 0 when only one file exists.
    	int ret = 0;
    	
    	int filePos = index + 1;
    	
    	if(index == BASEFILE) {
    		filePos = 0;
    	}
    	if(getNum() == 1){
    		filePos = 0;
    	}

    	// Positions past the list end still throw inside the try below and also yield 0.
    	if(index > getNum()){
    		return 0;
    	}
    	try{
    		String filePath = divFileList.get(filePos);
    		File sendFile = new File(filePath);
    		FileInputStream file = new FileInputStream(sendFile);
			// The stream was just opened and nothing has been read, so available() is taken as the
			// file's byte length.
			ret = file.available();
    		file.close();

    		
    	} catch(FileNotFoundException e) {
    		e.printStackTrace();
    		ret = 0;
    	} catch(Exception e) {
    		e.printStackTrace();
    		ret = 0;
    	}
    	
    	return ret;
    }

    /**
     * ファイル分割
     * @param uri 分割元URI
     * @return 分割数(1の場合はファイル分割しない、0の場合は失敗)
     */
	public int divideJpeg(Uri uri) {
    	// Both early returns leave the lists from any earlier call untouched, because they are
    	// only replaced further down.
    	if(fileLimit == 0) {
    		return 0;
    	}
		
		if(uri == null) {
			return 0;
		}

		String fileDir = contxt.getExternalFilesDir("printJpg").toString();
		
		int JPEG_QFACTOR = 90;
		
		LogPrintF.d("Canvas", "JPEG_QFACTOR : " + JPEG_QFACTOR);
		
        // Order matters: scaleMode overwrites rotate and sets scale and baseImgTrim, and
        // getDivideNum reads both of those.
        rotate = checkRotate(uri);
		scaleMode(uri);
        int divideNum = getDivideNum(uri);
        
    	String path = getPath(contxt, uri);
		
		divFileList		= new ArrayList<String>();
		divideHeight	= new ArrayList<Integer>();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap tmpBitmap = null;
		InputStream is = null;
		InputStream is2 = null;
		ContentResolver contentResolver = contxt.getContentResolver();
		
		try {
			is = contentResolver.openInputStream(uri);
			LogPrintF.d("Canvas", "Scale : " + scale);					

			if(is != null) {
				FileOutputStream out = null;
				
				if(divideNum>1) {
					// Putting the source path first makes strip i land at index i + 1, which the
					// getters rely on.
					divFileList.add(path);

					// A bounds-only decode fills opt.outWidth and opt.outHeight, which
					// loadBitmapTrim uses to validate each region; the stream is then spent, so a
					// second one feeds the region decoder.
					opt.inSampleSize = checkLoadSize(contxt, uri);
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, opt);

					is2 = contxt.getContentResolver().openInputStream(uri);
					BitmapRegionDecoder bmpdec = BitmapRegionDecoder.newInstance(is2, true);

					int imgSrcHeight = 0;
					int imgSrcWidth = 0;
					// When rotated, strips are cut along the source x axis, so the trim width acts
					// as the length being divided.
					if(rotate == true) {
						imgSrcHeight = baseImgTrim.right;
						imgSrcWidth = baseImgTrim.bottom; 
					} else {
						imgSrcHeight = baseImgTrim.bottom;
						imgSrcWidth = baseImgTrim.right;
					}

					
					int divideBaseHeight = imgSrcHeight / divideNum; 
		        	divideHeight.add((int) (imgSrcHeight * scale));
		        	divideWidth = (int) (imgSrcWidth * scale);
		        	// Recount after integer division can raise the count: length 10 split 4 ways
		        	// gives base 2, then 10 / 2 = 5 strips.
		        	divideNum = imgSrcHeight / divideBaseHeight;
					int idx = 0;
					int startHeight = 0;
					int totalScaleHeight = 0;

					// 分割に失敗した場合は0を返して処理を中止する
					while(startHeight < imgSrcHeight){
						out = null;

						String saveFileName = filename+ String.valueOf(idx) + ".jpg";
						int divideHeightTmp;
						// The last strip takes the remainder once less than two base lengths
						// remain: length 3001 with base 750 cuts 750, 750, 750 and then 751.
						if(startHeight + divideBaseHeight * 2 > imgSrcHeight){
							divideHeightTmp = imgSrcHeight - startHeight;
						} else {
							divideHeightTmp = divideBaseHeight;
						}
						
						try {
							if(rotate == true) {
								// A null from loadBitmapTrim makes getHeight throw here, which the
								// catch below turns into a return of 0.
								tmpBitmap = loadBitmapTrim( uri, opt, bmpdec, startHeight + baseImgTrim.left, baseImgTrim.top, divideHeightTmp, baseImgTrim.bottom);
								divideHeight.add(1, tmpBitmap.getHeight());
							} else {
								tmpBitmap = loadBitmapTrim( uri, opt, bmpdec, baseImgTrim.left, startHeight + baseImgTrim.top, baseImgTrim.right, divideHeightTmp);
								divideHeight.add(tmpBitmap.getHeight());
							}
							startHeight += divideHeightTmp;
							totalScaleHeight += tmpBitmap.getHeight();

							String filePath = fileDir + "/" + saveFileName;
							out = new FileOutputStream(filePath);
							tmpBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QFACTOR, out);
							
							if(rotate == true) {
								divFileList.add(1, filePath);
							} else {
								divFileList.add(filePath);
							}

							if(callbacks!=null){
								callbacks.onCallback(idx, divideNum);
							}
							idx++;
						} catch(Exception e) {
							e.printStackTrace();
							return 0;
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}							
							}
						}
					}
					bmpdec.recycle();
            		divideHeight.set(0, totalScaleHeight);
				} else {
					// Single-file path: the full image is decoded, cropped to baseImgTrim, rotated
					// +90 if needed, scaled, and saved as rotate.jpg.
					opt.inSampleSize = checkLoadSize(contxt, uri);
					opt.inJustDecodeBounds = false;
					tmpBitmap = BitmapFactory.decodeStream(is, null, opt);
				
					Matrix matrix = new Matrix();
                	if(rotate == true) {
		               	matrix.postRotate(90);
		            }
                	matrix.postScale(scale, scale);
				
                	LogPrintF.d("Canvas", "Bitmap Size : " + tmpBitmap.getWidth() + " , " + tmpBitmap.getHeight());
					String filePath = fileDir + "/rotate.jpg";
					
					// Crops left, top, width, height from the decoded bitmap and applies the
					// matrix; coordinates are in decoded pixels, so they match baseImgTrim only
					// when the sample size is 1.
					tmpBitmap = Bitmap.createBitmap(tmpBitmap, baseImgTrim.left, baseImgTrim.top, baseImgTrim.right, baseImgTrim.bottom, matrix, true);
					try {
						out = new FileOutputStream(filePath);
						tmpBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QFACTOR, out);
						// A failed write here is only printed, and the method still returns 1.
						divFileList.add(filePath);
				    	divideWidth		= tmpBitmap.getWidth();
						divideHeight.add(tmpBitmap.getHeight());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}						
						}
					}
				}				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}

			if(is2 != null) {
				try {
					is2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		// Returns the recounted strip count, or 1 for the single-file path.
		return divideNum;
	}

	/**
	 * Rotation test against the full paper size, ignoring offsets, using a bounds-only decode;
	 * only FileNotFoundException is caught here.
	 */
	private boolean checkRotate(Uri uri) {
		if(uri == null) {
			return false;
		}
		
		float imageWidth, imageHeight;

		BitmapFactory.Options opt = new BitmapFactory.Options();

		InputStream is = null;
		try {
			is = contxt.getContentResolver().openInputStream(uri);
			opt.inSampleSize = checkLoadSize(contxt, uri);
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
		//　★★★★★　処理変更の際注意（pw,ph）　★★★★★
			int paperNo = 1;
			PaperTable paperTable = PaperTable.getInstance();
			ArrayList<PaperTable.SizeData> paperSizeList = paperTable.getPaperSizeList(paperNo);
			imageWidth = (float)opt.outWidth;
			imageHeight = (float)opt.outHeight;
			float pw = paperSizeList.get(paperSize).width;
			float ph = paperSizeList.get(paperSize).height;
	
	    	// Example: a 4000×3000 image on an 8×10 sheet gives scaleA = min(500, 300) = 300 and
	    	// scaleB = min(375, 400) = 375, so rotation fits better and true is returned.
	    	Float scaleWidthX = imageWidth / pw;
	    	Float scaleHeightX = imageHeight / ph;
	    	Float scaleWidthY = imageHeight / pw;
	    	Float scaleHeightY = imageWidth / ph;
	    	Float scaleA = (scaleWidthX < scaleHeightX ? scaleWidthX : scaleHeightX);
	    	Float scaleB = (scaleWidthY < scaleHeightY ? scaleWidthY : scaleHeightY);
	    	
			if(scaleB > scaleA) {
				return true;
			} else {
				return false;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	

	/**
	 * Decodes one region, then rotates it −90 when rotate is set and scales it by scale; it
	 * returns null on invalid input, out-of-range bounds or any exception.
	 */
	private Bitmap loadBitmapTrim(Uri uri, BitmapFactory.Options opt, BitmapRegionDecoder bmpdec, int x, int y, int w, int h) {
		
		Bitmap bmp;
		Matrix matrix;
		Rect rect;
		
		if(uri == null) {
			return null;
		}
		if(opt == null) {
			return null;
		}
		if(bmpdec == null){
			return null;
		}
		
		InputStream is = null;
		try {
			is = contxt.getContentResolver().openInputStream(uri);
			
			// −1 for any of x, y, w, h means 0 or the full dimension from opt.
			if(x == -1) {
				x = 0;
			}
			if(y == -1) {
				y = 0;
			}
			if(w == -1) {
				w = opt.outWidth;
			}
			if(h == -1) {
				h = opt.outHeight;				
			}
			
			// Bounds come from the bounds-only decode in divideJpeg, so opt must have been filled
			// before this call.
			if(x >= opt.outWidth) {
				LogPrintF.d(TAG, "Load Bitmap Trim Error : Start X position Error (" + x + " > " + opt.outWidth + ")");
				return null;
			}

			if(y >= opt.outHeight) {
				LogPrintF.d(TAG, "Load Bitmap Trim Error : Start Y position Error (" + y + " > " + opt.outHeight + ")");
				return null;
			}
			
		
			if((x + w) > opt.outWidth) {
				LogPrintF.d(TAG, "Load Bitmap Trim Error : Width Error (w:" + w + "+ x:" + x + " > " + opt.outWidth + ")");
				return null;
			}

			if((y + h) > opt.outHeight) {
				LogPrintF.d(TAG, "Load Bitmap Trim Error : Height Error (h:" + h + "+ y:" + y + " > " + opt.outHeight + ")");
				return null;
			}


			rect = new Rect(x, y, x + w, y + h);
			
			BitmapFactory.Options opt2 = new BitmapFactory.Options();
			opt2.inSampleSize = checkLoadSize(contxt, uri);
			opt2.inJustDecodeBounds = false;
			String path = getFileFullPath(contxt, uri);

			
		    // The extension is taken after the last dot, e.g. "/a/photo.JPG" → "jpg"; a path
		    // without a dot yields the whole path, which fails the test.
		    int pos = path.lastIndexOf(".");
		    String fileExt = path.substring(pos+1).toLowerCase();
		    if(fileExt.equals("jpeg") || fileExt.equals("jpg") || fileExt.equals("png")) {
		    	Bitmap tmpBmp = bmpdec.decodeRegion(rect, opt2);
		    	if(rotate == true) {
					matrix = new Matrix();
					matrix.postRotate(-90);
					matrix.postScale(scale, scale);				    	
					// Cropping the region at 0, 0, w, h assumes it decoded at full size, which
					// holds because checkLoadSize returns 1 for these extensions.
					bmp = Bitmap.createBitmap(tmpBmp, 0, 0, w, h, matrix, true);
					LogPrintF.d(TAG, "loadbitmaptrim");
					return bmp;
				} else {
					matrix = new Matrix();
					matrix.postScale(scale, scale);
					bmp = Bitmap.createBitmap(tmpBmp, 0, 0, w, h, matrix, true);
					LogPrintF.d(TAG, "loadbitmaptrim");
					return bmp;
				}

		    } else {
				// Other formats decode the whole stream and crop afterwards; only this branch uses
				// the stream opened above.
				Bitmap orgBmp = BitmapFactory.decodeStream(is, null, opt2);	
				//現在座標から切り取り
				Bitmap cutBmp = Bitmap.createBitmap(orgBmp, x, y, w, h);
						
				if(rotate == true) {
					matrix = new Matrix();
					matrix.postRotate(-90);
					matrix.postScale(scale, scale);
					bmp = Bitmap.createBitmap(cutBmp, 0, 0, w, h, matrix, true);
					LogPrintF.d(TAG, "loadbitmaptrim");
					return bmp;
				} else {
					matrix = new Matrix();
					matrix.postScale(scale, scale);
					bmp = Bitmap.createBitmap(cutBmp, 0, 0, w, h, matrix, true);
					LogPrintF.d(TAG, "loadbitmaptrim");
					return bmp;
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}	
	
	/**
	 * BASEFILE gives entry 0, strip i in [0, getNum) gives entry i + 1, and anything else returns
	 * null.
	 */
	public String getDivideFile(int index) {
		if(divFileList != null){
	    	if(index == BASEFILE) {
	    		return divFileList.get(0);
	    	}
	    	if(getNum() == 1){
	    		return divFileList.get(0);
	    	}
				
			if(getNum() > index){
				return divFileList.get(index+1);
			}
		}		
		
		return null;
	}

	
	/**
	 * Returns the Uri's path component as is; it is not resolved through the content resolver.
	 */
	private String getPath(Context context, Uri uri) {
		return uri.getPath();
	}

	/**
	 * Scaled strip width, shared by every strip; 0 before any division.
	 */
	public int getFileWidth() {
		if(divFileList == null) {
			return 0;
		}
		return divideWidth;
	}
	
	/**
	 * Uses the same index mapping as getDivideFile, but each lookup is guarded by divideHeight's
	 * size and falls back to 0.
	 */
	public int getFileHeight(int index) {
		if(divFileList != null){
	    	if(index == BASEFILE && divideHeight.size() > 0) {
	    		return divideHeight.get(0);
	    	}
	    	if(getNum() == 1 && divideHeight.size() > 0){
	    		return divideHeight.get(0);
	    	}
				
			if(getNum() >= index && divideHeight.size() > index + 1){
				return divideHeight.get(index+1);
			}
		}
		
		return 0;
	}	
	
	
	/**
	 * Chooses orientation, scale and crop so the image maps onto the printable area at the paper
	 * table's first quality entry.
	 */
	private int scaleMode(Uri uri) {

		int ret_mode;
		//　★★★★★　処理変更の際注意（pw,ph）　★★★★★
		
		InputStream is = null;
		SettingData.getInstance();
		int paperNo = 1;
		PaperTable table = PaperTable.getInstance();
		ArrayList<PaperTable.SizeData> sizeList = table.getPaperSizeList(paperNo);
		ArrayList<PaperTable.SizeData> offsetList = table.getPaperOffsetList(paperNo);
		ArrayList<String>   dpiList = table.getQualityCommandList(paperNo);
		// The first quality entry decides the target density: "DRAFT" gives 300 and anything else
		// 600.
		String dpi  = dpiList.get(0);
		PaperTable.SizeData sizeData = sizeList.get(paperSize);
		PaperTable.SizeData offsetData = offsetList.get(paperSize);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		ContentResolver contentResolver = contxt.getContentResolver();

		LogPrintF.d("Canvas", "loadPath : " + uri);
		try {
			is = contentResolver.openInputStream(uri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		opt.inSampleSize = checkLoadSize(contxt, uri);
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		try {
			if(is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		float baseDpi;
		if(dpi.equals("DRAFT") == true) {
			baseDpi = (float) 300.0;
		} else {
    		baseDpi = (float) 600.0;
		}
		
    	// The printable area is the paper minus offsets on both sides; endWidth and endHeight
    	// below are its target pixel dimensions at baseDpi.
    	float pw = sizeData.width - (offsetData.width * 2);
    	float ph = sizeData.height - (offsetData.height  * 2);

	    
    	Float scaleWidthX = (float) opt.outWidth / pw;
    	Float scaleHeightX = (float) opt.outHeight / ph;
    	Float scaleWidthY = (float) opt.outHeight / pw;
    	Float scaleHeightY = (float) opt.outWidth / ph;
    	Float scaleA = (scaleWidthX < scaleHeightX ? scaleWidthX : scaleHeightX);
    	Float scaleB = (scaleWidthY < scaleHeightY ? scaleWidthY : scaleHeightY);
		Float endWidth		= pw * baseDpi; 
		Float endHeight		= ph * baseDpi;
		Float srcWidth		= (float)opt.outWidth; 
		Float srcHeight		= (float)opt.outHeight;
		Float diffWidthX	= endWidth / srcWidth; 
		Float diffHeightX	= endHeight / srcHeight;
		Float diffWidthY	= endWidth / srcHeight; 
		Float diffHeightY	= endHeight / srcWidth; 
 
    	// Same orientation test as checkRotate, but on the printable area, and this result is the
    	// one that stays.
    	if(scaleB > scaleA) {
    		rotate = true;
    		//画像の横、または縦の多い方に合わせる
        	if(scaleWidthY > scaleHeightY) {
        		//余白なしの場合は印刷範囲に合わせてトリミングする
        		if(offsetData.width == 0.0) {
        	    	// Borderless (offset width zero): scale to fill one dimension and centre-crop
        	    	// the other to the target aspect; otherwise the full image is kept and scaled
        	    	// to fit.
        	    	ret_mode = SCALEMODE_BL_ROTATE_HEIGHT;
    		    	scale		= (float) diffHeightY;
    		    	float imgBaseWidth	= srcWidth;
    		    	float imgEndHeight	= imgBaseWidth * endWidth / endHeight;
    		    	
    		    	float tmpPoint	= srcHeight - imgEndHeight;
    		    	baseImgTrim		= new Rect(0, (int)(tmpPoint / 2.0F), (int)imgBaseWidth, (int)imgEndHeight);
    		} else {
    				ret_mode = SCALEMODE_ROTATE_WIDTH;
        		    scale		= (float) diffWidthY;
        		    baseImgTrim		= new Rect(0, 0, opt.outWidth, opt.outHeight);
    			}
    		} else {
        		//余白なしの場合は印刷範囲に合わせてトリミングする
    			if(offsetData.width == 0.0) {
            	    ret_mode = SCALEMODE_BL_ROTATE_WIDTH;
    		    	scale		= (float) diffWidthY;
    		    	float imgBaseHeight	= srcHeight;
    		    	float imgEndWidth	= imgBaseHeight * endHeight / endWidth;

    		    	float tmpPoint		= srcWidth - imgEndWidth;
    		    	baseImgTrim			= new Rect((int)(tmpPoint / 2.0F), 0, (int)imgEndWidth, (int)imgBaseHeight);
    			} else {
            	    ret_mode = SCALEMODE_ROTATE_HEIGHT;
    		    	scale		= (float) diffHeightY;
        		    baseImgTrim		= new Rect(0, 0, opt.outWidth, opt.outHeight);
    			}
        	}
    	} else  {
    		rotate = false;
    		//画像の横、または縦の多い方に合わせる
        	if(scaleWidthX > scaleHeightX) {
        		//余白なしの場合は印刷範囲に合わせてトリミングする
        		if(offsetData.width == 0.0) {
        			ret_mode = SCALEMODE_BL_NORMAL_HEIGHT;
        		    scale		= (float) diffHeightX;
    		    	float imgBaseHeight	= srcHeight;
    		    	float imgEndWidth	= imgBaseHeight * endWidth / endHeight;
    		    	
    		    	float tmpPoint	= srcWidth - imgEndWidth;
    		    	baseImgTrim		= new Rect((int)(tmpPoint / 2.0F), 0, (int)imgEndWidth, (int)imgBaseHeight);
        		} else {
    		    	ret_mode = SCALEMODE_NORMAL_WIDTH;
        		    scale		= (float) diffWidthX;
        		    baseImgTrim		= new Rect(0, 0, opt.outWidth, opt.outHeight);
        		}
        	} else {
        		//余白なしの場合は印刷範囲に合わせてトリミングする
        		if(offsetData.width == 0.0) {
        			ret_mode = SCALEMODE_BL_NORMAL_WIDTH;
        		    scale			= (float) diffWidthX;
    		    	float imgBaseWidth	= srcWidth;
    		    	float imgEndHeight	= imgBaseWidth * endHeight / endWidth;
    		    	
    		    	float tmpPoint	= srcHeight - imgEndHeight;
        			// Example: a 3000×4000 image with an 8×10 printable area at 600 dpi and zero
        			// offsets gives scale = 4800 / 3000 = 1.6 and imgEndHeight = 3000×6000/4800 =
        			// 3750; the trim starts at y 125, is 3000×3750, and becomes 4800×6000.
        			baseImgTrim		= new Rect(0, (int)(tmpPoint / 2.0F), (int)imgBaseWidth, (int)imgEndHeight);
        		} else {
            	    // Same image with nonzero offsets: scale = 6000 / 4000 = 1.5, so 3000 wide
            	    // becomes 4500, which stays within 4800.
            	    ret_mode = SCALEMODE_NORMAL_HEIGHT;
    		    	scale		= (float) diffHeightX;
        		    baseImgTrim		= new Rect(0, 0, opt.outWidth, opt.outHeight);
        		}
        	}
    	}
		// Besides the mode code, the results reach callers through the rotate, scale and
		// baseImgTrim fields.
		return ret_mode;
	}
	

	//読み込み時のサンプルサイズを計算
	private int checkLoadSize(Context context, Uri uri) {
		// Computes a power-of-two sample size; JPEG and PNG by extension always get 1, which keeps
		// region coordinates unscaled.
		String path = getFileFullPath(context, uri);
		//JPEG/PNG形式はそのまま返す
	    int pos = path.lastIndexOf(".");
	    String fileExt = path.substring(pos+1).toLowerCase();
	    if(fileExt.equals("jpeg") || fileExt.equals("jpg") || fileExt.equals("png")) {
	    	return 1;
	    }

	    android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();  
	    android.app.ActivityManager am = (android.app.ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);  
	    am.getMemoryInfo(info);  

	    int scale = 0;
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    InputStream is;
	    try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 1;
		}
	    opt.inJustDecodeBounds = true;  
	    BitmapFactory.decodeStream(is, null, opt);
	    try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    
	    // Each step halves both dimensions until 3 bytes per pixel fit in a quarter of available
	    // memory: 8000×6000 with 200,000,000 free needs one step (4000×3000×3 = 36e6 ≤ 50e6).
	    while (((opt.outWidth >> scale) * (opt.outHeight >> scale) * 3) > (info.availMem / 4)) {
	    	scale++;
	    }
	    // The shift count is turned into the sample size, so one step gives 2.
	    scale = 1 << scale;  
	    LogPrintF.d(TAG, "loadedSize : size = " + scale);
	    return scale;
	}
	
	
	/**
	 * Same as getPath: only the Uri's path component, used for extension checks.
	 */
	private String getFileFullPath(Context context, Uri uri) {

		return uri.getPath();
	}
}
