/*
 * Builds the byte stream for a printer job that prints one page image split into horizontal bands,
 * each band stored as its own numbered JPEG file. The stream has a PJL text header and footer,
 * plus PCL XL binary sections: a session header, a page header, one block header per band, a page
 * footer and a session footer. updateParameter (run by setPrintFile) must come first, because it
 * loads the paper tables and sets the resolution, origin, cursor and duplex fields that every
 * builder reads. Each private builder returns an ArrayList<Byte>. The public create methods join
 * these lists and flatten them with byteArraytobyte.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.Uri;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.ui.PrintUpSdCardActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Instances hold state. Block headers move the cursor down each time they are built, so one
 * instance serves one page pass after each updateParameter call.
 */
public class PdfPrintCommand_New 
{
	private Context contxt = null;
	
	// PJL command
	private final String encode = "UTF-8";							// コード体系
	/**
	 * Written twice by pjl_Head, once as USERNAME and once as the LJOBINFO user id.
	 */
	private String userName = "1ClickPrint";						// ユーザ名
	private String hostID = "1Click";								// ホストID
	private String printerName = "Funai JF130";						// プリンタ名
	
	private String colorModel = "";									// カラーモデル
	private String sharpness = "OFF";								// シャープネス
	private String quality = "DRAFT";								// 印刷品質
	private String inkSet = "AUTOMATIC";							// インクセット
	private String econoMode = "";									// エコノモードレベル
	private String pageMode = "NORMAL";								// ページ保護
	/**
	 * Both values are replaced by updateParameter. resolution_x goes into the PJL RESOLUTION line,
	 * and both go into the session units.
	 */
	private int resolution_x = 600;									// 解像度Ｘ
	private int resolution_y = 600;									// 解像度Ｙ
	
	// PCL
	private int duplexMode = 0;										// 両面印刷
	/**
	 * pclxl_SimplexPageMode switches on these values. Any other duplexMode value adds no bytes.
	 */
	private final int DUPLEXMODE_SIMPLEX = 0;
	private final int DUPLEXMODE_DUPLEXTOP = 1;
	private final int DUPLEXMODE_DUPLEXSIDE = 2;
	private boolean border = false;									// 本体繰込み出力
	/**
	 * Index into all five paper tables loaded by updateParameter. If it is out of range there, it
	 * is reset to 1.
	 */
	private int paperSize = 5;										// 用紙サイズ
	private int mediaType = 0;										// メディアタイプ
	
	/**
	 * updateParameter always sets this to RGB, so the GRAY and BW branches of pclxl_SetColorSpace
	 * only run if the field is changed after that call.
	 */
	private int colorSpace = 2;										// 出力色 
	private final int COLORSPACE_GRAY = 1;							//   GRAY 
	private final int COLORSPACE_RGB = 2;							//   RGB(default) 
	private final int COLORSPACE_BW = 3;							//   BW   
	private int halftone = 0;										// ハーフトーン
	private int theshold = 8;										// 画像の２値化境界値
	
	/**
	 * PCL XL page origin, in device dots at the computed resolution. It is zeroed when the
	 * borderless branch moves these values into the cursor.
	 */
	private int pageOffsetX = 0;									// ページ原点Ｘ
	private int pageOffsetY = 0;									// ページ原点Ｙ
	/**
	 * Starting position of the first band. pclxl_SetCursor adds mPdfBaseHeight to the Y value
	 * after each block, so later blocks land lower on the page.
	 */
	private int setCursorX = 0;										// カーソルＸ
	private int setCursorY = 0;										// カーソルＹ
	
	// PDF
	private int sourceWidth = 0;									// 画像原寸Ｘ
	private int sourceHeight = 0;									// 画像原寸Ｙ
	/**
	 * Static, so every instance shares these values. The width scales the resolution in
	 * updateParameter and is written as the source and destination width of every band.
	 */
	public static int mPdfFileWidth = 4910;							// 分割PDFファイル幅
	public static int mPdfFileHeight = 7014;						// 分割PDFファイル高さ
	/**
	 * Row height of one band. It is used as the source height, destination height, block height
	 * and cursor step for every block.
	 */
	public static int mPdfBaseHeight = 701;							// 分割PDFベース高さ
	
