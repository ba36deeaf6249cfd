/*
 * Builds the byte streams for a print job: a PJL text header and footer, and a PCL XL binary
 * stream split into session, page and per-block image headers. setPrintFile must run first,
 * because updateParameter reads the paper tables, the settings and the JpegDivide image sizes, and
 * derives the resolution, page origin, cursor and border flag that every later builder reads. Each
 * public create method joins small private builders in a fixed order; each builder returns a boxed
 * byte list that byteArraytobyte flattens. Numbers are written low byte first by byteTableConvert,
 * and block headers advance a shared cursor, so blocks must be requested in order.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.Uri;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.ui.JpegDivide;
import com.obletix.eprint.ui.PrintUpSdCardActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * プリントコマンドを作成するため
 *
 */
public class PdfPrintCommand {
	/**
	 * Only used to fetch the SettingData instance in updateParameter.
	 */
	private Context contxt = null;
	private final String encode = "UTF-8"; // 文字コード

	/**
	 * Concatenated into the PJL JOBNAME line, so the Uri's string form becomes the job name.
	 */
	private Uri insFile;

	/**
	 * Supplies the image width, the per-block heights and the data sizes; it must be non-null
	 * before updateParameter or any block builder runs.
	 */
	JpegDivide		divide = null;

	// PJL header
	private String userName = "1ClickPrint";
	private String hostID = "1Click";
	private String printerName = "Funai JF130";
	private String colorModel = "";
	private String sharpness = "OFF";
	private String quality = "90%"; // READ from paper table
	private String inkSet = "AUTOMATIC";
	private String econoMode = "";
	private String pageMode = "NORMAL";
	/**
	 * Both axes always get the same value (600, or 300 in draft), and only resolution_x is written
	 * to the PJL RESOLUTION line.
	 */
	private int resolution_x = 600;
	private int resolution_y = 600;

	// PCL header
	private final int DUPLEXMODE_SIMPLEX		= 0;
	private final int DUPLEXMODE_DUPLEXTOP	= 1;
	private final int DUPLEXMODE_DUPLEXSIDE	= 2;
	/**
	 * Copied from the static mduplexMode on each updateParameter and read by
	 * pclxl_SimplexPageMode.
	 */
	private int duplexMode = DUPLEXMODE_SIMPLEX;
	/**
	 * True when either paper offset is zero; in that case the page origin is zeroed and the
	 * offsets move into the cursor start instead.
	 */
	private boolean border = false;
	/**
	 * Indexed by paperSize; the string at that index is written verbatim into the media size
	 * attribute.
	 */
	private ArrayList<String> paperCommandList;
	private ArrayList<PaperTable.SizeData> paperSizeList;
	private ArrayList<PaperTable.SizeData> paperOffsetList;
	/**
	 * Index into the paper lists, not a physical size; updateParameter falls back to 1 when it is
	 * past the end of paperSizeList.
	 */
	private int paperSize = 5;
	private int[] paperTypeData;
	/**
	 * Never changed, so pclxl_MediaType always reads paperTypeData[0].
	 */
	private int mediaType = 0;
	private ArrayList<String> qualityCmdList;
	private final int COLORSPACE_GRAY	= 1;
	private final int COLORSPACE_RGB	= 2;
	private final int COLORSPACE_BW		= 3;
	/**
	 * updateParameter always resets this to RGB, so the gray and BW branches in
	 * pclxl_SetColorSpace are reached only if a caller changes the field between updateParameter
	 * and the page header.
	 */
	private int colorSpace	= COLORSPACE_RGB;
	private int halftone		= 0;
	private int theshold		= 8;
	/**
	 * Written as the page origin; each may be negative when the image is larger than the paper,
	 * and it is then sent as its two's-complement low two bytes.
	 */
	private int pageOffsetX = 0;
	private int pageOffsetY = 0;
	/**
	 * Start position of the first image block; pclxl_SetCursor adds each block's height to
	 * setCursorY after writing it.
	 */
	private int setCursorX = 0;
	private int setCursorY = 0;
	/**
	 * Overwritten from divide in updateParameter before any use.
	 */
	private int sourceWidth = 2400;
	private int sourceHeight = 4800;

