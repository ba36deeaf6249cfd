/*
 * Builds the byte stream for one print job: a PJL text header and footer, and a binary PCL XL job
 * with session, page and image-block sections. setPrintFile stores the image source and calls
 * updateParameter, which loads the paper, media-type and quality tables for the current printer
 * model. It also chooses the resolution and the page offsets, cursor and border flag from the
 * image size and paper geometry. The createPCLXL_* methods read that state, so updateParameter
 * must run first. The expected order is header, then for each page a page header, one block header
 * per image block, a page footer, and finally the job footer.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.Uri;

import com.obletix.eprint.sprint.common.Constants;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.runable.BootRunnable;
import com.obletix.eprint.sprint.ui.JpegDivide;
import com.obletix.eprint.sprint.ui.PrinterNames;
import com.obletix.eprint.ui.PrintUpActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Every PCL XL builder returns an ArrayList<Byte> and the public create methods flatten it with
 * byteArraytobyte, so sections can be concatenated in any order the caller needs.
 */
public class PrintCommand {
	/**
	 * Charset name used only by pjl_escape when turning its byte array into a String.
	 */
	private final String encode = "UTF-8";
	/**
	 * These five tables are replaced on every updateParameter call with the entries for the
	 * selected model; paperSize, mediaType and the quality setting are used as indexes into them.
	 */
	private ArrayList<String> paperCommandList;
	private ArrayList<PaperTable.SizeData> paperSizeList;
	private ArrayList<PaperTable.SizeData> paperOffsetList;
	private int[] paperTypeData;
	private ArrayList<String> qualityCmdList;
	/**
	 * Supplies image width, per-block heights and per-block byte sizes; it must be set through
	 * setPrintFile before updateParameter or any block header is built, or the calls on it fail.
	 */
	JpegDivide divide = null;

	/**
	 * userName, hostID and printerName are not changed by the code here and go only into the PJL
	 * header.
	 */
	private String userName = "1ClickPrint";// 共通 
	private Uri insFile;
	private String hostID = "1Click";// 共通 
	private String printerName = "Funai JF130";
	private String colorModel	= "";// D1以外共通
	private String sharpness = "OFF";// D1以外共通 OFF
	private String quality = "90%";//可変
	private String inkSet	= "AUTOMATIC";// D1以外共通
	private String econoMode = "";// D1以外共通
	private String pageMode = "NORMAL";// D1以外共通 NORMAL
	/**
	 * updateParameter sets both to 600, or to 300 when the quality string is DRAFT; they are
	 * written as the units-per-measure values and used to scale the offsets.
	 */
	private int resolution_x = 600;
	private int resolution_y = 600;

	// multi page
	private final int DUPLEXMODE_SIMPLEX  	= 0;// 片面印刷
	private final int DUPLEXMODE_DUPLEXTOP 	= 1;// 両面印刷(上)
	private final int DUPLEXMODE_DUPLEXSIDE 	= 2;// 横面印刷(横)
	/**
	 * updateParameter resets this to simplex, and pclxl_SimplexPageMode picks its bytes from it.
	 */
	private int duplexMode = DUPLEXMODE_SIMPLEX;
	/**
	 * True when the selected paper has a zero offset on either axis; it decides whether
	 * pclxl_MediaBorder contributes anything and whether the image position goes into the origin
	 * or the cursor.
	 */
	private boolean border = false;

	/**
	 * Index into paperTypeData, read from the settings for the current model family.
	 */
	private int mediaType = 0;

	private final int COLORSPACE_GRAY = 1;
	private final int COLORSPACE_RGB  = 2;
	private final int COLORSPACE_BW   = 3;
	/**
	 * One byte of this value is written by pclxl_SetColorSpace; updateParameter always sets it
	 * back to RGB.
	 */
	private int colorSpace 			= COLORSPACE_RGB; // 可変
	private int halftone 			= 0;
	private int theshold 			= 0x08;

	/**
	 * Page origin written by pclxl_SetPageOrigin; zeroed by updateParameter when the border flag
	 * is set.
	 */
	private int pageOffsetX 		= 80;
	private int pageOffsetY 		= 100;
	/**
	 * Image start written by pclxl_SetCursor; setCursorY advances after each block, so only
	 * updateParameter brings it back to its start value.
	 */
	private int setCursorX 			= 0;
	private int setCursorY 			= 0;