	/**
	 * Set by setPrintFile. Its path is the base for the band file names, and its string form
	 * becomes the PJL job name.
	 */
	private Uri insFile;
	
	/**
	 * All five tables come from PaperTable for model 1 and are indexed by paperSize.
	 */
	private ArrayList<String> paperCommandList;						// 用紙コマンド
	private ArrayList<String> qualityCmdList;						// クオリティ用コマンド
	private ArrayList<PaperTable.SizeData> paperSizeList;			// 用紙印字サイズ
	private ArrayList<PaperTable.SizeData> paperOffsetList;			// 用紙オフセット
	private int[] paperTypeData;									// メディアタイプ対応表
	
	/**
	 * Static duplex choice, copied into duplexMode only when updateParameter runs. A change after
	 * that call has no effect until the next call.
	 */
	public static int mduplexMode = 0;
	/**
	 * Static copy count, written as two bytes in both the media copies and the page copies
	 * attributes. Counts above 65535 lose their high bits.
	 */
	public static int copyNum = 1;
	
	
	public PdfPrintCommand_New(Context context)
	{
		contxt = context;
	}
	
	// 印刷ファイル設定
	public void setPrintFile(Uri filename)
	{
		// The parameters are recalculated here, so pjl_Head and the band file paths must only be
		// used after this call.
		insFile = filename;
		// パラメータ設定
		updateParameter();
	}
	
	// パラメータ設定
	public void updateParameter()
	{
		// Reloads the tables, resets the PJL text settings and recomputes the geometry. Calling it
		// again also resets the cursor that earlier block headers had advanced.
		SettingData st = SettingData.getInstance(contxt);
		// A fixed model number, so the same PaperTable rows are always loaded.
		int model = 1;
		
		PaperTable pt = PaperTable.getInstance();
		paperCommandList = pt.getPaperCommandList(model);	// 用紙コマンド
		paperSizeList = pt.getPaperSizeList(model);			// 用紙サイズ
		paperOffsetList = pt.getPaperOffsetList(model);		// 用紙オフセット
		paperTypeData = pt.getTypeCommandList(model);		// メディアタイプ
		qualityCmdList = pt.getQualityCommandList(model);	// 用紙Quality
		
		// 印刷品質設定
		quality = "DRAFT";
		colorModel = "";
		sharpness = "OFF";
		inkSet = "AUTOMATIC";
		econoMode = "OFF";
		pageMode = "NORMAL";
		
		// 用紙サイズチェック
		int paperNum = paperSizeList.size();
		// With paperSize 5 and only 4 table entries, the index becomes 1, and 0 (one less than the
		// index) is saved under KEY_PAPERSIZE.
		if(paperSize >= paperNum) {
			paperSize = 1;
			st.setSettingInt(SettingData.KEY_PAPERSIZE, paperSize - 1);
		}
		
		// 撮影画像サイズ調整
		sourceWidth = mPdfFileWidth;
		sourceHeight = mPdfFileHeight;
		// Float copies keep the divisions and centering below in floating point.
		float widthsize = sourceWidth;
		float heightsize = sourceHeight;
		
		// Both lookups use the same index, so the paper size table and the offset table must line
		// up row for row.
		PaperTable.SizeData paper = paperSizeList.get(paperSize);
		PaperTable.SizeData offset= paperOffsetList.get(paperSize);
		
		// Each ratio is image pixels per unit of printable length, where the printable length is
		// the paper side minus twice its offset. For example, with paper 8.5 by 11 and offsets
		// 0.125, tmpw = 4910/8.25 ≈ 595.2 and tmph = 7014/10.75 ≈ 652.5, so the else branch runs.
		float tmpw = widthsize / (paper.width - (offset.width * 2));
		float tmph = heightsize / (paper.height - (offset.height * 2));
		// quality was set to DRAFT just above, so the scaling always applies. A width of 2455
		// would give res = 300.
		float res = 600.0f;
		
		if(quality.equals("DRAFT")) {
			res *= mPdfFileWidth / 4910.0f;	// the page images' scale: 4910 px wide is 600 dpi
		}
		
		// 画像調整
		if(tmpw >= tmph) {
			resolution_x = (int)res;
			resolution_y = (int)res;
			// Width-limited case. X uses the paper's margin, and Y centers the image height on the
			// paper height in dots.
			float newoffsetX = (paper.height * res - heightsize) / 2;
			pageOffsetX = (int)((offset.width * (float)resolution_x));
			pageOffsetY = (int)newoffsetX;
		}
		else {
			resolution_x = (int)res;
			resolution_y = (int)res;
			// Height-limited case, centering horizontally. From the example above, (8.5·600 −
			// 4910)/2 = 95, and pageOffsetY = 0.125·600 = 75.
			pageOffsetX = (int)((paper.width * res - widthsize) / 2);
			pageOffsetY = (int)(offset.height * (float)resolution_x);
		}
		
		// 写り込み設定
		if(offset.width != 0.0f && offset.height != 0.0f) {
			border = false;
			setCursorX = 0;
			setCursorY = 0;
		}
		else {
			border = true;
			setCursorX = pageOffsetX;
			setCursorY = pageOffsetY;
			pageOffsetX = 0;
			pageOffsetY = 0;
		}

		// Debug trace of the computed geometry only. Nothing reads it back.
		LogPrintF.d("Canvas", "PrintStatus");
		LogPrintF.d("Canvas", "Width, Height : " + sourceWidth + ", " + sourceHeight);
		LogPrintF.d("Canvas", "offset : " + pageOffsetX + ", " + pageOffsetY);
		LogPrintF.d("Canvas", "Cursor : " + setCursorX + ", " + setCursorY);
		LogPrintF.d("Canvas", "border : " + ((border)?"true":"false"));
		LogPrintF.d("Canvas", "Resolution : " + resolution_x);
		
		// 両面印刷設定
		duplexMode = mduplexMode;
		
		// 出力色等設定
		colorSpace = COLORSPACE_RGB;
		// These only matter for GRAY (halftone) and BW (threshold) in pclxl_SetColorSpace.
		halftone = 0;
		theshold = 8;
	}
	