	/**
	 * Static, so it is shared by every instance and must be set before setPrintFile or
	 * updateParameter for the job to pick it up.
	 */
	public static int mduplexMode = 0;
	/**
	 * Static copy count, written as two bytes in both the begin-page and end-page data, so values
	 * above 65535 lose their high bits.
	 */
	public static int copyNum = 1;

	public PdfPrintCommand(final Context context){
		contxt = context;
	}

	/**
	 * 印刷ファイルをセット
	 * @param filename フルパスファイル名
	 */
	public void setPrintFile(final Uri filename, JpegDivide div){
		// The file and divider must be stored before updateParameter, which dereferences divide.
		insFile = filename;
		divide = div;
		updateParameter();
	}

	/**
	 * Recomputes every header field from the paper tables and the image size; it must run again
	 * before a new job because it is the only place that resets setCursorY.
	 */
	public void updateParameter(){
		final SettingData settingData = SettingData.getInstance(contxt);
		// The model and quality index are fixed, so the same table row and the first quality
		// command are used on every call.
		int model = 1;
		int qualityData = 0;

		PaperTable paperTable = PaperTable.getInstance();
		paperCommandList = paperTable.getPaperCommandList(model);
		paperSizeList = paperTable.getPaperSizeList(model);
		paperOffsetList = paperTable.getPaperOffsetList(model);
		paperTypeData = paperTable.getTypeCommandList(model);
		qualityCmdList = paperTable.getQualityCommandList(model);

		// quality drives both the PRINTQUALITY PJL line and the 300/600 resolution choice below.
		quality = qualityCmdList.get(qualityData);

		//Color Model
		colorModel = "";

		//Sharpness
		sharpness = "OFF";

		//InkSet
		inkSet = "AUTOMATIC";

		//Economode
		econoMode = "OFF";

		//pageMode
		pageMode = "NORMAL";

		// An out-of-range index is replaced with 1 and the setting is saved as paperSize - 1; with
		// five sizes, paperSize 5 becomes 1 and 0 is stored.
		if (paperSize >= paperSizeList.size()) {
			paperSize = 1;
			settingData.setSettingInt(SettingData.KEY_PAPERSIZE, paperSize - 1);
		}

		// Passing -1 to getFileHeight returns the height used for layout, while positive indexes
		// elsewhere return a single block's height.
		sourceWidth = divide.getFileWidth();
		sourceHeight = divide.getFileHeight(-1);
		float widthsize = sourceWidth;
		float heightsize = sourceHeight;
		PaperTable.SizeData paper = paperSizeList.get(paperSize);
		PaperTable.SizeData offset = paperOffsetList.get(paperSize);

		// Ratio of image size to printable size on each axis (paper minus the offset on both
		// sides); the larger ratio decides which axis the centering is computed on.
		float tmpw = widthsize /( paper.width - offset.width * 2);
		float tmph = heightsize / (paper.height - offset.height * 2);

		float res;
		// Draft quality halves the resolution to 300; every other quality string keeps 600.
		res = 600;
		if (quality.equals("DRAFT")) {
			res = 300;
		}
		// When width dominates, X starts at the side offset and Y centres the image: with
		// paper.height 11, res 600 and heightsize 4800, pageOffsetY = (6600 - 4800) / 2 = 900.
		if (tmpw >= tmph) {
			resolution_x = (int) res;
			resolution_y = (int) res;
			float newoffsetX = (paper.height*res - heightsize)/2;
			pageOffsetX = (int) (offset.width * resolution_x);
			pageOffsetY = (int) newoffsetX;
		}
		else {
			resolution_x = (int) res;
			resolution_y = (int) res;
			// Height dominates: the image is centred horizontally and Y starts at the top offset.
			// The offset is scaled by resolution_x, which always equals resolution_y.
			pageOffsetX = (int) ((paper.width*res - widthsize)/2);
			pageOffsetY = (int) (offset.height * resolution_x);
		}

		// With both offsets non-zero, the offset is applied as the page origin and blocks start at
		// cursor 0,0.
		if(offset.width != 0 && offset.height != 0) {
			border = false;
			setCursorX = 0;
			setCursorY = 0;
		}
		else {
			// With either offset zero, the computed offsets become the first block's cursor
			// position, and the page origin is written as 0,0.
			border = true;
			setCursorX = pageOffsetX;
			setCursorY = pageOffsetY;
			pageOffsetX = 0;
			pageOffsetY = 0;
		}

		LogPrintF.d("Canvas", "PrintStatus");
		LogPrintF.d("Canvas","Width, Height : " + sourceWidth + ", " +sourceHeight);
		LogPrintF.d("Canvas","offset : " + pageOffsetX + ", " + pageOffsetY);
		LogPrintF.d("Canvas","Cursor : " + setCursorX + ", " + setCursorY);
		LogPrintF.d("Canvas","border : " + (border ? "true" : "false"));
		LogPrintF.d("Canvas","Resolution : " + resolution_x);

		// Colour settings are forced to RGB with halftone 0 and threshold 8 on every update.
		duplexMode = mduplexMode;
		colorSpace = COLORSPACE_RGB;
		halftone = 0;
		theshold = 8;
	}