	/**
	 * Filled from divide in updateParameter and used for the offset computation and the log
	 * output.
	 */
	private int sourceWidth =0;
	private int sourceHeight=0;

	private Context contxt = null;
	public static int copyNum = 1;
	/**
	 * Static, so the index chosen by any instance is shared by all of them and survives when no
	 * printer model is found.
	 */
	public static int paperSize=0;

	public PrintCommand(Context context){
		contxt = context;
	}
	/**
	 * Stores the file and image source, then recomputes all job parameters, so it must be called
	 * before any create method.
	 */
	public void setPrintFile(Uri filename,JpegDivide div){
		insFile = filename;
		divide = div;
		
		updateParameter();
	}
	/**
	 * Reads the settings for the first printer entry's model, loads that model's tables, then
	 * derives the resolution, page offsets, cursor and border flag from the image size and the
	 * paper geometry.
	 */
	public void updateParameter(){
		SettingData settingData = SettingData.getInstance(contxt);
		int mod_type = PaperTable.PAPERMODEL_LEO;
		int qualityData = 0;
		// When no printer entry is returned, the model stays LEO, paperSize and mediaType keep
		// their previous values, and the quality index is 0.
		PrinterNames names = BootRunnable.getPrinterData(0);
		if(names!=null){
			switch(names.getModel()){
			case Constants.PRINTER_MODEL_LEO:
				mod_type = PaperTable.PAPERMODEL_LEO;
				// The setting is stored zero-based while the tables are indexed one-based; a
				// stored 0 selects table entry 1.
				paperSize = settingData.getSettingInt(SettingData.KEY_PAPERSIZE)+1;
				mediaType = settingData.getSettingInt(SettingData.KEY_PAPERTYPE);
				qualityData = settingData.getSettingInt(SettingData.KEY_PRINTQUALITY);
				break;
			case Constants.PRINTER_MODEL_LEO_P:
				mod_type = PaperTable.PAPERMODEL_LEO_P;
				paperSize = settingData.getSettingInt(SettingData.KEY_PAPERSIZE)+1;
				mediaType = settingData.getSettingInt(SettingData.KEY_PAPERTYPE);
				qualityData = settingData.getSettingInt(SettingData.KEY_PRINTQUALITY);
				break;
			// MARS and SATURN read the *_LBP setting keys, while the other models read the plain
			// keys.
			case Constants.PRINTER_MODEL_MARS:
				mod_type = PaperTable.PAPERMODEL_MARS;
				paperSize = settingData.getSettingInt(SettingData.KEY_PAPERSIZE_LBP)+1;
				mediaType = settingData.getSettingInt(SettingData.KEY_PAPERTYPE_LBP);
				qualityData = settingData.getSettingInt(SettingData.KEY_PRINTQUALITY_LBP);
				break;
			case Constants.PRINTER_MODEL_SATURN:
				mod_type = PaperTable.PAPERMODEL_SATURN;
				paperSize = settingData.getSettingInt(SettingData.KEY_PAPERSIZE_LBP)+1;
				mediaType = settingData.getSettingInt(SettingData.KEY_PAPERTYPE_LBP);
				qualityData = settingData.getSettingInt(SettingData.KEY_PRINTQUALITY_LBP);
				break;
			case Constants.PRINTER_MODEL_FUNAI_LEO:
				mod_type = PaperTable.PAPERMODEL_FUNAI_LEO;
				paperSize = settingData.getSettingInt(SettingData.KEY_PAPERSIZE)+1;
				mediaType = settingData.getSettingInt(SettingData.KEY_PAPERTYPE);
				qualityData = settingData.getSettingInt(SettingData.KEY_PRINTQUALITY);
				break;
			}
		}

		PaperTable tab = PaperTable.getInstance();
		paperCommandList = tab.getPaperCommandList(mod_type);
		paperSizeList = tab.getPaperSizeList(mod_type);
		paperOffsetList = tab.getPaperOffsetList(mod_type);
		paperTypeData = tab.getTypeCommandList(mod_type);
		qualityCmdList = tab.getQualityCommandList(mod_type);

		// qualityData must be a valid index into the model's quality list; an out-of-range value
		// throws here.
		quality = qualityCmdList.get(qualityData);
		colorModel	= "";
		sharpness = "OFF";
		inkSet	= "AUTOMATIC";
		econoMode = "OFF";
		pageMode	= "NORMAL";

		// Only the upper bound is checked; an index past the table is reset to entry 1 and saved
		// as 0 under KEY_PAPERSIZE, whichever model is selected.
		if(paperSize >= paperSizeList.size()){
			paperSize = 1;
			settingData.setSettingInt(SettingData.KEY_PAPERSIZE,paperSize-1);
		}

		sourceWidth = divide.getFileWidth();
		sourceHeight = divide.getFileHeight(-1);
		
		float widthsize = sourceWidth;
		float heightsize = sourceHeight;
		
		PaperTable.SizeData paper = paperSizeList.get(paperSize);
		PaperTable.SizeData offset = paperOffsetList.get(paperSize);

		// Ratio of image size to printable size on each axis. For example, paper 8 by 10 with
		// offsets 1 and 1 gives a printable area of 6 by 8; a 1200 by 2400 image gives tmpw 200
		// and tmph 300.
		float tmpw = widthsize/(paper.width - (offset.width*2));
		float tmph = heightsize/(paper.height - (offset.height*2));

		// DRAFT quality halves the resolution, and the offsets below are scaled with it.
		float res = 600;
		if(quality.equals("DRAFT")){
			res = 300;
		}

		// In the wider-than-tall case the X offset is the paper's side offset and Y centres the
		// image height. Otherwise, in the example above, X is (8*600-1200)/2 = 1800 and Y is 1*600
		// = 600.
		if(tmpw >= tmph){
			resolution_x = (int)res;
			resolution_y = (int)res;

			float scalesize = heightsize;
			float newoffsetX = (paper.height * res - scalesize)/2.0f;
			pageOffsetX = (int)(offset.width * resolution_x);
			pageOffsetY = (int)(newoffsetX );
		}else{
			resolution_x = (int) res;
			resolution_y = (int) res;

			float scalesize = widthsize;
			float newoffsetY = (paper.width * res - scalesize)/2.0f;
			pageOffsetX = (int) (newoffsetY);
			pageOffsetY = (int) (offset.height * resolution_x);
		}
		// With both offsets non-zero the position stays in the page origin and the cursor starts
		// at 0. With either offset zero, the computed position moves into the cursor and the
		// origin becomes 0,0.
		if(offset.width != 0 && offset.height != 0){
			border = false;
			setCursorX = 0;
			setCursorY = 0;
		}else{
			border = true;
			setCursorX = pageOffsetX;
			setCursorY = pageOffsetY;
			pageOffsetX = 0;
			pageOffsetY = 0;
		}
		LogPrintF.d("Canvas", "PrintStatus");
		LogPrintF.d("Canvas", "Width, Height : "+sourceWidth+", "+sourceHeight);
		LogPrintF.d("Canvas", "offset : "+pageOffsetX+", "+pageOffsetY);
		LogPrintF.d("Canvas", "Cursor : "+setCursorX+", "+setCursorY);
		LogPrintF.d("Canvas", "border : "+(border ? "true":"false"));
		LogPrintF.d("Canvas", "Resolution : "+resolution_x);

		// Duplex mode, colour space, halftone and threshold are set to fixed values on every
		// update, whatever values they held before.
		duplexMode = DUPLEXMODE_SIMPLEX;
		colorSpace 			= COLORSPACE_RGB;
		halftone 			= 0;
		theshold 			= 0x08;
	}
	/**
	 * PJL変換 (ヘッダ)
	 *
	 * <pre>
	 * PJL変換処理を行う
	 * </pre>
	 *
	 * @return String 変換後データ
	 */
	public String pjl_Head() {
		// Builds the PJL text header line by line from the fields set by updateParameter and the
		// values read from PrintUpActivity; each line ends in a newline, and the job name is the
		// Uri's string form.
		String retStr;// リターン用文字列
		retStr = pjl_escape();
		retStr += "";
		// The auth code, the order number and the sign message come from static members of
		// PrintUpActivity, so they must be set there before the header is built.
		retStr += "@PJL SET FAUTHCODE=" + PrintUpActivity.authCode + "\n";
		retStr += "@PJL SET FPRINTFILEID=" + PrintUpActivity.printOrderNo + "\n";
		retStr += "" + PrintUpActivity.signMsg+"\n";
		retStr += "@PJL SET STRINGCODESET=UTF8" + "\n";
		retStr += "@PJL SET USERNAME=\"" + userName + "\"\n";
		retStr += "@PJL SET LMULTIPAGEPRINT=OFF" + "\n";
		retStr += "@PJL COMMENT " + printerName + "\n";
		retStr += "@PJL LJOBINFO USERID=\"" + userName + "\" HOSTID=\"" + hostID + "\"\n";
		retStr += "@PJL SET JOBNAME=\"" + insFile + "\"\n";
		retStr += "@PJL SET TIMEOUT=0\n";
		retStr += "@PJL SET LCOLORMODEL=" + colorModel + "\n";
		retStr += "@PJL SET LSHARPEN=" + sharpness + "\n";
		retStr += "@PJL SET PRINTQUALITY=" + quality + "\n";
		retStr += "@PJL SET LINKSET=" + inkSet + "\n";
		retStr += "@PJL SET ECONOMODE=" + econoMode + "\n";
		retStr += "@PJL SET LPAGEMODE=" + pageMode + "\n";
		retStr += "@PJL SET PAGEPROTEXT=OFF\n";
		// Only the X resolution is sent here; both axes are always equal after updateParameter.
		retStr += "@PJL SET RESOLUTION=" + resolution_x + "\n";
		retStr += "";
		return retStr;
	}