	// PJLヘッダ作成
	public String pjl_Head()
	{
		// The text starts with pjl_escape's result. pjl_Foot brackets its own line the same way.
		String retStr;
		retStr = pjl_escape();
		retStr = retStr + "";
		// The authorization code, file id and signature message are read from static fields of
		// PrintUpSdCardActivity at call time. They must be set before the header is built.
		retStr = retStr + "@PJL SET FAUTHCODE=" + PrintUpSdCardActivity.authCode + "\n";
		retStr = retStr + "@PJL SET FPRINTFILEID=" + PrintUpSdCardActivity.printFileId + "\n";
		retStr = retStr + "" + PrintUpSdCardActivity.signMsg + "\n";
		
		
		retStr = retStr + "@PJL SET STRINGCODESET=UTF8" + "\n";
		retStr = retStr + "@PJL SET USERNAME=\"" + userName + "\"\n";
		retStr = retStr + "@PJL SET LMULTIPAGEPRINT=OFF" + "\n";
		retStr = retStr + "@PJL COMMENT " + printerName + "\n";
		retStr = retStr + "@PJL LJOBINFO USERID=\"" + userName + "\" HOSTID=\"" + hostID + "\"" + "\n";
		
		// Concatenating the Uri uses its toString form. If setPrintFile has not been called, this
		// is the word null.
		retStr = retStr + "@PJL SET JOBNAME=\"" + insFile + "\"" + "\n";
		retStr = retStr + "@PJL SET TIMEOUT=0" + "\n";
		retStr = retStr + "@PJL SET LCOLORMODEL=" + colorModel + "\n";
		retStr = retStr + "@PJL SET LSHARPEN=" + sharpness + "\n";
		retStr = retStr + "@PJL SET PRINTQUALITY=" + quality + "\n";
		retStr = retStr + "@PJL SET LINKSET=" + inkSet + "\n";
		retStr = retStr + "@PJL SET ECONOMODE=" + econoMode + "\n";
		retStr = retStr + "@PJL SET LPAGEMODE=" + pageMode + "\n";
		retStr = retStr + "@PJL SET PAGEPROTEXT=OFF" + "\n";
		// Only the X resolution is sent here. The Y value appears only in the PCL XL session
		// units.
		retStr = retStr + "@PJL SET RESOLUTION=" + resolution_x + "\n";
		retStr = retStr + "";
		return retStr;
	}
	