	/**
	 * PJLヘッダ部を取得する
	 * @return String  PJLヘッダ文字列
	 */
	public String pjl_Head() {
		// Begin PJL
		String retStr = pjl_escape() + "";

		// The auth code, file id and signature line come from static fields of
		// PrintUpSdCardActivity, which must already hold the job's values when the header is
		// built.
		retStr += "@PJL SET FAUTHCODE="  + PrintUpSdCardActivity.authCode + "\n";
		retStr += "@PJL SET FPRINTFILEID="  + PrintUpSdCardActivity.printFileId + "\n";

		retStr += ""  + PrintUpSdCardActivity.signMsg + "\n";
		retStr += "@PJL SET STRINGCODESET=UTF8" + "\n";
		retStr += "@PJL SET USERNAME=\"" + userName + "\"" + "\n";
		retStr += "@PJL SET LMULTIPAGEPRINT=OFF" + "\n";
		retStr += "@PJL COMMENT " + printerName + "\n";
		retStr += "@PJL LJOBINFO USERID=\"" + userName + "\" HOSTID=\"" + hostID + "\"" + "\n";
		// The Uri object is concatenated directly, so its toString form appears between the
		// quotes.
		retStr += "@PJL SET JOBNAME=\"" + insFile + "\"" + "\n";
		retStr += "@PJL SET TIMEOUT=0" + "\n";
		retStr += "@PJL SET LCOLORMODEL=" + colorModel + "\n";
		retStr += "@PJL SET LSHARPEN=" + sharpness + "\n";
		retStr += "@PJL SET PRINTQUALITY=" + quality + "\n";
		retStr += "@PJL SET LINKSET=" + inkSet + "\n";
		retStr += "@PJL SET ECONOMODE=" + econoMode + "\n";
		retStr += "@PJL SET LPAGEMODE=" + pageMode + "\n";
		retStr += "@PJL SET PAGEPROTEXT=OFF" + "\n";
		// Only the X resolution is sent, which is enough because both axes are always set equal.
		retStr += "@PJL SET RESOLUTION=" + resolution_x + "\n";
		retStr += "" ;

		return retStr;
	}

	/**
	 * PJLフッタ部を取得する
	 * @return String  PJLフッタ通常文字
	 */
	public String pjl_Foot() {
		// Wraps the single LPORTROTATE command between two copies of the escape sequence.
		String retStr = pjl_escape() + "";
		retStr += "@PJL LPORTROTATE\n";
		retStr += pjl_escape();

		return retStr;
	}