	/**
	 *
	 * PJL変換 (フッタ)
	 *
	 * <pre>
	 * PJL変換処理を行う
	 * </pre>
	 *
	 * @return String 変換後データ
	 */
	public String pjl_Foot() {
		// The footer wraps its single PJL line between two copies of the escape sequence.
		String retStr;// リターン用文字列
		retStr = pjl_escape();
		retStr += "";
		retStr += "@PJL LPORTROTATE\n";
		retStr += pjl_escape();
		return retStr;
	}

	/**
	 * PJLエスケープコマンド
	 *
	 * <pre>
	 * PJL変換処理を行う
	 * </pre>
	 *
	 * @return String 変換後文字列
	 */
	private String pjl_escape() {
		// Decodes the fixed escape byte array with the UTF-8 charset; if that charset were
		// rejected, the method would print the stack trace and return null.
		byte[] pjlESC = {};
		String retStr = null;// リターン用文字列
		try {
			retStr = new String(pjlESC, encode); // エンコード処理
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/*
	 * PCLXL
	 */
	public byte[] createPCLXL_Header(){
		// Job prologue: the header comment line, then the session opening, then the data-source
		// opening, in that order.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_HeaderComment());
		retData.addAll(pclxl_BeginSession());
		retData.addAll(pclxl_OpenDataSource());

		return byteArraytobyte(retData);
	}
	/**
	 * Page prologue: page start with media settings, then page scale, line settings, colour space
	 * and page origin; it reads border, paperSize, mediaType and the page offsets set by
	 * updateParameter.
	 */
	public byte[] createPCLXL_PageHeader(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_BeginPage());
		retData.addAll(pclxl_SetPageScale());
		retData.addAll(pclxl_SetLineCap());
		retData.addAll(pclxl_SetLineJob());
		retData.addAll(pclxl_SetColorSpace());
		retData.addAll(pclxl_SetPageOrigin());
		
		return byteArraytobyte(retData);
	}
	/**
	 * One image block: position, image description, read command and a length prefix. The block's
	 * own bytes are not added here, and num is the block index passed to divide.
	 */
	public byte[] createPCLXL_BlockHeader(int num){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_SetROP());
		// pclxl_SetCursor advances setCursorY as a side effect, so each block header must be built
		// once and in block order for the positions to stack correctly.
		retData.addAll(pclxl_SetCursor(num));
		retData.addAll(pclxl_BeginImage(num));
		retData.addAll(pclxl_ReadImage(num));
		retData.addAll(pclxl_ImageData(num));
		
		return byteArraytobyte(retData);
	}
	public byte[] createPCLXL_PageFooter(){
		// Page end, carrying the copy count.
		return byteArraytobyte(pclxl_EndPage());
	}
	/**
	 * Job epilogue: closes the data source and then ends the session, the reverse of the order
	 * used in createPCLXL_Header.
	 */
	public byte[] createPCLXL_Footer(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_CloseDataSource());
		retData.addAll(pclxl_EndSession());
		
