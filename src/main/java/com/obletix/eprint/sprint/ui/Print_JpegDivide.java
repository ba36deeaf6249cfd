/*
 * Prepares an image from a content Uri for printing by fitting it to the selected paper and, when
 * its scaled size would exceed a byte limit, cutting it into horizontal strips saved as JPEG files
 * in the app's external files directory. divideJpeg drives the work: scaleMode picks rotation,
 * scale and a trim rectangle from the paper and offset tables indexed by the static paperSize,
 * getDivideNum turns the scaled area into a strip count, and loadBitmapTrim decodes, rotates and
 * scales each strip. Results live in two parallel lists, divFileList and divideHeight, where entry
 * 0 stands for the whole image and later entries for strips. getNum, getDivideFile, getFileHeight,
 * getFileWidth and getFileSize read those lists. paperSize and setLimitSize must be set before
 * divideJpeg, and the getters reflect only its latest call.
 */
package com.obletix.eprint.sprint.ui;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class Print_JpegDivide {
	final String TAG = "JpegDivide";
	
	/**
	 * Supplies the content resolver, the external files directory and the activity service used
	 * for memory checks.
	 */
	Context contxt         = null;
	/**
	 * Called once per strip written, with the zero-based strip index and the strip count.
	 */
	public callback callbacks = null;
	/**
	 * Prefix of strip files, which are named prtJpg0.jpg, prtJpg1.jpg and so on in strip order.
	 */
	final String filename = "prtJpg"; 
	final String appDir = "sPrint";
	/**
	 * Passing this to getDivideFile selects list entry 0, the whole-image entry.
	 */
	public static final int BASEFILE = -1;
	
	/**
	 * Byte budget for the scaled RGB image; while it is 0, divideJpeg returns 0 and does nothing.
	 */
	long fileLimit = 0;
	int divideNum = 0;
	/**
	 * Static index into the PaperTable size and offset lists, shared by every instance;
	 * checkRotate and scaleMode index with it, so it must be valid first.
	 */
	public static int paperSize;
	/**
	 * Set by checkRotate and then overwritten by scaleMode; loadBitmapTrim reads it to decide
	 * whether strips are turned by -90 degrees.
	 */
	boolean rotate=false;
	/**
	 * Replaced by scaleMode on every divideJpeg call, so 1.25 applies only if scaleMode is
	 * bypassed.
	 */
	float scale = 1.25F;
	int divideWidth = 0;
	
	Point imgBaseTrimSize = null;
	/**
	 * Set by scaleMode; left and top are the start of the kept area, while right and bottom hold
	 * its width and height, which is how getDivideNum and divideJpeg read them.
	 */
	Rect baseImgTrim;

	/**
	 * Entry 0 is the source path in the split case or the single saved file otherwise; strip paths
	 * follow from index 1.
	 */
	ArrayList<String>divFileList = null;
	/**
	 * Parallel to divFileList: entry 0 is the whole output height, entries from 1 are the scaled
	 * strip heights.
	 */
	ArrayList<Integer>divideHeight = null;
	
	/**
	 * Return codes of scaleMode; the BL variants are chosen when the paper offset width is zero,
	 * and the image is then cropped to the paper's shape.
	 */
	private final int SCALEMODE_NORMAL_WIDTH      = 0;
	private final int SCALEMODE_NORMAL_HEIGHT     = 1;
	private final int SCALEMODE_ROTATE_WIDTH      = 2;
	private final int SCALEMODE_ROTATE_HEIGHT     = 3;
	private final int SCALEMODE_BL_NORMAL_WIDTH   = 4;
	private final int SCALEMODE_BL_NORMAL_HEIGHT  = 5;
	private final int SCALEMODE_BL_ROTATE_WIDTH   = 6;
	private final int SCALEMODE_BL_ROTATE_HEIGHT  = 7;

	/**
	 * Progress listener for divideJpeg's strip loop.
	 */
	public interface callback{
		void onCallback(int index, int total);
	}
	
	public Print_JpegDivide(Context cxt){
		contxt = cxt;
	}
	
	public void setCallback(callback callback){
		callbacks = callback;
	}
	
	public void setLimitSize(long size){
		this.fileLimit = size;
	}
	
	/**
	 * Counts strips, excluding entry 0: after a three-strip split both lists hold 4 entries,
	 * giving 3. It is 1 before any split or when only one file exists, and it uses the shorter
	 * list when fewer heights than files were recorded.
	 */
	public int getNum(){
		int num =1;		
		if(divFileList!=null){
			if(divFileList.size()==1){
				num = 1;
			}else{
				if(divideHeight!=null&&divideHeight.size()<divFileList.size()){
					num = divideHeight.size()-1;
				}else{
					num = divFileList.size()-1;
				}
			}
		}
		return num;
	}

	/**
	 * Estimates the scaled bitmap at 3 bytes per pixel and divides by the limit, rounding up by
	 * adding one. Example: trim 1000x2000, scale 1.25, so 1250*2500*3 = 9,375,000 bytes; with a
	 * limit of 4,000,000 this gives 2+1 = 3 strips.
	 */
	private int getDivideNum(Uri uri){
		
		int result = 1;
		long bmpSize = (long)(baseImgTrim.right*scale)*(long)(baseImgTrim.bottom*scale)*3;

		if(bmpSize>fileLimit){
			// A zero limit would divide by zero, so it falls back to one piece.
			if(fileLimit!=0){
				result = (int)(bmpSize/fileLimit)+1;				
			}else{
				result = 1;
			}
		}
		
		LogPrintF.d(TAG, "Size : " + bmpSize);
		LogPrintF.d(TAG, "Limit : " + fileLimit);
		LogPrintF.d(TAG, "divideNum : " + result);
				
		return result;
	}
	
	/**
	 * Maps a page number to a list index the same way getDivideFile does (-1 or a single file
	 * gives entry 0, otherwise pno+1). It then reports the file's byte count through available()
	 * on a freshly opened stream; any exception, including an index past the list, yields 0.
	 */
	public int getFileSize(int pno){
		int size = 0;
		int filePos = pno + 1;
		if(pno == -1){
			filePos = 0;
		}
		if(getNum()==1)filePos = 0;
		
		if(pno>getNum()){
			return 0;
		}
		
		try {
            
            String fileName = divFileList.get(filePos);
            File file = new File(fileName);            
            
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();

            fis.close();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            size = 0;
        } catch (Exception e) {
            e.printStackTrace();
            size = 0;
        }
		
		return size;
	}
	
	/**
	 * Returns 0 when no limit or Uri is set. Otherwise it returns the strip count after splitting,
	 * or the getDivideNum result when the image fits in one file. The local divideNum hides the
	 * field of the same name.
	 */
	public int divideJpeg(Uri uri){
		int divideNum = 0;

		if(fileLimit == 0){
			divideNum = 0;
			return divideNum;
		}
		if(uri==null){
			divideNum = 0;
			return divideNum;
		}
		// Strips and the single output file go into the app-specific external directory
		// "printJpg".
		String dir = contxt.getExternalFilesDir("printJpg").toString();
		LogPrintF.d("Canvas", "JPEG_QFACTOR : " + Integer.valueOf("90"));

		// scaleMode sets rotate again using offset-adjusted paper sizes, so its decision is the
		// one the rest of this method uses.
		rotate = checkRotate(uri);
		scaleMode(uri);
		
		// Must follow scaleMode, because the estimate reads baseImgTrim and scale.
		divideNum = getDivideNum(uri);
		// The source path becomes entry 0 of the list in the split case, so
		// getDivideFile(BASEFILE) still names the whole image.
		String firstFile = getPath(this.contxt, uri);

		divFileList = new ArrayList<String>();
		divideHeight = new ArrayList<Integer>();
		ContentResolver resolver = contxt.getContentResolver();
		InputStream is = null;
		InputStream isRegion = null;
		BitmapRegionDecoder regionDecoder = null;


		Bitmap srcBitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();		
        
		try {
			is = resolver.openInputStream(uri);
			LogPrintF.d("Canvas", "Scale : "+scale);
	
			if(is!=null){
				if(divideNum>1){
					//Divide File
					FileOutputStream fos = null;
					String saveFilename;
					divFileList.add(firstFile);
		
					                
	                // Bounds-only decode fills opt.outWidth and opt.outHeight, which
	                // loadBitmapTrim uses to reject regions outside the image.
	                opt.inSampleSize = checkLoadSize(this.contxt, uri);
	                opt.inJustDecodeBounds = true;
	                BitmapFactory.decodeStream(is, null, opt);	    	
	                
	                // The first stream has been read by the bounds decode, so the region decoder
	                // needs a fresh one.
	                isRegion = contxt.getContentResolver().openInputStream(uri);
	                //BitmapRegionDecoderの取得
	                regionDecoder =
	    				    BitmapRegionDecoder.newInstance(isRegion, true);

	                
	        	    int width = 0;
	        	    int height = 0;
	        	    // When rotated, the output's height runs along the source's width, so strips
	        	    // are cut along the source x axis.
	        	    if(rotate){
	        		    width = baseImgTrim.bottom;
	        		    height = baseImgTrim.right;
	        	    }else{
	        		    width = baseImgTrim.right;
	        		    height = baseImgTrim.bottom;
	        	    }
	        	    // Example: height 2000 and 3 strips give eachheight 666.
	        	    int eachheight = height/divideNum;
	        	    // Provisional total; it is replaced after the loop with the sum of the actual
	        	    // strip heights.
	        	    divideHeight.add((int) (height*scale));	        	    
	        	    divideWidth = (int) (width*scale);
	        	    // Recounts strips from the rounded-down strip height (2000/666 = 3), which is
	        	    // the total passed to the callback.
	        	    divideNum = height/eachheight;
	        	    int nameNum=0;
	        	    int totalHeight = 0;
	        	    int hasTotalHeight = 0;
	        	    // totalHeight is advanced before the decoded bitmap is used, so a strip that
	        	    // throws is skipped and the loop still ends.
	        	    while(totalHeight<height){
	        	    	try{	
	        	    		fos = null;
		        	    	saveFilename = filename+nameNum+".jpg";
		        	    	// The last strip absorbs the remainder so no thin sliver is left. With
		        	    	// 2000 and 666: the strips are 666 and 666, then 1332+1332 > 2000, so
		        	    	// the third becomes 668.
		        	    	if(totalHeight+(eachheight*2)>height)eachheight=height-totalHeight;
		        	    	if(rotate){
		        			    // Takes a column band eachheight wide at the current offset,
		        			    // spanning the full trimmed height.
		        			    srcBitmap = loadBitmapTrim(uri, opt, regionDecoder, totalHeight+baseImgTrim.left, baseImgTrim.top, eachheight, baseImgTrim.bottom);
		        			    totalHeight+=eachheight;
		        			    // Inserting at index 1 puts later strips (larger x) first; after a
		        			    // -90 degree turn the right side of the source is the top of the
		        			    // output, so the list stays in top-to-bottom order.
		        			    divideHeight.add(1,srcBitmap.getHeight());
		        			    hasTotalHeight+=srcBitmap.getHeight();
		        		    }else{
		        			    srcBitmap = loadBitmapTrim(uri, opt, regionDecoder, baseImgTrim.left, totalHeight+baseImgTrim.top, baseImgTrim.right, eachheight);
		        			    totalHeight+=eachheight;
		        			    divideHeight.add(srcBitmap.getHeight());
		        			    hasTotalHeight+=srcBitmap.getHeight();
		        		    } 
	        	                                                
	                        String savedFileName = dir + "/"+saveFilename;
	        		    	fos = new FileOutputStream(savedFileName);
	
	        		    	// Saves each strip as a JPEG at quality 90, the same value logged
	        		    	// above.
	        		    	srcBitmap.compress(Bitmap.CompressFormat.JPEG, Integer.valueOf("90"), fos);
	
	        			    if(rotate){	
	            				divFileList.add(1,savedFileName);	
	        		    	}else{
	            				divFileList.add(savedFileName);	
	        		    	}
	
	        			    if(callbacks!=null){
	        			    	callbacks.onCallback(nameNum, divideNum);
	        			    }
	        			    nameNum++;
	        	    	}catch (Exception e) {
	        	    		e.printStackTrace();
	        			}finally{
	        				if(fos!=null){
	        					try {
	        						fos.close();
	        					} catch (IOException e) {
	        						e.printStackTrace();
	        					}
	        				}            				
	        			}
	        	    }
	
	        	    // Entry 0 becomes the sum of the strips actually produced, so it matches the
	        	    // saved files.
	        	    divideHeight.set(0, hasTotalHeight);
				}else{
					FileOutputStream fos = null;
					try {
                        // Whole-image path: a full decode with the sample size from checkLoadSize.
                        opt.inSampleSize = checkLoadSize(this.contxt, uri);
        		    	opt.inJustDecodeBounds = false;  
        		    	srcBitmap = BitmapFactory.decodeStream(is, null, opt);

            			Matrix m = new Matrix();
                		if(rotate){		
                			// Unlike the strip path, this path turns the image by +90 degrees.
                			m.postRotate(90);
                		}		                		
                		
                		m.postScale(scale, scale);
        		    	
                		LogPrintF.d("Canvas", "Bitmap Size : "+srcBitmap.getWidth()+" , "+srcBitmap.getHeight());

                		String saveLargeScaleName = dir + "/"+"rotate.jpg";

                		// Crops to the trim (right and bottom used as width and height) and
                		// applies the rotation and scale in one step.
                		srcBitmap = Bitmap.createBitmap(srcBitmap, baseImgTrim.left, baseImgTrim.top, baseImgTrim.right, baseImgTrim.bottom,m, true);  
	
                		fos = new FileOutputStream(saveLargeScaleName);
                		srcBitmap.compress(Bitmap.CompressFormat.JPEG, Integer.valueOf("90"), fos);

                		// A single entry makes getNum return 1, so every page query resolves to
                		// this file.
                		divFileList.add(saveLargeScaleName);
                		
                		divideWidth = srcBitmap.getWidth();
                		divideHeight.add(srcBitmap.getHeight());					
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(fos!=null){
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
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(isRegion != null){
                try {
                	isRegion.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The region decoder holds native memory, so it is recycled even when decoding fails.
            if(regionDecoder != null){
                regionDecoder.recycle();
            }
        }
		return divideNum;
	}

	/**
	 * Compares how an image fits the paper upright and turned. For each orientation it takes the
	 * smaller image-to-paper ratio and rotates when the turned one is larger. Example: an image
	 * 4000x2000 on paper 10x20 gives upright min(400,100) = 100 and turned min(200,200) = 200, so
	 * it rotates. Only a missing file is caught here.
	 */
	private boolean checkRotate(Uri uri){
		boolean rotate = false;
		if(uri==null){
			return rotate;
		}
		
		ContentResolver resolver;
		InputStream is = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		try {
			resolver = contxt.getContentResolver();
			is = resolver.openInputStream(uri);
			opt.inSampleSize = checkLoadSize(this.contxt, uri);    
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);		
			
		    PaperTable papertable = PaperTable.getInstance();
		    ArrayList<PaperTable.SizeData> paperSizeList = papertable.getPaperSizeList(1);  
		    
		    float rateW = opt.outWidth / paperSizeList.get(paperSize).width;
		    float rateH = opt.outHeight / paperSizeList.get(paperSize).height ;
		    float rateRotW = opt.outHeight / paperSizeList.get(paperSize).width;
		    float rateRotH = opt.outWidth / paperSizeList.get(paperSize).height;
		    float rate = (rateW<rateH)?rateW:rateH;
		    float rateRot = (rateRotW<rateRotH)?rateRotW:rateRotH; 
	        
		    if(rateRot>rate){
	        	rotate = true;
	        }else{
	        	rotate = false;
	        }
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		    
		return rotate;    
	}
	
	/**
	 * Decodes the region (x, y, w, h) of the source, where -1 means 0 for a start or the full
	 * extent for a size. It turns the region by -90 degrees when rotate is set and scales it by
	 * scale. It returns null on bad bounds, null arguments or any decode error; divideJpeg then
	 * loses that strip.
	 */
	private Bitmap loadBitmapTrim(Uri uri, BitmapFactory.Options opt, 
								  BitmapRegionDecoder bmpdec, int x, int y, int w, int h){
        if(uri == null){
            return null;
        }

        if(opt == null){
            return null;
        }

        if(bmpdec == null){
            return null;
        }

        Bitmap bitmap = null;
        ContentResolver resolver;
        InputStream is = null;
        
    	try {
            resolver = contxt.getContentResolver();
            is = resolver.openInputStream(uri);

            if(x == -1){x = 0;}
            if(y == -1){y = 0;}
            if(w == -1){w = opt.outWidth;}
            if(h == -1){h = opt.outHeight;}
            
	        // Bounds are checked against the dimensions recorded in opt by the caller's
	        // bounds-only decode.
	        if(x >= opt.outWidth){
	            LogPrintF.d(TAG, "Load Bitmap Trim Error : Start X position Error (" + x + " > " + opt.outWidth + ")");
	            return null;
	        }
	        if(y >= opt.outHeight){
	            LogPrintF.d(TAG, "Load Bitmap Trim Error : Start Y position Error (" + y + " > " + opt.outHeight + ")");
	            return null;
	        }
	        
	        if((x+w) > opt.outWidth){
	            LogPrintF.d(TAG, "Load Bitmap Trim Error : Width Error (w:" + w + "+ x:" + x + " > " + opt.outWidth + ")");
	            return null;
	        }
	
	        if((y+h) > opt.outHeight){
	            LogPrintF.d(TAG, "Load Bitmap Trim Error : Height Error (h:" + h + "+ y:" + y + " > " + opt.outHeight + ")");
	            return null;
	        }
	
	        Rect rectBase = new Rect(x, y, x+w, y+h);
	        
	        BitmapFactory.Options opt2 = new BitmapFactory.Options();
	        opt2.inSampleSize = checkLoadSize(this.contxt, uri);
	        opt2.inJustDecodeBounds = false;
	        
	        String firstFile = getFileFullPath(this.contxt, uri);
	        // With no dot in the path, lastIndexOf gives -1 and the whole path is compared as the
	        // extension.
	        String extension = firstFile.substring(firstFile.lastIndexOf(".") + 1).toLowerCase();
            
	    	if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png")) {
	    				
				// For these extensions checkLoadSize returns 1, so the region comes back exactly w
				// by h and the 0,0,w,h crop below covers it.
				bitmap = bmpdec.decodeRegion(rectBase, opt2);
				if(rotate){
    	    		Matrix m = new Matrix();
    	    		m.postRotate(-90);		
    	    		m.postScale(scale, scale);
    	    		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,m, true);
				}else{
    	    		Matrix m = new Matrix();		
    	    		m.postScale(scale, scale);
    	    		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,m, true);
				}
				LogPrintF.d(TAG, "loadbitmaptrim");
	
	    	} else{
            	// Other formats are decoded whole from the stream opened above and then cropped;
            	// the stream is not read on the region path.
            	Bitmap srcBitmap = BitmapFactory.decodeStream(is, null, opt2);       
            	Bitmap trimBitmap = Bitmap.createBitmap(srcBitmap, x, y, w, h);
            	
            	if(rotate){
            		Matrix m = new Matrix();
            		m.postRotate(-90);		
            		m.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(trimBitmap, 0, 0, w, h,m, true);	    	
            	}else{
            		Matrix m = new Matrix();		
            		m.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(trimBitmap, 0, 0, w, h,m, true);
            	}
            	  
    			LogPrintF.d(TAG, "loadbitmaptrim");
	    	}
	
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	        			
		}
    	
    	return bitmap;
	}
	
	/**
	 * BASEFILE or a single-file result returns entry 0; otherwise pno selects strip pno+1, and a
	 * pno not below getNum returns null.
	 */
	public String getDivideFile(int pno){
		String ret = null;
		if(divFileList!=null){
			if(pno==BASEFILE) {
				ret = divFileList.get(0);
			}else if(getNum()==1){
				ret = divFileList.get(0);
			}else if(getNum()>pno){
				ret=divFileList.get(pno+1);
			} 		
		}
		return ret;
	}
	
    private String getPath(final Context context, final Uri uri) {
	    return uri.getPath();    	
	}
    public int getFileWidth(){
    	if(divFileList==null)return 0;    			
		return divideWidth;
    }

    /**
     * -1 or a single-file result returns entry 0, the whole output height. Otherwise it returns
     * the height of strip pno+1, or 0 when that index is outside the list.
     */
    public int getFileHeight(int pno){
    	int ret = 0;
    	if(divFileList!=null){
    		if(pno==-1&&divideHeight.size()>0){
    			ret = divideHeight.get(0);
    		}else if(getNum()==1&&divideHeight.size()>0){
    			ret = divideHeight.get(0);
    		}else if(getNum()>=pno){
    			if(divideHeight.size()>pno+1)ret = divideHeight.get(pno+1);
    		}    			
    	}
		return ret;
    }     
    /**
     * Fits the image to the printable area (paper minus twice the offset on each axis) at 600 per
     * unit, or 300 for DRAFT quality. It sets rotate, scale and baseImgTrim, and divideJpeg uses
     * those fields rather than the returned mode. The mode table and quality entry 0 are fixed, so
     * quality always comes from the first command in the list.
     */
    private int scaleMode(Uri uri){       
		SettingData.getInstance();
		int mode = 1;
		int qualityData = 0;
		int retMode;
		int imgSizeWidth, imgSizeHeight;
        float paperScaleWidth, paperScaleHeight;
	    PaperTable papertable = PaperTable.getInstance();
	    ArrayList<PaperTable.SizeData> paperSizeList = papertable.getPaperSizeList(mode);  
	    ArrayList<PaperTable.SizeData> paperOffsetList = papertable.getPaperOffsetList(mode);  
	    
	    ArrayList<String> qualityCmdList = papertable.getQualityCommandList(mode);
	    String quality = qualityCmdList.get(qualityData);
	    
	    PaperTable.SizeData paperData = paperSizeList.get(paperSize);
	    PaperTable.SizeData offsetData = paperOffsetList.get(paperSize);
		BitmapFactory.Options opt = new BitmapFactory.Options();

		ContentResolver resolver = contxt.getContentResolver();
		InputStream is = null;
		LogPrintF.d("Canvas", "loadPath : " + uri);
		
        try {
			is = resolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		} 
        opt.inSampleSize = checkLoadSize(contxt, uri);        
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);
        
        try{   
        	if(is!=null){
	            is.close();
	        }        		        
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		} 
        
        float resolution = 600.0f;
        if(quality.equals("DRAFT"))resolution = 300.0f;
        
	    // The same orientation test as checkRotate, but on the printable area instead of the whole
	    // paper.
	    float rateW = opt.outWidth / (paperData.width - (2 * offsetData.width));
	    float rateH = opt.outHeight / (paperData.height - (2 * offsetData.height));
	    float rateRotW = opt.outHeight / (paperData.width - (2 * offsetData.width));
	    float rateRotH = opt.outWidth / (paperData.height - (2 * offsetData.height));
	    float rate = (rateW<rateH)?rateW:rateH;
	    float rateRot = (rateRotW<rateRotH)?rateRotW:rateRotH;
        
        paperScaleWidth = (paperData.width - (2 * offsetData.width)) * resolution;
        paperScaleHeight = (paperData.height - (2 * offsetData.height)) * resolution;
        imgSizeWidth = opt.outWidth;
        imgSizeHeight = opt.outHeight;
        
        if(rateRot>rate){
        	rotate = true; // DrawBitmap Rotate
        	// Borderless branches crop the image to the paper's aspect ratio and center the cut;
        	// bordered branches keep the whole image and scale it to fit one side.
        	if(rateRotW>rateRotH){ // print Bitmap LandScape
        		if(offsetData.width==0){
                	retMode = SCALEMODE_BL_ROTATE_HEIGHT;
                	// The source width becomes the output height after rotation, so scale maps it
                	// onto the printable height.
                	scale = paperScaleHeight/imgSizeWidth;
                	float setHeight = imgSizeWidth*paperScaleWidth/paperScaleHeight;
                	float heightGap = imgSizeHeight - setHeight;
                	baseImgTrim = new Rect(0,(int)(heightGap/2.0f),imgSizeWidth,(int)setHeight);        			
        		}else{
                	retMode = SCALEMODE_ROTATE_WIDTH;
                	scale = paperScaleWidth/imgSizeHeight;
                	int setWidth = imgSizeHeight;
                	int widthGap = imgSizeWidth-setWidth;                		
                	baseImgTrim = new Rect(0,0,imgSizeWidth,imgSizeHeight);        			    		        			
        		}    		
        	}else{ // print Bitmap Portrate                         
        		if(offsetData.width==0){
                	retMode = SCALEMODE_BL_ROTATE_WIDTH;
                	scale = paperScaleWidth/imgSizeHeight;
                	float setWidth = imgSizeHeight*paperScaleHeight/paperScaleWidth;
                	float heightGap = imgSizeWidth - setWidth;
                	baseImgTrim = new Rect((int)(heightGap/2.0f),0,(int)setWidth,imgSizeHeight);
            		}else{
                	retMode = SCALEMODE_ROTATE_HEIGHT;
                	scale = paperScaleHeight/imgSizeWidth;
                	int setHeight = imgSizeHeight;
                	int heightGap = imgSizeWidth - setHeight;                    	
                	baseImgTrim = new Rect(0, 0,imgSizeWidth, imgSizeHeight);                		    		        			
        		}
        	}
        }else{
        	rotate = false; // DrawBitmap NoRotate
        	if(rateW>rateH){ // print Bitmap LandScape
        		if(offsetData.width==0){
                	retMode = SCALEMODE_BL_NORMAL_HEIGHT;
                	scale = paperScaleHeight/imgSizeHeight;
                	float setWidth = imgSizeHeight*paperScaleWidth/paperScaleHeight;
                	float widthGap = imgSizeWidth - setWidth;
                	baseImgTrim = new Rect ((int)(widthGap/2.0f),0,(int)setWidth,imgSizeHeight);
        		}else{                        		
                	retMode = SCALEMODE_NORMAL_WIDTH;
                	scale = paperScaleWidth/imgSizeWidth;
                	int setHeight = imgSizeHeight;
                	int heightGap = imgSizeHeight-setHeight;
                	baseImgTrim = new Rect(0,0,imgSizeWidth, imgSizeHeight);
        		}    		
        	}else{ // print Bitmap Portrate
        		// Example for the borderless portrait case: printable 8x10 at 600 gives 4800x6000.
        		// A 2400x4000 image then gets scale 2.0 and setHeight 2400*6000/4800 = 3000, and
        		// the gap of 1000 yields trim (0,500,2400,3000), which scales to 4800x6000.
        		if(offsetData.width==0){
                	retMode = SCALEMODE_BL_NORMAL_WIDTH;
                	scale = paperScaleWidth/imgSizeWidth;
                	float setHeight = imgSizeWidth*paperScaleHeight/paperScaleWidth;
                	float heightGap = imgSizeHeight - setHeight;
                	baseImgTrim = new Rect(0,(int)(heightGap/2.0f),imgSizeWidth,(int)setHeight);
        		}else{
                	retMode = SCALEMODE_NORMAL_HEIGHT;
                	scale = paperScaleHeight/imgSizeHeight;
                	int setWidth = imgSizeWidth;
                	int widthGap = imgSizeWidth - setWidth;
                	baseImgTrim = new Rect (0,0,imgSizeWidth, imgSizeHeight);
        		}
        	}
        }
        
        return retMode;
    }
	
    /**
     * Returns 1 for jpeg, jpg and png, which are decoded by region. For other types it picks a
     * power-of-two sample size so the decoded image at 3 bytes per pixel fits in a quarter of
     * available memory. Example: 8000x6000 needs 144,000,000 bytes, and with 200,000,000 available
     * one halving gives 36,000,000, below the 50,000,000 quarter, so the size is 2.
     */
    private int checkLoadSize(Context context, Uri uri){

        int loadedSize = 1;
        
        String firstFile = getFileFullPath(this.contxt, uri);
        int pos = firstFile.lastIndexOf(".");
        String extension = firstFile.substring(pos + 1).toLowerCase();
        
    	if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png")) {
    		loadedSize = 1;
    	} else {

    	
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        am.getMemoryInfo(mi);
	                
	        InputStream is; 
	        try {
	            is = context.getContentResolver().openInputStream(uri);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            // If the source cannot be opened, no reduction is applied.
	            return loadedSize;
	        }
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(is, null, opt);
	        
	        try {
	        	if(is!=null){
		        	is.close();
	        	}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	
	        int pow = 0;
	        int nbitmap = (opt.outWidth >> pow) * (opt.outHeight >> pow) * 3; // number of bytes used for the bitmap
	        while(nbitmap > mi.availMem/4){ // shrink until the bitmap fits in a quarter of the available memory
	
	            pow++;
	            nbitmap = (opt.outWidth >> pow) * (opt.outHeight >> pow) * 3; // number of bytes used for the bitmap
	        }
	        		
	        loadedSize = 1 << pow;     // convert the power of two to the corresponding sample size
	        
	        LogPrintF.d(TAG, "loadedSize : size = " + loadedSize);

        }
        
        return loadedSize;
    }
    
    /**
     * The extension checks in checkLoadSize and loadBitmapTrim rely on this path, so a Uri whose
     * path lacks a file extension goes down the non-region route.
     */
    private String getFileFullPath(final Context context, final Uri uri) {
	    return uri.getPath();    	
	}

}