	/**
	 * Puts the rotate command between two pjl_escape results.
	 */
	public String pjl_Foot()
	{
		String retStr;
		retStr = pjl_escape();
		retStr = retStr + "";
		retStr = retStr + "@PJL LPORTROTATE" + "\n";	
		retStr = retStr + pjl_escape();

 		return retStr;
	}
	
	private String pjl_escape()
	{
		String retStr = null;
		final byte[] pjlESC = {};		
		
		try
		{
			// If the UTF-8 charset were rejected, null would be returned, and concatenation would
			// turn it into the text null.
			retStr = new String(pjlESC, encode);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}	
		
		return retStr;
	}

	// PCL-XL
	// header
	public byte[] createPCLXL_Header()
	{
		// Order matters here: the header comment line, then the session opening, then the data
		// source opening.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_HeaderComment());
		retData.addAll(pclxl_BeginSession());
		retData.addAll(pclxl_OpenDataSource());
		return byteArraytobyte(retData);
	}

	// page Header
	public byte[] createPCLXL_PageHeader()
	{
		// The page opening comes first, followed by scale, line settings, color space and origin.
		// This must be sent before any block header for that page.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_BeginPage());
		retData.addAll(pclxl_SetPageScale());
		retData.addAll(pclxl_SetLineCap());
		retData.addAll(pclxl_SetLineJob());
		retData.addAll(pclxl_SetColorSpace());
		retData.addAll(pclxl_SetPageOrigin());
		return byteArraytobyte(retData);
	}
	
	// Block Header(分割時)
	public byte[] createPCLXL_BlockHeader(int num)
	{
		// Each call writes the cursor from setCursorY and then advances it. The block's position
		// therefore depends on how many blocks were built before, not on num. num only picks the
		// band file whose size ends the header.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_SetROP());
		retData.addAll(pclxl_SetCursor(num));
		retData.addAll(pclxl_BeginImage(num));
		retData.addAll(pclxl_ReadImage(num));
		retData.addAll(pclxl_ImageData(num));
		return byteArraytobyte(retData);
	}
	
	// page Footer
	public byte[] createPCLXL_PageFooter()
	{
		// Closes the page started by createPCLXL_PageHeader, repeating the copy count.
		return byteArraytobyte(pclxl_EndPage());
	}
	