		return byteArraytobyte(retData);
	}
	/*
	 * pclxl_Command
	 */
	//１．セッションの開始
	private ArrayList<Byte> pclxl_HeaderComment(){
		// Writes the fixed ASCII comment text followed by a line feed; getBytes uses the platform
		// default charset.
		ArrayList<Byte> retData;
		String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation";
		byte[] endStr = {0x0a};
	
		try{
			retData = new ArrayList<Byte>();
			retData.addAll(convertArrayByte(new byte[]{}));
			retData.addAll(convertArrayByte(comment.getBytes()));
			retData.addAll(convertArrayByte(endStr));
		}catch(NullPointerException e){
			// On a NullPointerException this returns null instead of a list.
			retData = null;
		}
		return retData;
	}
	/**
	 * The session attributes (units per measure, measure and error report) are appended before the
	 * session command byte, because each attribute must come before the operator it applies to.
	 */
	private ArrayList<Byte> pclxl_BeginSession(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] data = {0x41};

		retData.addAll(pclxl_UnitsPerMeasure());
		retData.addAll(pclxl_Measure());
		retData.addAll(pclxl_ErrorReport());
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	/**
	 * Writes the X and Y resolution as two little-endian bytes each; for 600 that gives 0x58 0x02.
	 */
	private ArrayList<Byte> pclxl_UnitsPerMeasure(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] header = {(byte)0xd1};
		
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(resolution_x, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(resolution_y, 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		}catch(NullPointerException e){
			retData = null;
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_Measure(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] data = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x86};

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	private ArrayList<Byte> pclxl_ErrorReport(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	//２．ファイルを開く
	private ArrayList<Byte> pclxl_OpenDataSource(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] sourceType = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x88};
		byte[] cmd = {0x48};
		try {
			retData.addAll(convertArrayByte(sourceType));
			retData.addAll(convertArrayByte(new byte[]{}));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	//３．ページの開始
	private ArrayList<Byte> pclxl_BeginPage(){
		// The media attributes are gathered in a fixed order and the page-start command byte is
		// appended last.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] cmd = {0x43};
		try {
			retData.addAll(pclxl_MediaSource());
			retData.addAll(pclxl_Orientation());
			retData.addAll(pclxl_SimplexPageMode());
			retData.addAll(pclxl_MediaType());
			retData.addAll(pclxl_LOFCopies());
			// The border attribute is included only when pclxl_MediaBorder returns bytes, which
			// happens only when border is true.
			ArrayList<Byte> borderArray = pclxl_MediaBorder();
			if(!borderArray.isEmpty())	retData.addAll(borderArray);
			retData.addAll(pclxl_MediaSize());

			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_MediaSource(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_Orientation(){
		byte[] data = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x28};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	/**
	 * Chooses the bytes from duplexMode; any value outside the three constants contributes
	 * nothing.
	 */
	private ArrayList<Byte> pclxl_SimplexPageMode(){
		byte[] simplexData = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x34};
		byte[] duplexTopData = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x35};
		byte[] duplexSideData = new byte[]{};
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			switch(duplexMode){
			case DUPLEXMODE_SIMPLEX:
				retData.addAll(convertArrayByte(simplexData));
				break;
			case DUPLEXMODE_DUPLEXTOP:
				retData.addAll(convertArrayByte(duplexTopData));
				break;
			case DUPLEXMODE_DUPLEXSIDE:
				retData.addAll(convertArrayByte(duplexSideData));
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	/**
	 * Writes one byte taken from paperTypeData[mediaType]; an out-of-range mediaType throws
	 * ArrayIndexOutOfBoundsException, which this catch does not handle.
	 */
	private ArrayList<Byte> pclxl_MediaType(){
		byte[] header = {(byte)0xc0};
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(paperTypeData[mediaType], 1)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * The copy count is read from PrintUpActivity.copyNum as two little-endian bytes, so counts
	 * above 65535 keep only their low 16 bits.
	 */
	private ArrayList<Byte> pclxl_LOFCopies(){
		byte[] header = {(byte)0xc1};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(PrintUpActivity.copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_MediaBorder(){
		byte[] data = new byte[]{};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		if(border){
			try {
				retData.addAll(convertArrayByte(data));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_MediaSize(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
			// The one-byte count is the string's char count and the following bytes come from
			// getBytes, so the two agree only when each char encodes to a single byte and the
			// string is at most 255 chars.
			retData.addAll(convertArrayByte(byteTableConvert(paperCommandList.get(paperSize).length(),1)));
			retData.addAll(convertArrayByte(paperCommandList.get(paperSize).getBytes()));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	//４．ページ環境設定
	private ArrayList<Byte> pclxl_SetPageScale(){
		// Writes two fixed four-byte values, each in little-endian order through byteTableConvert.
		byte[] header = {(byte)0xd5};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(0x3f800000,4)));
			retData.addAll(convertArrayByte(byteTableConvert(0x3f800000,4)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_SetLineCap(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_SetLineJob(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * Always writes the colour-space value. For GRAY it adds the halftone as one byte, and for BW
	 * it adds the threshold as two bytes; RGB adds nothing further.
	 */
	private ArrayList<Byte> pclxl_SetColorSpace(){
		byte[] header = {(byte)0xc0};
		byte[] footer = {};
		byte[] footer2 = {(byte)0xf8,0x03};

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(colorSpace,1)));

			switch(colorSpace){
			case COLORSPACE_GRAY:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(halftone,1)));
				break;
			case COLORSPACE_BW:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(theshold,2)));
				break;
			}
			retData.addAll(convertArrayByte(footer));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * The origin values go out as two little-endian bytes each, so a negative or too-large offset
	 * is reduced to its low 16 bits.
	 */
	private ArrayList<Byte> pclxl_SetPageOrigin(){
		byte[] header = {(byte)0xd3};

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetX, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetY, 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	//５．イメージデータの送信

	private ArrayList<Byte> pclxl_SetROP(){

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * Writes the current cursor and then moves setCursorY down by this block's height. For
	 * example, blocks of 100 and 120 rows starting at 0 are placed at Y 0 and Y 100, and the
	 * cursor is left at 220.
	 */
	private ArrayList<Byte> pclxl_SetCursor(int num){
		byte[] header = {(byte)0xd3};

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(setCursorX, 2)));
				retData.addAll(convertArrayByte(byteTableConvert(setCursorY, 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
			setCursorY += divide.getFileHeight(num);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Image description in order: colour mapping, depth, source width, source height and
	 * destination size, then the begin-image command byte.
	 */
	private ArrayList<Byte> pclxl_BeginImage(int num){
		byte[] cmd = {(byte)0xb0};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(pclxl_ColorMapping());
			retData.addAll(pclxl_ColorDepth());
			retData.addAll(pclxl_SourceWidth());
			retData.addAll(pclxl_SourceHeight(num));
			retData.addAll(pclxl_DestinationsSize(num));
			retData.addAll(convertArrayByte(cmd));

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_ColorMapping(){
		byte[] data = new byte[]{(byte)0xc0,0x00,(byte)0xf8,(byte)0x64};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_ColorDepth(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * The source width is the same for every block and is read from divide each time rather than
	 * from the cached sourceWidth.
	 */
	private ArrayList<Byte> pclxl_SourceWidth(){
		byte[] header = {(byte)0xc1};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_SourceHeight(int num){
		byte[] header = {(byte)0xc1};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * The destination size is set equal to the source width and block height, so each block is
	 * placed at one device unit per source pixel.
	 */
	private ArrayList<Byte> pclxl_DestinationsSize(int num){
		byte[] header = {(byte)0xd1};
		ArrayList<Byte> retData = new ArrayList<Byte>();
				
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2)));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;		
	}
	/**
	 * Read-image attributes: a fixed start line, the block height, compression and a fixed
	 * checksum-related sequence, followed by the read command byte.
	 */
	private ArrayList<Byte> pclxl_ReadImage(int num){
		byte[] cmd = {(byte)0xb1};
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(pclxl_StartLine());
			retData.addAll(pclxl_BlockHeight(num));
			retData.addAll(pclxl_CompressMode());
			retData.addAll(DirectToPmapChecksum());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;		
	}
	private ArrayList<Byte> pclxl_StartLine(){
		byte[] data = new byte[]{(byte)0xc1,0x00,0x00,(byte)0xf8,(byte)0x6d};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * Same block height as pclxl_SourceHeight, so the read covers exactly the rows declared for
	 * the image.
	 */
	private ArrayList<Byte> pclxl_BlockHeight(int num){
		byte[] header = {(byte)0xc1};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> pclxl_CompressMode(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	private ArrayList<Byte> DirectToPmapChecksum(){
		byte[] data = new byte[]{(byte)0xc2,(byte)0xf1,0x06,0x00,0x00,(byte)0xf8,(byte)0xf5};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * Emits the fixed prefix byte and the block's byte size as four little-endian bytes.
	 */
	private ArrayList<Byte> pclxl_ImageData(int num){
		byte[] data = new byte[]{(byte)0xfa};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileSize(num), 4)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	//６．ページの終了

	private ArrayList<Byte> pclxl_EndPage(){
		// The copy attribute is written before the end-page command byte.
		byte[] cmd = {0x44};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(pclxl_PageCopies());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	/**
	 * Uses the same source and two-byte encoding as pclxl_LOFCopies, so both carry the same copy
	 * count.
	 */
	private ArrayList<Byte> pclxl_PageCopies(){
		byte[] header = {(byte)0xc1};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(PrintUpActivity.copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[]{}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	//７…ファイルを閉じる
	private ArrayList<Byte> pclxl_CloseDataSource(){
		// Single command byte that closes the data source opened in pclxl_OpenDataSource.
		byte[] data = {0x49};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	//８．セッションの終了
	private ArrayList<Byte> pclxl_EndSession(){
		// Single command byte that ends the session started in pclxl_BeginSession; it must be the
		// last section in the stream.
		byte[] data = {0x42};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Returns the low `length` bytes of data in little-endian order. For example, 600 is 00 00 02
	 * 58 from toBytes and becomes 58 02 at length 2; length 1 keeps only 58.
	 */
	private byte[] byteTableConvert(int data,int length){
		byte[] base = toBytes(data);
		int dataLength = base.length;
		byte[] retData = new byte[length];
		int i=0;
		// Reads base from the end, so the least significant byte lands first; when length is below
		// 4, the high bytes are dropped.
		for(; (i < length)&&(i < dataLength); i++){
			retData[i] = base[dataLength - i -1];
		}
		// For lengths above 4 the extra high-order positions are zero-filled, although new byte
		// arrays already start at zero.
		if(length > dataLength){
			for(; i < length; i++){
				retData[i] = 0;
			}
		}

		return retData;
	}

    /**
     * Splits the int into four bytes, most significant first; the unsigned shift keeps the sign
     * bit from spreading into the masked bytes.
     */
    static byte[] toBytes(int value) {// bitで順番に取り出す
    	byte[] result = new byte[4];
    	result[3] = (byte) (value & 0x000000ff);
    	result[2] = (byte) (value >>> 8 & 0x000000ff);
    	result[1] = (byte) (value >>> 16 & 0x000000ff);
    	result[0] = (byte) (value >>> 24 & 0x000000ff);
        return result;
    }

	/**
	 * Boxes each byte into a new list; a null array throws NullPointerException, which is the
	 * exception the builders catch.
	 */
	private ArrayList<Byte> convertArrayByte(byte[] data){
		ArrayList<Byte> retArray = new ArrayList<Byte>();
		for(int i=0; i<data.length; i++){
			retArray.add(data[i]);
		}
		return retArray;
	}
	/**
	 * Unboxes the list back into a primitive array of the same length and order; a null element in
	 * the list would throw when it is unboxed.
	 */
	public byte[] byteArraytobyte(ArrayList<Byte> data){
		byte[] retData = new byte[data.size()];
		for(int i=0;i < data.size(); i++){
			retData[i] = data.get(i);
		}
		return retData;
	}
}
