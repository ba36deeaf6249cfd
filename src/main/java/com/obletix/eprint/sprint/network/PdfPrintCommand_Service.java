/*
 * Builds the parts of a print job: PJL header and footer text, and PCL XL session, page and
 * image-strip headers for a page split into horizontal strips. setPrintFile stores the job file
 * name and calls updateParameter. That method loads the paper tables from PaperTable, resets the
 * quality settings, and works out the resolution, page origin, cursor and border state from the
 * paper size, its offsets and the scan scale. The pjl_ and createPCLXL_ methods read that shared
 * state, so updateParameter must run before them. Each builder joins small per-attribute byte
 * lists and turns them into an array, writing integers low byte first through byteTableConvert.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PdfPrintCommand_Service {

	/**
	 * These are static, so every instance shares them. They hold the rendered page size in pixels,
	 * read by updateParameter and by the source and destination attributes. mPdfBaseHeight is the
	 * height of one image strip, and each block header moves the cursor down by it.
	 */
	public static int mPdfFileWidth = 4910;
	public static int mPdfFileHeight = 7014;
	public static int mPdfBaseHeight = 701;

	/**
	 * Job file name set by setPrintFile. It becomes the PJL job name and the base from which strip
	 * file paths are built.
	 */
	private String insFile;

	/**
	 * Tables loaded from PaperTable by updateParameter. The lists are indexed by paperSize, and
	 * paperTypeData is indexed by mediaType.
	 */
	private ArrayList<String> paperCommandList;
	private ArrayList<PaperTable.SizeData> paperSizeList;
	private ArrayList<PaperTable.SizeData> paperOffsetList;
	private int[] paperTypeData;
	private ArrayList<String> qualityCmdList;

	private final String encode = "UTF-8";
	/**
	 * Job identity strings written into the USERNAME, LJOBINFO and COMMENT lines of the PJL
	 * header.
	 */
	private String userName 	= "1ClickPrint";
	private String hostID 		= "1Click";
	private String printerName 	= "Funai JF130";	//プリンタ名称
	/**
	 * PJL settings written by pjl_Head. updateParameter overwrites each of them, so a value set
	 * before it runs is lost.
	 */
	private String colorModel	= "";
	private String sharpness 	= "OFF";
	private String inkSet 		= "AUTOMATIC";
	private String econoMode 	= "";
	private String pageMode 	= "NORMAL";
	/**
	 * Device resolution, written as two bytes each in the units-per-measure attribute. Both
	 * branches of updateParameter set the two to the same scaled value.
	 */
	private int resolution_x	= 600;
	private int resolution_y	= 600;
	/**
	 * Duplex codes matched in pclxl_SimplexPageMode.
	 */
	private final int DUPLEXMODE_SIMPLEX = 0;
	private final int DUPLEXMODE_DUPLEXTOP = 1;
	private final int DUPLEXMODE_DUPLEXSIDE = 2;
	/**
	 * duplexMode is what the page header reads. mduplexMode holds the constructor's request and is
	 * copied into duplexMode only when updateParameter runs.
	 */
	private int duplexMode		= DUPLEXMODE_SIMPLEX;
	private int mduplexMode		= DUPLEXMODE_SIMPLEX;
	/**
	 * Copy count, written as two bytes at both page begin and page end. A value above 65535 keeps
	 * only its low 16 bits, so 65537 is sent as 1.
	 */
	private int copyNum			= 1;
	/**
	 * True when the chosen paper has a zero horizontal or vertical offset. In that case the border
	 * attribute is sent, and the computed offsets move from the page origin to the cursor.
	 */
	private boolean border 		= false;
	/**
	 * Index into the paper tables. updateParameter resets an index at or past the end of the size
	 * list to 1.
	 */
	private int paperSize 		= 5;
	/**
	 * Index into paperTypeData. That entry is sent as one byte, so only its low 8 bits reach the
	 * output.
	 */
	private int mediaType 		= 0;
	private String quality 			= "DRAFT";
	/**
	 * Color space codes. The chosen code is sent as a single byte, and gray or black-and-white add
	 * a halftone or threshold value after it.
	 */
	private final int COLORSPACE_GRAY 	= 1;
	private final int COLORSPACE_RGB 	= 2;
	private final int COLORSPACE_BW 	= 3;
	private int colorSpace 		= COLORSPACE_RGB;
	private int halftone			= 0;
	private int theshold			= 8;
	/**
	 * Page origin and strip cursor, in device dots. updateParameter fills one pair and zeroes the
	 * other depending on border.
	 */
	private int pageOffsetX		= 0;
	private int pageOffsetY		= 0;
	private int setCursorX		= 0;
	private int setCursorY		= 0;
	/**
	 * Copied from the static page size by updateParameter, which uses them to compare the fit
	 * ratios and to center the page.
	 */
	private int sourceWidth		= 0;
	private int sourceHeight	= 0;

	//認証
	private String authCode;
	/**
	 * Authentication values from the constructor. pjl_Head writes authCode and printFileId after
	 * their PJL keys and signMsg as a bare line. A null value comes out as the text null through
	 * string concatenation.
	 */
	private String printFileId;
	private String signMsg;

	/**
	 * Scale applied to the base 600 resolution, so 1.5 gives 900. Only the six-argument
	 * constructor sets it.
	 */
	private float dpiScan;


	public PdfPrintCommand_Service() {

	}

	/**
	 * Only stores the authentication strings, duplex request, scan scale and copy count. Nothing
	 * is derived here, so setPrintFile or updateParameter must run before any output is built.
	 */
	public PdfPrintCommand_Service(float startDpiScan, int commandDuplex, String authCode, String printFileId,
										   String signMsg, int copyNum) {
		this.authCode = authCode;
		this.printFileId = printFileId;
		this.signMsg = signMsg;
		// 表背割り当ての設定
		this.mduplexMode = commandDuplex;

		this.dpiScan = startDpiScan;
		this.copyNum = copyNum;
	}

	/**
	 * Call this before the builders. It sets the job name and strip path base, then recomputes
	 * every derived setting through updateParameter.
	 */
	public void setPrintFile(String filename) {
		insFile = filename;
		updateParameter();
	}

	/**
	 * Safe to call at any point before the page bytes are built, because copyNum is read only when
	 * the page header and footer are assembled.
	 */
	public void setCopyNum(int copyNum) {
		this.copyNum = copyNum;
	}

	/**
	 * For each axis, divides the page size by the printable paper length (paper size minus twice
	 * its offset). The larger ratio picks the axis to match. That axis keeps its margin offset
	 * converted to dots, and the other axis is centered at half of (paper length in dots minus
	 * page length). With res 600, paper height 12 and page height 7014, the centered offset is
	 * (7200-7014)/2 = 93.
	 */
	public void updateParameter() {
		int printerCommand = 1;
		PaperTable paperTable = PaperTable.getInstance();
		paperCommandList = paperTable.getPaperCommandList(printerCommand);
		paperSizeList = paperTable.getPaperSizeList(printerCommand);
		paperOffsetList = paperTable.getPaperOffsetList(printerCommand);
		paperTypeData = paperTable.getTypeCommandList(printerCommand);
		qualityCmdList = paperTable.getQualityCommandList(printerCommand);

		// Common Setting for All low level model
		quality = "DRAFT";	//印刷品質
		colorModel = "";	//プリンタモデル
		sharpness = "OFF";	//シャープネス
		inkSet 	= "AUTOMATIC";
		econoMode = "OFF";
		pageMode = "NORMAL";// 印刷モード

		// Keeps the table lookups below inside the list. The fallback index is 1, not 0.
		if(paperSize >= paperSizeList.size()) {
			paperSize = 1;
		}

		int pdfWidth = mPdfFileWidth;
		int pdfHeight = mPdfFileHeight;
		sourceWidth = pdfWidth;
		sourceHeight = pdfHeight;

		float widthsize 	= sourceWidth;
		float heightsize 	= sourceHeight;
		float tmpw 			= 0.0f;
		float tmph 			= 0.0f;
		// quality was just set to DRAFT, so this base is always multiplied by dpiScan: 600 * 2.0
		// gives 1200.
		float res 			= 600.0f;
		PaperTable.SizeData paper 	 = paperSizeList.get(paperSize);
		PaperTable.SizeData offset  = paperOffsetList.get(paperSize);

		// Page pixels per unit of printable paper on each axis. The larger ratio marks the axis
		// that limits the fit.
		tmpw = widthsize/(paper.width-(offset.width*2.0f));
		tmph = heightsize/(paper.height-(offset.height*2.0f));

		if(quality.equals("DRAFT")) {
			res *= dpiScan;
		}

		// 両方送り、片方送りの場合、倍率の大きい方を合わせる
		if (tmpw>=tmph){
			// 横サイズでマッチング
			resolution_x = (int)res;
			resolution_y = (int)res;
			// Centers the page vertically at half of (paper height in dots minus page height).
			float newoffsetX = (paper.height*res-heightsize)/2.0f;
			// The horizontal origin is the left offset in dots; resolution_x equals res at this
			// point.
			pageOffsetX = (int)(offset.width*(float)resolution_x);
			pageOffsetY = (int)newoffsetX;

		} else {
			// 縦サイズでマッチング
			resolution_x = (int)res;
			resolution_y = (int)res;
			// Centers the page horizontally, while the vertical origin keeps the top offset in
			// dots.
			float newoffsetY = (paper.width*res-widthsize)/2.0f;
			pageOffsetX = (int)newoffsetY;
			pageOffsetY = (int)(offset.height*(float)resolution_x);
		}

		// With both offsets nonzero, the origin keeps the offsets and the cursor starts at 0.
		// Otherwise the offsets move to the cursor, the origin becomes 0, and the border attribute
		// will be sent.
		if((offset.width != 0)&&(offset.height != 0)) {
			border = false;
			setCursorX = 0;
			setCursorY = 0;
		} else {
			border = true;
			setCursorX = pageOffsetX;
			setCursorY = pageOffsetY;
			pageOffsetX = 0;
			pageOffsetY = 0;
		}

		LogPrintF.d("Canvas","PrintStatus");
		LogPrintF.d("Canvas","Width, Height : " + sourceWidth + ", " + sourceHeight);
		LogPrintF.d("Canvas","offset : " + pageOffsetX + ", " + pageOffsetY);
		LogPrintF.d("Canvas","Cursor : " + setCursorX + ", " + setCursorY);
		LogPrintF.d("Canvas","border : " + (border?"true":"false"));
		LogPrintF.d("Canvas","Resolution : " + resolution_x);

		// Common Setting Common and optional setting
		duplexMode = mduplexMode;

		// Color settings are fixed here to RGB, halftone 0 and threshold 8, whatever was set
		// before. The duplex mode just above also takes the constructor value only at this point.
		colorSpace = COLORSPACE_RGB;
		halftone = 0;
		theshold = 8;
	}

	/**
	 * Builds the PJL header text, one setting per newline-ended line. The RESOLUTION line uses
	 * resolution_x, so it shows the dpiScan scaling.
	 */
	public String pjl_Head() {
		String retStr = this.pjl_escape();
		String cr = "\n";

		retStr += "";
		retStr += "@PJL SET FAUTHCODE=" + this.authCode + cr;
		retStr += "@PJL SET FPRINTFILEID=" + this.printFileId + cr;
		// signMsg goes in as it is, on its own line, with no PJL key in front.
		retStr += "" + this.signMsg + cr;
		retStr += "@PJL SET STRINGCODESET=UTF8" + cr;
		retStr += "@PJL SET USERNAME=" + "\"" + userName + "\"" + cr;
		retStr += "@PJL SET LMULTIPAGEPRINT=OFF" + cr;
		retStr += "@PJL COMMENT " + printerName + cr;
		retStr += "@PJL LJOBINFO USERID=" + "\"" + userName + "\"" + " HOSTID=" + "\"" + hostID + "\"" + cr;
		// The job name is the whole name passed to setPrintFile, in quotes. It reads null if
		// setPrintFile was never called.
		retStr += "@PJL SET JOBNAME=" + "\"" + insFile + "\"" + cr;
		retStr += "@PJL SET TIMEOUT=0" + cr;
		retStr += "@PJL SET LCOLORMODEL=" + this.colorModel + cr;
		retStr += "@PJL SET LSHARPEN=" + this.sharpness + cr;
		retStr += "@PJL SET PRINTQUALITY=" + this.quality + cr;
		retStr += "@PJL SET LINKSET=" + this.inkSet + cr;
		retStr += "@PJL SET ECONOMODE="+ this.econoMode + cr;
		retStr += "@PJL SET LPAGEMODE=" + pageMode + cr;

		//UserPaperSetting
		retStr += "@PJL SET PAGEPROTEXT=OFF" + cr;

		//PaperDPI
		retStr += "@PJL SET RESOLUTION=" + resolution_x + cr;
		retStr += "";
		return retStr;
	}

	/**
	 * Closing PJL text: the escape string, the port-rotate line, then the escape string again.
	 */
	public String pjl_Foot() {
		String retStr = this.pjl_escape();
		String cr = "\n";

		retStr += "";
		retStr += "@PJL LPORTROTATE" + cr;
		retStr += pjl_escape();

		return retStr;
	}

	/**
	 * PJL ヘッダ
	 * PJLではデータとしてASCIIを使用
	 * バイト変換メソッドでバイトからStringに変換
	 *
	 * @return エスケープ文字列
	 */
	private String pjl_escape() {
		byte[] pjlESC = {};
		String retStr = null;

		// Decodes the escape bytes as UTF-8. If the encoding is rejected, only a trace is printed
		// and the result stays null.
		try {
			retStr = new String(pjlESC,encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return retStr;
	}

	/**PCLXLのヘッダ
	 *
	 * @return header
	 */
	public byte[] createPCLXL_Header() {
		// Session prologue: comment, session begin with its attributes, then data source open.
		// createPCLXL_Footer closes these in reverse order.
		ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_HeaderComment());
		retData.addAll(pclxl_BeginSession());
		retData.addAll(pclxl_OpenDataSource());

		return byteArraytobyte(retData);
	}

	/** PCLのページヘッダ
	 *
	 * @return ページヘッダ
	 */
	public byte[] createPCLXL_PageHeader() {
		// Page prologue: page begin with the media attributes, then scale, line, color space and
		// origin settings. createPCLXL_PageFooter is its counterpart.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_BeginPage());
		retData.addAll(pclxl_SetPageScale());
		retData.addAll(pclxl_SetLineCap());
		retData.addAll(pclxl_SetLineJob());
		retData.addAll(pclxl_SetColorSpace());
		retData.addAll(pclxl_SetPageOrigin());

		return byteArraytobyte(retData);
	}

	/**PCLのTileヘッダ
	 *
	 * @return Tileヘッダ
	 */
	public byte[] createPCLXL_BlockHeader(int NUMB_OF_DIVPDF) {
		// Call once per strip, top to bottom, because pclxl_SetCursor moves the cursor down one
		// strip on each call. The header ends with the image data tag and the byte length of the
		// strip file numbered NUMB_OF_DIVPDF.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_SetROP());
		retData.addAll(pclxl_SetCursor(NUMB_OF_DIVPDF));
		retData.addAll(pclxl_BeginImage(NUMB_OF_DIVPDF));
		retData.addAll(pclxl_ReadImage(NUMB_OF_DIVPDF));
		retData.addAll(pclxl_ImageData(NUMB_OF_DIVPDF));	//pjl_Footerまで必要

		return byteArraytobyte(retData);
	}

	/**PCLのページフッタ
	 *
	 * @return ページフッタ
	 */
	public byte[] createPCLXL_PageFooter() {
		// Copy-count attribute followed by the page-end command for the current page.
		return byteArraytobyte(pclxl_EndPage());
	}

	/**PCLのフッタ
	 *
	 * @return フッタ
	 */
	public byte[] createPCLXL_Footer() {
		// Closes the data source before ending the session, the reverse of the order
		// createPCLXL_Header opened them.
		ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_CloseDataSource());
		retData.addAll(pclxl_EndSession());

		return byteArraytobyte(retData);
	}

	/**  CP : 0
	 * PCLXL コメント、どこまで必要かは不明
	 *
	 * @return
	 */
	private ArrayList<Byte> pclxl_HeaderComment() {
		// Comment text written as raw bytes in the platform default charset, followed by a newline
		// byte.
		String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation";
		byte[] endStr = {0x0A};	//CP:63 Unsigned comment Data Length
		ArrayList<Byte> retData = null;

		try {
			retData = new ArrayList<Byte> ();
			retData.addAll(convertArrayByte(new byte[] {}));	//Hexコマンド
			retData.addAll(convertArrayByte(comment.getBytes()));
			retData.addAll(convertArrayByte(endStr));
		} catch (NullPointerException e) {
			retData = null;
		}
		return retData;
	}

	/**  CP : 1
	 * セッションの開始
	 *
	 * @return BeginSession
	 */
	private ArrayList<Byte> pclxl_BeginSession () {
		// The attributes come before the command byte: units per measure, measure and error
		// reporting are added first.
		ArrayList<Byte> retData = new ArrayList<Byte> ();
		byte[] data = {0x41};
		//26 20マスト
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

	private ArrayList<Byte> pclxl_UnitsPerMeasure() {
		// Writes resolution_x and resolution_y as two bytes each, low byte first. For example, 600
		// becomes 0x58 0x02, and 1200 becomes 0xB0 0x04.
		ArrayList<Byte> retData = new ArrayList<Byte> ();
		byte[] header = {(byte) 0xD1};	//CP : 209
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(resolution_x,2)));
			retData.addAll(convertArrayByte(byteTableConvert(resolution_y,2)));
			retData.addAll(convertArrayByte(new byte[] {}));//基準1/72
		} catch (NullPointerException e) {
			retData = null;
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_Measure() {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		byte[] data = {(byte) 0xC0,0x00,(byte) 0xF8,(byte) 0x86};	//CP : 599

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_ErrorReport() {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * The source-type attribute goes before the open command; throughout this class, attributes
	 * come before their command byte.
	 */
	private ArrayList<Byte> pclxl_OpenDataSource() {
		ArrayList<Byte> retData = new ArrayList<Byte> ();
		byte[] sourceType = {(byte) 0xC0,0x00,(byte) 0xF8,(byte) 0x88};	//CP : 601
		byte[] cmd = {0x48};	//OpenDataSource CP : 72

		try {
			retData.addAll(convertArrayByte(sourceType));
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_CloseDataSource() {
		byte[] data = {0x49};	//CP : 73
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_EndSession () {
		byte[] data = {0x42};	//CP : 66
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Page-begin attributes in fixed order: source, orientation, duplex, media type, copies,
	 * optional border, size, then the command. pclxl_MediaBorder returns an empty list when border
	 * is false, so the check skips it.
	 */
	private ArrayList<Byte> pclxl_BeginPage () {
		byte[] cmd = {0x43};						//BeginPage CP : 67
		ArrayList<Byte> retData = new ArrayList<Byte> ();
		ArrayList<Byte> borderArray;

		try {
			retData.addAll(pclxl_MediaSource());
			retData.addAll(pclxl_Orientation());
			retData.addAll(pclxl_SimplexPageMode());
			retData.addAll(pclxl_MediaType());
			retData.addAll(pclxl_LOFCopies());

			borderArray = pclxl_MediaBorder();
			if(!borderArray.isEmpty() ) {
				// false Do not Print
				retData.addAll(borderArray);
			}

			retData.addAll(pclxl_MediaSize());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * The copy count is written again here, from the current copyNum, before the page-end command.
	 */
	private ArrayList<Byte> pclxl_EndPage () {
		byte[] cmd = {0x44};						//EndPage CP : 68
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(pclxl_PageCopies());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_MediaSource () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_Orientation () {
		byte[] data = {(byte) 0xC0,0x00,(byte) 0xF8,(byte) 0x28};	//CP : 552
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Chooses the duplex attribute from duplexMode. A mode outside the three constants adds no
	 * bytes.
	 */
	private ArrayList<Byte> pclxl_SimplexPageMode () {
		byte[] simplexData	 		= {(byte) 0xC0,0x00,(byte) 0xF8,(byte) 0x34};				//CP : 564
		byte[] duplexTopData = {(byte) 0xC0,0x00,(byte) 0xF8,(byte) 0x35}; 	//CP : 565
		byte[] duplexSideData = {};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			switch (duplexMode) {
			case DUPLEXMODE_SIMPLEX:	//No Duplex
				retData.addAll(convertArrayByte(simplexData));
				break;
			case DUPLEXMODE_DUPLEXTOP:	//Duplex Bind to Top
				retData.addAll(convertArrayByte(duplexTopData));
				break;
			case DUPLEXMODE_DUPLEXSIDE:	//Duplex Bind to Side
				retData.addAll(convertArrayByte(duplexSideData));
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Sends paperTypeData[mediaType] as one byte. An index outside the array throws
	 * ArrayIndexOutOfBoundsException, which the NullPointerException handler does not catch.
	 */
	private ArrayList<Byte> pclxl_MediaType () {
		byte[] header = {(byte) 0xC0};					//CP : 192
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(paperTypeData[mediaType],1)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * The copy count as a two-byte value after its type byte.
	 */
	private ArrayList<Byte> pclxl_LOFCopies () {
		byte[] header = {(byte) 0xC1};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(copyNum,2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Returns an empty list when border is false; pclxl_BeginPage tests for that.
	 */
	private ArrayList<Byte> pclxl_MediaBorder () {
		//これ使うと、Covextオフセットが使えなくなるのかも
		byte[] data = {};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		if(border) {
			try {
				retData.addAll(convertArrayByte(data));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return retData;
	}

	/**
	 * The paper command string for paperSize, after a one-byte length taken from its char count: a
	 * 6-character name gives 0x06. Its bytes use the platform default charset.
	 */
	private ArrayList<Byte> pclxl_MediaSize () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(byteTableConvert(paperCommandList.get(paperSize).length(),1)));
			retData.addAll(convertArrayByte(paperCommandList.get(paperSize).getBytes()));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Writes the same four-byte value for both scale axes, low byte first.
	 */
	private ArrayList<Byte> pclxl_SetPageScale () {
		byte[] header = {(byte) 0xD5};					//CP : 213
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(1065353216,4)));
			retData.addAll(convertArrayByte(byteTableConvert(1065353216,4)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SetLineCap () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SetLineJob () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Writes colorSpace as one byte. Gray then adds footer2, the type byte and a one-byte
	 * halftone. Black-and-white adds footer2, the type byte and a two-byte threshold. RGB adds
	 * nothing more.
	 */
	private ArrayList<Byte> pclxl_SetColorSpace () {
		byte[] header = {(byte) 0xC0};					//CP : 192
		byte[] footer = {};
		byte[] footer2 = {(byte) 0xF8,0x03};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));// CP192
			retData.addAll(convertArrayByte(byteTableConvert(colorSpace,1)));	//colorSpace
			switch (colorSpace) {
			case COLORSPACE_RGB:
				break;
			case COLORSPACE_GRAY:// CP : 248
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));// CP 192 : Halftone
				retData.addAll(convertArrayByte(byteTableConvert(halftone,1)));	//halftone
				break;
			case COLORSPACE_BW:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));	//theshold CP : 192
				retData.addAll(convertArrayByte(byteTableConvert(theshold,2)));// thesholdValue : -
				break;
			default:
				break;
			}
			retData.addAll(convertArrayByte(footer));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Page origin as two bytes per axis. A negative centering offset goes out in two's complement:
	 * -10 becomes 0xF6 0xFF.
	 */
	private ArrayList<Byte> pclxl_SetPageOrigin () {
		byte[] header = {(byte) 0xD3};					//CP : 211
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetX,2)));
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetY,2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SetROP () {

		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Writes the current cursor, then moves setCursorY down one strip height. Starting from 0,
	 * successive calls give 0, 701 and 1402. Only updateParameter sets the starting point again.
	 */
	private ArrayList<Byte> pclxl_SetCursor (int NUMB_OF_DIVPDF) {
		byte[] header = {(byte) 0xD3};					//CP : 211
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(setCursorX,2)));
			retData.addAll(convertArrayByte(byteTableConvert(setCursorY,2)));
			retData.addAll(convertArrayByte(new byte[] {}));
			setCursorY += mPdfBaseHeight;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Image-begin attributes: color mapping, depth, source width, strip height and destination
	 * size, then the command. Each strip is declared as the full page width by mPdfBaseHeight
	 * rows.
	 */
	private ArrayList<Byte> pclxl_BeginImage(int NUMB_OF_DIVPDF) {
		byte[] cmd = {(byte) 0xB0};						//BeginImage CP : 176
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(pclxl_ColorMapping());
			retData.addAll(pclxl_ColorDepth());
			retData.addAll(pclxl_SourceWidth());
			retData.addAll(pclxl_SourceHeight(NUMB_OF_DIVPDF));
			retData.addAll(pclxl_DestinationsSize(NUMB_OF_DIVPDF));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_ColorMapping () {		//明示
		byte[] data = {(byte) 0xC0, 0x00, (byte) 0xF8, 0x64};	//明示
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_ColorDepth () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SourceWidth () {
		byte[] header = {(byte) 0xC1};					//CP : 193
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));// CP 193
			// Source width is the static page width; 4910 is sent as 0x2E 0x13.
			retData.addAll(convertArrayByte(byteTableConvert(mPdfFileWidth, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SourceHeight (int NUMB_OF_DIVPDF) {
		byte[] header = {(byte) 0xC1};					//CP : 193
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));// CP 193
			// Strip height as two bytes; 701 is sent as 0xBD 0x02.
			retData.addAll(convertArrayByte(byteTableConvert(
											mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_DestinationsSize (int NUMB_OF_DIVPDF) {
		byte[] header = {(byte) 0xD1};					//CP : 209
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));
			// Destination size uses the same numbers as the source width and strip height.
			retData.addAll(convertArrayByte(byteTableConvert(mPdfFileWidth, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Read-image attributes: start line, block height, compression and checksum, then the command
	 * byte.
	 */
	private ArrayList<Byte> pclxl_ReadImage (int NUMB_OF_DIVPDF) {

		byte[] cmd = {(byte) 0xB1};						//ReadImage CP : 177
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(pclxl_StartLine());
			retData.addAll(pclxl_BlockHeight(-1));
			retData.addAll(pclxl_CompressMode());
			retData.addAll(DirectToPmapChecksum());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_StartLine () {
		byte[] data = {(byte) 0xC1, 0x00, 0x00, (byte) 0xF8, 0x6D};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Writes mPdfBaseHeight as the two-byte block height.
	 */
	private ArrayList<Byte> pclxl_BlockHeight (int blockHeight) {
		byte[] header = {(byte) 0xC1};					//CP : 193
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));// CP 193
			retData.addAll(convertArrayByte(
					byteTableConvert(mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_CompressMode () {
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> DirectToPmapChecksum () {
		byte[] data = {(byte) 0xC2, (byte)0xF1, 0x06,0x00,0x00, (byte)0xF8, (byte)0xF5};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Image data tag, then the strip file's length as four bytes, low byte first. A file that
	 * cannot be opened gives length 0.
	 */
	private ArrayList<Byte> pclxl_ImageData (int NUMB_OF_DIVPDF) {
		byte[] data = {(byte) 0xFA};
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(data));
			retData.addAll(convertArrayByte(byteTableConvert(getFileSize(NUMB_OF_DIVPDF), 4)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Removes the last five characters of insFile and appends the strip number and _.jpeg, so
	 * a/page.jpeg with 3 gives a/page3_.jpeg. A name shorter than five characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getDivPdfFilePath(int NUMB_OF_DIVPDF) {
		return insFile.substring(0,insFile.length()-5) + NUMB_OF_DIVPDF + "_.jpeg";
	}

	/**
	 * Same derivation, but for a given path instead of insFile.
	 */
	public String getDivPdfFilePath(String filePath, int NUMB_OF_DIVPDF) {
		return filePath.substring(0, filePath.length()-5) + NUMB_OF_DIVPDF + "_.jpeg";
	}

	/**
	 * Opens the strip file, takes FileInputStream.available() as its size and closes the stream.
	 * Any failure, including a missing file or a too-short name, prints a trace and returns 0.
	 */
	public int getFileSize(int NUMB_OF_DIVPDF) {
		try {
			final String filePath = getDivPdfFilePath(NUMB_OF_DIVPDF);
			File sendFile = new File(filePath);
			FileInputStream file = new FileInputStream(sendFile);
			int size = file.available();
			file.close();
			return size;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The copies attribute for page end: two bytes from copyNum.
	 */
	private ArrayList<Byte> pclxl_PageCopies () {
		byte[] header = {(byte) 0xC1};					//CP : 193
		ArrayList<Byte> retData = new ArrayList<Byte> ();

		try {
			retData.addAll(convertArrayByte(header));// CP 193
			retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**intをバイトに変換
	 * 850: 3つ
	 *
	 * @param data
	 * @param byte数
	 * @return 変換バイトデータ
	 */
	private byte[] byteTableConvert(int data, int length) {
		// Reverses the big-endian bytes so the result starts at the low byte. Length 2 keeps the
		// low 16 bits (600 gives 0x58 0x02), length 1 keeps only the low byte, and positions past
		// four stay zero.
		byte[] base = toBytes(data);			// byte[4]
		int dataLength = base.length;	// 4
		byte[] retData = new byte[length];

		int i;
		for(i=0;i<length;i++) {
			if(i<dataLength) {
				retData[i] = base[dataLength-i-1];	// 3 2 1 0
			}
		}

		if(length>dataLength) {
			for(;i<length;i++) {
				retData[i] = 0;
			}
		}

		return retData;
	}

	/** 汎用 intを命令データ(byte)に変換
	 *
	 * @param value
	 * @return 変換データ
	 */
	static byte[] toBytes(int value) {
		// Big-endian split, with bs[0] as the high byte: 600 gives 0x00 0x00 0x02 0x58, and
		// negative values give their two's complement bytes.
		byte[] bs = new byte[4];
		bs[3] = (byte) (value & 0xff);
		bs[2] = (byte) ((value >>> 8) & 0xff);
		bs[1] = (byte) ((value >>> 16) & 0xff);
		bs[0] = (byte) ((value >>> 24) & 0xff);
		return bs;
	}

	/**byte[]からArrayList<Byte>に変換
	 *
	 * @param data
	 * @return
	 */
	private ArrayList<Byte> convertArrayByte(byte[] data) {
		// Boxes each byte in order. A null array throws NullPointerException, which is the
		// exception the callers catch.
		ArrayList<Byte> retArray = new ArrayList<Byte> ();
		for(int i=0;i<data.length;i++) {
			retArray.add(data[i]);
		}
		return retArray;
	}

	/**ArrayList<byte>からbyte[]に変換
	 *
	 * @param data
	 * @return byte[]
	 */
	public byte[] byteArraytobyte(ArrayList<Byte> data) {
		// Unboxes the list in order into an array of the same length. A null list or element
		// throws NullPointerException.
		byte[] retData = new byte[data.size()];

		for(int i=0;i<data.size();i++) {
			retData[i] = data.get(i);
		}

		return retData;
	}
}