	// Footer
	public byte[] createPCLXL_Footer()
	{
		// Closes the data source and then the session, the reverse of createPCLXL_Header's order.
		ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_CloseDataSource());
		retData.addAll(pclxl_EndSession());
		return byteArraytobyte(retData);
	}
	
	
	/**
	 * A text line followed by a newline byte. getBytes uses the platform's default charset.
	 */
	private ArrayList<Byte> pclxl_HeaderComment() {

		String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation";
		final byte[] endStr = { 0x0a };

		ArrayList<Byte> retData;
		
		try {
			retData = new ArrayList<Byte>();
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(comment.getBytes()));
			retData.addAll(convertArrayByte(endStr));
		} catch (NullPointerException e) {
			retData = null;
		}
		
		return retData;
	}
	
	/**
	 * The unit, measure and error attributes come before the session command byte, which comes
	 * last.
	 */
	private ArrayList<Byte> pclxl_BeginSession() {

		ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] data = { 0x41 };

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

		ArrayList<Byte> retData;
		final byte[] header = { (byte) 209 };
		
		try {
			retData = new ArrayList<Byte>();
			retData.addAll(convertArrayByte(header));
			// Each resolution is written as two little-endian bytes. For example, 600 becomes
			// 0x58, 0x02.
			retData.addAll(convertArrayByte(byteTableConvert(resolution_x, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(resolution_y, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			retData = null;
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_Measure() {
		ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] data = {(byte) 0xC0, 0x00, (byte) 0xF8, (byte) 0x86};
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_ErrorReport() {

		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}
	

	/**
	 * The data source attribute bytes come first, then the open command byte.
	 */
	private ArrayList<Byte> pclxl_OpenDataSource() {

		ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] sourceType = {(byte) 0xC0, 0x00, (byte) 0xF8, (byte) 0x88};
		final byte[] cmd = { 0x48 };

		try {
			retData.addAll(convertArrayByte(sourceType));
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	
	// ページ/ブロック毎のヘッダ関連
	private ArrayList<Byte> pclxl_BeginPage() {
		// Attributes are added in a fixed order, and the page command byte follows them last.
		final byte[] cmd = { 0x43 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(pclxl_MediaSource());
			retData.addAll(pclxl_Orientation());
			retData.addAll(pclxl_SimplexPageMode());
			retData.addAll(pclxl_MediaType());
			retData.addAll(pclxl_LOFCopies());
			// The border list has content only when updateParameter chose the borderless branch.
			ArrayList<Byte> borderArray = pclxl_MediaBorder();
			
			if (!borderArray.isEmpty())
				retData.addAll(borderArray);
				
			retData.addAll(pclxl_MediaSize());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_MediaSource() {
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_Orientation() {

		final byte[] data = { (byte) 0xC0, 0x00, (byte) 0xF8, 0x28 };
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_SimplexPageMode() {

		final byte[] simplexData = { (byte) 0xC0, 0x00, (byte) 0xF8, 0x34 };
		final byte[] duplexTopData = { (byte) 0xC0, 0x00, (byte) 0xF8, 0x35 };
		final byte[] duplexSideData = {};
		
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			// Uses the copy in duplexMode that updateParameter made, not the static mduplexMode.
			switch (duplexMode) {
			case DUPLEXMODE_SIMPLEX:
				retData.addAll(convertArrayByte(simplexData));
				break;
			case DUPLEXMODE_DUPLEXTOP:
				retData.addAll(convertArrayByte(duplexTopData));
				break;
			case DUPLEXMODE_DUPLEXSIDE:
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

	private ArrayList<Byte> pclxl_MediaType() {

		final byte[] header = { (byte) 0xC0 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			// mediaType stays 0 in this class, so the first entry of paperTypeData is sent as a
			// single byte.
			retData.addAll(convertArrayByte(byteTableConvert(paperTypeData[mediaType], 1)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	
	private ArrayList<Byte> pclxl_LOFCopies() {

		final byte[] header = { (byte) 0xC1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// copyNum is written as two little-endian bytes, so 2 becomes 0x02, 0x00.
			retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	
	private ArrayList<Byte> pclxl_MediaBorder() {

		final byte[] data = {};
		ArrayList<Byte> retData = new ArrayList<Byte>();

		// No bytes are added unless border is true.
		if (border) {
			try {
				retData.addAll(convertArrayByte(data));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_MediaSize() {

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
			
			// The paper command is sent as a one-byte length followed by its bytes. A string
			// longer than 255 characters would keep only the low byte of its length.
			retData.addAll(convertArrayByte(byteTableConvert(paperCommandList.get(paperSize).length(), 1)));
			retData.addAll(convertArrayByte(paperCommandList.get(paperSize).getBytes()));
			retData.addAll(convertArrayByte(new byte[] {}));

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_SetPageScale() {
		final byte[] header = { (byte) 0xD5 };
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// The same fixed four-byte value is written for both axes.
			retData.addAll(convertArrayByte(byteTableConvert(1065353216, 4)));
			retData.addAll(convertArrayByte(byteTableConvert(1065353216, 4)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_SetLineCap() {
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try {
			retData.addAll(convertArrayByte(new byte[] {}));

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SetLineJob() {
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try {
			retData.addAll(convertArrayByte(new byte[] {}));

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_SetColorSpace() {
		final byte[] header = { (byte) 0xC0 };
		final byte[] footer = {};
		final byte[] footer2 = { (byte) 0xF8, 0x03 };

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// The color space code is written as one byte. With RGB (2), the switch adds nothing
			// more.
			retData.addAll(convertArrayByte(byteTableConvert(colorSpace, 1)));

			// GRAY appends a one-byte halftone value, and BW appends a two-byte threshold, each
			// after the shared tag and header bytes.
			switch (colorSpace) {
			case COLORSPACE_GRAY:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(halftone, 1)));
				break;
			case COLORSPACE_BW:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(theshold, 2)));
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

	private ArrayList<Byte> pclxl_SetPageOrigin() {
		final byte[] header = { (byte) 0xD3 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			// Each offset is written as two little-endian bytes. Values outside the 16-bit range
			// keep only their low 16 bits.
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetX, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetY, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_SetROP() {
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_SetCursor(int num) {
		final byte[] header = { (byte) 0xD3 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(setCursorX, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(setCursorY, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
			// The step happens after writing, so with a start of 0 the blocks sit at Y 0, 701,
			// 1402 and so on.
			setCursorY += mPdfBaseHeight;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	// Block/file 毎のヘッダ
	private ArrayList<Byte> pclxl_BeginImage(int num) {
		// Mapping, depth, source size and destination size come first, then the command byte.
		final byte[] cmd = { (byte) 0xB0 }; 
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(pclxl_ColorMapping());
			retData.addAll(pclxl_ColorDepth());
			retData.addAll(pclxl_SourceWidth());
			// num is passed along, but every band gets the same mPdfBaseHeight height.
			retData.addAll(pclxl_SourceHeight(num));
			retData.addAll(pclxl_DestinationsSize(num));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_ColorMapping() {
		final byte[] data = { (byte) 0xC0, 0x00, (byte) 0xF8, 0x64 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	
	private ArrayList<Byte> pclxl_ColorDepth() {

		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_SourceWidth() {

		final byte[] header = { (byte) 0xC1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(mPdfFileWidth, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_SourceHeight(int num) {
		final byte[] header = { (byte) 0xC1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			// Every band uses this fixed height, so all band images must be mPdfBaseHeight rows
			// tall.
			retData.addAll(convertArrayByte(byteTableConvert(mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	/**
	 * The destination size equals the source size, so each band is placed unscaled in page units.
	 */
	private ArrayList<Byte> pclxl_DestinationsSize(int num) {
		final byte[] header = { (byte) 0xD1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(mPdfFileWidth, 2)));
			retData.addAll(convertArrayByte(byteTableConvert(mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_ReadImage(int num) {
		final byte[] cmd = { (byte) 0xB1 }; 
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(pclxl_StartLine());
			// The −1 argument is not used. The block height always comes from mPdfBaseHeight.
			retData.addAll(pclxl_BlockHeight(-1));
			retData.addAll(pclxl_CompressMode());
			retData.addAll(DirectToPmapChecksum());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	private ArrayList<Byte> pclxl_StartLine() {

		final byte[] data = { (byte) 0xC1, 0x00, 0x00, (byte) 0xF8, 0x6D };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	private ArrayList<Byte> pclxl_BlockHeight(int num) {
		final byte[] header = { (byte) 0xC1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}
	
	private ArrayList<Byte> pclxl_CompressMode() {

		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}

	/**
	 * Fixed attribute bytes sent with every read.
	 */
	private ArrayList<Byte> DirectToPmapChecksum() {

		final byte[] data = { (byte) 0xC2, (byte) 0xF1, 0x06, 0x00, 0x00, (byte) 0xF8, (byte) 0xF5 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_ImageData(int num) {
		final byte[] data = { (byte) 0xFA };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
			// The header ends with the band file's byte count as four little-endian bytes. The
			// JPEG bytes themselves are not part of this array.
			retData.addAll(convertArrayByte(byteTableConvert(getFileSize(num), 4)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}
	
	public String getDivPdfFilePath(int num) {
		// Drops the last five characters of the path and adds the band number. For example,
		// /sd/page.jpeg with num 3 becomes /sd/page3_.jpeg. A path shorter than five characters
		// throws.
		String path = insFile.getPath().substring(0, insFile.getPath().length() - 5); // insFile のJPEGを外しておく
		return path + String.valueOf(num) + "_.jpeg";
	}
	
	public String getDivPdfFilePath(String filePath, int num) {
		// Same naming rule as the other overload, applied to a given path instead of insFile.
		String path = filePath.substring(0, filePath.length() - 5); // filePath のJPEGを外しておく
		return path + String.valueOf(num) + "_.jpeg";
	}
	
	public int getFileSize(int num) {
		int retValue = 0;
		try {
			String filePath = getDivPdfFilePath(num);
			File sendFile = new File(filePath);
			FileInputStream file = new FileInputStream(sendFile);
			// available() on a freshly opened file stream is used as the file's length.
			retValue = file.available();
			file.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
	

	/**
	 * The copy count attribute is written first, then the end-page command byte.
	 */
	private ArrayList<Byte> pclxl_EndPage() {

		final byte[] cmd = { 0x44 };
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
	 * Same two-byte little-endian copy count as pclxl_LOFCopies.
	 */
	private ArrayList<Byte> pclxl_PageCopies() {
		final byte[] header = { (byte) 0xC1 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}


	/**
	 * A single command byte with no attributes.
	 */
	private ArrayList<Byte> pclxl_CloseDataSource() {

		final byte[] data = { 0x49 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * A single command byte with no attributes. It must follow pclxl_CloseDataSource.
	 */
	private ArrayList<Byte> pclxl_EndSession() {
		final byte[] data = { 0x42 };
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	
	
	// 変換用ツール
	
	private byte[] byteTableConvert(int data, int length) {
		
		// Returns the low `length` bytes of data in little-endian order. For example, 600 with
		// length 2 gives 0x58, 0x02.
		byte[] retData;
		byte[] base = toBytes(data);
		int dataLength = base.length;
		int i = 0;

		retData = new byte[length];

		// Reads toBytes' big-endian result from the end, so the lowest byte comes first. Bytes
		// beyond `length` are dropped.
		for (i = 0; i < length; i++) {
			if (i < dataLength) {
				retData[i] = base[dataLength - i - 1];
			} else {
				break;
			}
		}

		// Only reached when length is greater than 4. The extra bytes are filled with zeros.
		if (length > dataLength) {
			for (; i < length; i++) {
				retData[i] = 0;
			}
		}

		return retData;
	}

	/**
	 * Big-endian split, high byte first. The unsigned shifts and masks keep the sign from
	 * spreading into the lower bytes.
	 */
	static byte[] toBytes(int i) {
		byte[] result = new byte[4];

		result[0] = (byte) (i >>> 24 & 0xFF);
		result[1] = (byte) (i >>> 16 & 0xFF);
		result[2] = (byte) (i >>> 8 & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}
	
	/**
	 * Boxes each byte in order. A null array throws NullPointerException, which is what the
	 * callers' catch blocks handle.
	 */
	private ArrayList<Byte> convertArrayByte(byte[] data) {

		ArrayList<Byte> retArray = new ArrayList<Byte>();
		
		for (int i = 0; i < data.length; i++) {
			retArray.add(data[i]);
		}
		
		return retArray;
	}
	
	/**
	 * Unboxes in list order. A null element would throw NullPointerException while unboxing.
	 */
	public byte[] byteArraytobyte(ArrayList<Byte> data) {

		byte[] retData = new byte[data.size()];
		
		for (int i = 0; i < data.size(); i++) {
			retData[i] = data.get(i);
		}
		
		return retData;
	}
}