	/**
	 * PJLの書式を取得する
	 * @return 書式部分
	 */
	private String pjl_escape() {
		// Decodes pjlESC with the UTF-8 charset. If the charset were unsupported, the stack trace
		// is printed and null is returned.
		byte pjlESC[] = {};
		String retStr = null;
		try {
			retStr = new String(pjlESC, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * PCLXL ヘッダ部生成
	 * @return header data;
	 */
	public byte[] createPCLXL_Header() {
		// Session-level data: the comment line, then the begin-session block, then the
		// open-data-source block; this order is the order the bytes go out.
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_HeaderComment());
		retData.addAll(pclxl_BeginSession());
		retData.addAll(pclxl_OpenDataSource());
		return byteArraytobyte(retData);
	}

	/**
	 * PCLXLのページプリントヘッダーを作成
	 * @return page header data
	 */
	public byte[] createPCLXL_PageHeader() {
		// Per-page setup. It reads paperSize, duplexMode, border, colorSpace and the page offsets,
		// so updateParameter must have run first.
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_BeginPage());
		retData.addAll(pclxl_SetPageScale());
		retData.addAll(pclxl_SetLineCap());
		retData.addAll(pclxl_SetLineJob());
		retData.addAll(pclxl_SetColorSpace());
		retData.addAll(pclxl_SetPageOrigin());

		return byteArraytobyte(retData);
	}

	/**
	 * PCLXLのブロックプリントヘッダーを作成
	 * @return block header data
	 */
	public byte[] createPCLXL_BlockHeader(int num) {
		// Per-block header for block num. pclxl_SetCursor writes the current cursor and then moves
		// it down by the block height, so calling this twice for the same block or out of order
		// shifts every later block.
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_SetROP());
		retData.addAll(pclxl_SetCursor(num));
		retData.addAll(pclxl_BeginImage(num));
		retData.addAll(pclxl_ReadImage(num));
		retData.addAll(pclxl_ImageData(num));

		return byteArraytobyte(retData);
	}

	/**
	 * PCLXLのページフッターデータを作成
	 * @return page footer data
	 */
	public byte[] createPCLXL_PageFooter() {
		// Ends the current page with the copy count attribute followed by the end-page byte.
		return byteArraytobyte(pclxl_EndPage());
	}

	/**
	 * PCLXLのフッターデータを作成
	 * @return footer data
	 */
	public byte[] createPCLXL_Footer() {
		// Closes the data source before ending the session, the reverse of the order used in
		// createPCLXL_Header.
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		retData.addAll(pclxl_CloseDataSource());
		retData.addAll(pclxl_EndSession());
		return byteArraytobyte(retData);
	}

	/**
	 * PCLXLのコメント部を作成
	 * @return type byte data
	 */
	private ArrayList<Byte> pclxl_HeaderComment() {
		// The text is encoded with the platform default charset and terminated with a single
		// newline byte.
		final String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation";
		final byte[] endStr = {0x0A};
		final ArrayList<Byte> retData;

		try {
			retData = new ArrayList<Byte>();
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(comment.getBytes()));
			retData.addAll(convertArrayByte(endStr));
		} catch (NullPointerException e) {
			return null;
		}

		return retData;

	}

	/**
	 * セッションスタートのデータを取得する
	 * @return start session
	 */
	private ArrayList<Byte> pclxl_BeginSession() {
		// The unit and measure attributes are appended before the single command byte, because
		// each attribute must precede the command it belongs to.
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] data = {0x41};
		//Unit Per Measure
		retData.addAll(pclxl_UnitsPerMeasure());

		//Type of Measure
		retData.addAll(pclxl_Measure());

		//Error Files
		retData.addAll(pclxl_ErrorReport());

		//BeginSession
		try {
			retData.addAll(convertArrayByte(data));
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Unit Per Measureを取得
	 * データタイプ → unsigned integer
	 * @return Units per Measure data
	 */
	private ArrayList<Byte> pclxl_UnitsPerMeasure() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte header[] = {(byte) 0xD1};

		try {
			retData.addAll(convertArrayByte(header));

			// Units per measure follow the resolution, so at 600 the x value 600 = 0x0258 is sent
			// as 0x58 0x02.
			retData.addAll((convertArrayByte(byteTableConvert(resolution_x, 2))));	// x
			retData.addAll((convertArrayByte(byteTableConvert(resolution_y, 2)))); // y
			retData.addAll(convertArrayByte(new byte[] {}));

		} catch (NullPointerException e) {
			return null;
		}

		return retData;
	}

	/**
	 * 測定単位のデータを取得
	 * @return Measure data
	 */
	private ArrayList<Byte> pclxl_Measure() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte data[] = {(byte) 0xC0, 0x00, (byte) 0xF8, (byte) 0x86};

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * エラーリポートの取得
	 * @return errorreport data
	 */
	private ArrayList<Byte> pclxl_ErrorReport() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * データソースを開く
	 * @return open data source data
	 */
	private ArrayList<Byte> pclxl_OpenDataSource() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte sourceType[] = {(byte) 0xC0, 0x00, (byte) 0xF8, (byte) 0x88};
		byte cmd[] = {0x48};

		try {
			retData.addAll(convertArrayByte(sourceType));
			retData.addAll(convertArrayByte(new byte[] {}));
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * ページデータを開く
	 * @return page data
	 */
	private ArrayList<Byte> pclxl_BeginPage() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte cmd[] = {0x43};

		try {
			//ソースセレクト
			retData.addAll(pclxl_MediaSource());

			//Orientation
			retData.addAll(pclxl_Orientation());

			//プリントモード
			retData.addAll(pclxl_SimplexPageMode());

			//Media Type
			retData.addAll(pclxl_MediaType());

			//LOFCopies
			retData.addAll(pclxl_LOFCopies());

			//Margin Border
			ArrayList<Byte> borderArray = pclxl_MediaBorder();
			// pclxl_MediaBorder returns an empty list when border is false, so nothing is added in
			// that case.
			if (!borderArray.isEmpty()) {
				retData.addAll(borderArray);
			}

			//用紙サイズ
			retData.addAll(pclxl_MediaSize());

			//コマンドのセット
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * メディアソースのセット
	 * @return media source data
	 */
	private ArrayList<Byte> pclxl_MediaSource() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Orientation のセット
	 * @return orientation data
	 */
	private ArrayList<Byte> pclxl_Orientation() {
		byte data[] = {(byte) 0xC0, 0x00, (byte) 0xF8, 0x28};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Simplexモードのセット
	 * @return Simplex Mode data
	 */
	private ArrayList<Byte> pclxl_SimplexPageMode() {
		byte simplexData[] = {(byte) 0xC0, 0x00, (byte) 0xF8, 0x34};
		byte duplexTopData[] = {(byte) 0xC0, 0x00, (byte) 0xF8, 0x35};
		byte duplexSideData[] = {};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			// Values other than the three constants append nothing, leaving the page without a
			// duplex attribute.
			switch(duplexMode) {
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
	 * メディアタイプのセット
	 * @return MediaType data
	 */
	private ArrayList<Byte> pclxl_MediaType() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC0};

			try {
				retData.addAll(convertArrayByte(header));
				// The media type code is written as one byte, so only the low 8 bits of the table
				// entry are kept.
				retData.addAll(convertArrayByte(byteTableConvert(paperTypeData[mediaType], 1)));
				retData.addAll(convertArrayByte(new byte[] {}));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}


		return retData;
	}

	/**
	 * 印刷部数
	 * @return copies data
	 */
	private ArrayList<Byte> pclxl_LOFCopies() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC1};

		try {
			retData.addAll(convertArrayByte(header));
			// Two-byte copy count, e.g. 3 becomes 0x03 0x00.
			retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * ボーダー設定（フチなし時のみ）
	 * @return border data
	 */
	private ArrayList<Byte> pclxl_MediaBorder() {
		final byte[] data = {};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		// Data is appended only when border is true, that is, when either paper offset is zero.
		if (border) {
			try {
				retData.addAll(convertArrayByte(data));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return retData;
	}

	/**
	 * 用紙サイズセット
	 * @return Paper Size Data
	 */
	private ArrayList<Byte> pclxl_MediaSize() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
			// A one-byte length prefix followed by the string bytes. The prefix is the char count,
			// which equals the byte count only for single-byte characters, and lengths above 255
			// keep only the low byte.
			retData.addAll(convertArrayByte(byteTableConvert(paperCommandList.get(paperSize).length(), 1)));
			retData.addAll(convertArrayByte(paperCommandList.get(paperSize).getBytes()));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * PageScale情報取得
	 * パラメータ Real32型
	 * @return PageScale data
	 */
	private ArrayList<Byte> pclxl_SetPageScale() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xD5};

		try {
			retData.addAll(convertArrayByte(header));
			// Both scale operands are the same 4-byte constant written through byteTableConvert,
			// so they go out low byte first like every other multi-byte value here.
			retData.addAll(convertArrayByte(byteTableConvert(0x3F800000, 4)));
			retData.addAll(convertArrayByte(byteTableConvert(0x3F800000, 4)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Line Cap Data
	 * @return Line Cap data
	 */
	private ArrayList<Byte> pclxl_SetLineCap() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}


	/**
	 * Line Join Data
	 * @return Line Join Data data
	 */
	private ArrayList<Byte> pclxl_SetLineJob() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Set Color Space Data
	 * 1 - Gray, 2 - RGB, 3 - BW
	 * @return Set Color Space Data
	 */
	private ArrayList<Byte> pclxl_SetColorSpace() {
		final byte[] header = {(byte) 0xC0};
		final byte[] footer = {};
		final byte[] footer2 = {(byte) 0xF8, 0x03};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// The colour space value is written as one byte; gray adds a one-byte halftone
			// attribute, BW adds a two-byte threshold, and RGB adds nothing further.
			retData.addAll(convertArrayByte(byteTableConvert(colorSpace, 1)));

			switch (colorSpace){
			case COLORSPACE_GRAY:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(halftone, 1)));
				break;
			case COLORSPACE_RGB:
				break;
			case COLORSPACE_BW:
				retData.addAll(convertArrayByte(footer2));
				retData.addAll(convertArrayByte(header));
				retData.addAll(convertArrayByte(byteTableConvert(theshold, 2)));
				break;
			}

			retData.addAll(convertArrayByte(footer));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Set Page Origin
	 * @return Set Page Origin Data
	 */
	private ArrayList<Byte> pclxl_SetPageOrigin() {
		final byte[] header = {(byte) 0xD3};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// Uses the offsets from updateParameter; a negative offset such as -100 (0xFFFFFF9C)
			// is sent as 0x9C 0xFF.
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetX, 2))); // x
			retData.addAll(convertArrayByte(byteTableConvert(pageOffsetY, 2))); // y
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Set ROP
	 * @return Set Set ROP Data
	 */
	private ArrayList<Byte> pclxl_SetROP() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Set Cursor Position
	 * @return Set Cursor Position Data
	 */
	private ArrayList<Byte> pclxl_SetCursor(int num) {
		final byte[] header = {(byte) 0xD3};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(header));
			// Writes the position for this block before the Y advance below, so block 0 starts at
			// the initial cursor and each later block starts where the previous one ended.
			retData.addAll(convertArrayByte(byteTableConvert(setCursorX, 2))); // x
			retData.addAll(convertArrayByte(byteTableConvert(setCursorY, 2))); // y
			retData.addAll(convertArrayByte(new byte[] {}));
			// Accumulates block heights: with blocks of 100 and 200 lines starting at Y 0, the
			// blocks are placed at 0, 100 and then 300.
			setCursorY += divide.getFileHeight(num);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Source and destination sizes are both the block's own width and height, so the image is
	 * placed without scaling.
	 */
	private ArrayList<Byte> pclxl_BeginImage(int num) {
		final byte[] cmd = {(byte) 0xB0};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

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

	private ArrayList<Byte> pclxl_ColorMapping() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte data[] = {(byte) 0xC0, 0x00, (byte) 0xF8, 0x64};

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_ColorDepth() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_SourceWidth() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC1};

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_SourceHeight(int num) {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC1};

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_DestinationsSize(int num) {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xD1};

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2))); // x
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2))); // y
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * The block height is written again here as the number of lines to read, after the fixed
	 * start-line bytes.
	 */
	private ArrayList<Byte> pclxl_ReadImage(int num) {
		final byte[] cmd = {(byte) 0xB1};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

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

	private ArrayList<Byte> pclxl_StartLine() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte data[] = {(byte) 0xC1, 0x00, 0x00, (byte) 0xF8, 0x6D};

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_BlockHeight(int num) {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC1};

		try {
			retData.addAll(convertArrayByte(header));
			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * 圧縮モード
	 * @return compress mode
	 */
	private ArrayList<Byte> pclxl_CompressMode() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(new byte[] {}));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * チェックサム属性
	 * @return psudo data
	 */
	private ArrayList<Byte> DirectToPmapChecksum() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		byte data[] = {(byte) 0xC2, (byte) 0xF1, 0x06, 0x00, 0x00, (byte) 0xF8, (byte) 0xF5};

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Image data
	 * @return bit image data
	 */
	private ArrayList<Byte> pclxl_ImageData(int num) {
		// Writes a marker byte and the 4-byte length of block num from divide.getFileSize(num);
		// the block's data bytes themselves are not part of this list.
		final byte data[] = {(byte)0xFA};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));

			retData.addAll(convertArrayByte(byteTableConvert(divide.getFileSize(num), 4)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * ページエンドのデータ取得
	 * @return endPage data
	 */
	private ArrayList<Byte> pclxl_EndPage() {
		// The copy count is written again here, just before the end-page byte.
		final byte cmd[] = {0x44};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(pclxl_PageCopies());
			retData.addAll(convertArrayByte(cmd));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	private ArrayList<Byte> pclxl_PageCopies() {
		final ArrayList<Byte> retData = new ArrayList<Byte>();
		final byte[] header = {(byte) 0xC1};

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
	 * データソースクローズのデータ取得
	 * @return closeDataResouce data
	 */
	private ArrayList<Byte> pclxl_CloseDataSource() {
		final byte data[] = {0x49};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * エンドセッションデータ取得
	 * @return endSession data
	 */
	private ArrayList<Byte> pclxl_EndSession() {
		final byte data[] = {0x42};
		final ArrayList<Byte> retData = new ArrayList<Byte>();

		try {
			retData.addAll(convertArrayByte(data));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return retData;
	}

	/**
	 * Returns the lowest length bytes of data, low byte first, padding with zeros when length
	 * exceeds 4. For example, 70000 = 0x11170 with length 2 gives 0x70 0x11, and the 0x01 is
	 * dropped.
	 */
	private byte[] byteTableConvert(int data, int length) {
		byte base[] = toBytes(data);
		int dataLength = base.length;
		byte retData[] = new byte[length];

		// toBytes is big-endian, so reading it from the end reverses it into little-endian order.
		for (int i = 0; i < length && i < dataLength; i++) {
			retData[i] = base[dataLength - i - 1];
		}
		if (length > dataLength) {
			for (int i = dataLength; i < length; i++) {
				retData[i] = 0;

			}
		}

		return retData;
	}

	/**
	 * Splits an int into four bytes, high byte first, using unsigned shifts so the sign bit is not
	 * smeared: -1 gives four 0xFF bytes.
	 */
	static byte[] toBytes(int a) {
		byte[] bs = new byte[4];
		bs[3] = (byte)(a&0xff);
		bs[2] = (byte)(a >>>  8 & 0xff);
		bs[1] = (byte)(a >>> 16 & 0xff);
		bs[0] = (byte)(a >>> 24 & 0xff);
		return bs;
	}

	/**
	 * array for byte
	 * @param data array byte
	 * @return array list byte;
	 */
	private ArrayList<Byte>convertArrayByte(byte[] data) {
		// Boxes each byte so the builders can concatenate with addAll; a null array throws
		// NullPointerException, which the callers' catch blocks handle.
		final ArrayList<Byte> retArray = new ArrayList<Byte>();

		for (int i=0; i<data.length; i++) {
			retArray.add(Byte.valueOf(data[i]));
		}

		return retArray;
	}

	/**
	 * Unboxes the concatenated list into the byte array that the public create methods return.
	 */
	public byte[] byteArraytobyte(ArrayList<Byte> data) {
		byte retData[] = new byte[data.size()];

		for (int i=0; i<data.size(); i++) {
			retData[i] = data.get(i);
		}

		return retData;
	}
}
