/*
 * Builds the data sent to a printer for one image that a JpegDivideImage has split into horizontal
 * blocks: a PJL text header and footer, and a binary PCL XL stream made from session, page,
 * per-block and closing sections. setPrintFile stores the file and the divider, then runs
 * updateParameter, which reads the saved settings and the paper tables for the first printer's
 * model. From these it derives the resolution, page origin, start cursor and border flag that the
 * pclxl_ builders later encode. Each createPCLXL_BlockHeader call moves the shared setCursorY down
 * by that block's height, so blocks are placed in the order they are requested. The public static
 * fields hold job values shared by every instance.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.Uri;

import com.obletix.eprint.sprint.common.Constants;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.runable.BootRunnable;
import com.obletix.eprint.sprint.ui.JpegDivideImage;
import com.obletix.eprint.sprint.ui.PrinterNames;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each pclxl_ helper returns its bytes as a boxed list, the create methods join those lists, and
 * byteArraytobyte turns the result into a byte array.
 */
public class PrintCommandImage {
    /**
     * Used only to get the SettingData instance in updateParameter.
     */
    private Context contxt = null;

    public PrintCommandImage(Context context) {
        this.contxt = context;
    }

    /**
     * The next six static strings are written into the PJL header by pjl_Head; none of them is
     * assigned in this class, so they keep whatever value was last set for the whole app.
     */
    public static String signMsg;
    public static String printCount;
    public static String copyCount;
    public static String printOrderNo;
    public static String authCode;
    public static String notifyUrl;
    public static String checkAuthCodeUrl;
    /**
     * Index into the paper lists, set to the stored setting plus one; it is static, so a value
     * left by an earlier job stays when no printer model matches.
     */
    public static int paperSize;

    /**
     * The next five lists come from PaperTable for the chosen paper model: the first three are
     * indexed by paperSize, paperTypeData by mediaType, and qualityCmdList by the quality setting.
     */
    private ArrayList<String> paperCommandList;
    private ArrayList<PaperTable.SizeData> paperSizeList;
    private ArrayList<PaperTable.SizeData> paperOffsetList;
    private int[] paperTypeData;
    private ArrayList<String> qualityCmdList;

    private Uri insFile;
    private final String encode = "UTF-8";

    /**
     * Must be called before any of the create methods, because updateParameter and the block
     * builders read sizes from div.
     */
    public void setPrintFile(Uri filename, JpegDivideImage div){
        insFile   = filename;
        divide = div;

        // Needs div to be set already, because it reads the file width and height from the
        // divider.
        updateParameter();
    }

    /**
     * Supplies the image width, the total height (index -1), and each block's height and byte
     * size; a null divider makes updateParameter throw.
     */
    JpegDivideImage divide = null;

    //////////////////////////////
    // PJL Header パラメータ
    private String userName ="1ClickPrint";
    private String hostID = "1Click";
    private String printerName = "Funai JF130";
    private String colorModel = ""; // カラーモデル
    private String sharpness = "OFF";  // シャープネス
    private String quality = "90%"; // 印刷品質
    private String inkSet = "AUTOMATIC"; // インク設定
    private String econoMode = ""; // 省インク
    private String pageMode = "NORMAL"; // ページモード
    private int resolution_x = 600;
    private int resolution_y = 600;

    private final int DUPLEXMODE_SIMPLEX = 0; // 片面
    private final int DUPLEXMODE_DUPLEXTOP = 1; // 両面（短辺基準）
    private final int DUPLEXMODE_DUPLEXSIDE = 2; // 両面（長辺基準）
    private int duplexMode = DUPLEXMODE_SIMPLEX;

    /**
     * Static, so a change here sets the copy count in every instance's BeginPage and EndPage
     * sections.
     */
    public static int copyNum = 1;
    /**
     * True when either paper offset is zero; the MediaBorder section is then added to BeginPage.
     */
    private boolean border = false;
    /**
     * Index into paperTypeData, read from the paper type setting.
     */
    private int mediaType = 0;

    //////////////////////////////
    // PCL XL パラメータ
    private final int COLORSPACE_GRAY = 1; // グレースケール
    private final int COLORSPACE_RGB = 2;  // RGB
    private final int COLORSPACE_BW = 3;  // 白黒

    // 色空間 Gray(1),RGB(2),BW(3)
    private int colorSpace = COLORSPACE_RGB;
    // ハーフトーン グレースケール選択時のみ
    private int halftone = 0;
    // しきい値 白黒選択時のみ
    private int theshold = 8;

    ///////////////////////////////////////
    // 印刷内容
    // PageOffset
    private int pageOffsetX = 80;
    /**
     * Both page offsets are recomputed in dots by updateParameter and written in two bytes each by
     * pclxl_SetPageOrigin.
     */
    private int pageOffsetY = 100;
    // 初期カーソルX
    private int setCursorX = 0;
    // 初期カーソルY
    private int setCursorY = 0;

    /**
     * Width and total height of the source image in pixels, taken from the divider and used to
     * centre it on the paper.
     */
    private int sourceWidth = 0;
    private int sourceHeight = 0;

    /**
     * Order matters: the paper model and setting indices are chosen first, the tables are loaded
     * next, and the geometry is computed last, because it indexes those tables.
     */
    public void updateParameter() {
        SettingData setting = SettingData.getInstance(contxt);
        // When no printer data is returned, the model stays LEO, quality index 0 is used, and
        // paperSize and mediaType keep their earlier values.
        PrinterNames printerList = BootRunnable.getPrinterData(0);
        int paperModel = PaperTable.PAPERMODEL_LEO;
        int printQuality = 0;

        if(printerList != null) {
            switch (printerList.getModel()) {
                case Constants.PRINTER_MODEL_LEO:
                    paperModel = PaperTable.PAPERMODEL_LEO;
                    // The LEO, LEO_P and FUNAI_LEO models read the plain paper keys, while MARS
                    // and SATURN read the _LBP keys.
                    paperSize = setting.getSettingInt(SettingData.KEY_PAPERSIZE) + 1;
                    mediaType = setting.getSettingInt(SettingData.KEY_PAPERTYPE);
                    printQuality = setting.getSettingInt(SettingData.KEY_PRINTQUALITY);
                    break;
                case Constants.PRINTER_MODEL_LEO_P:
                    paperModel = PaperTable.PAPERMODEL_LEO_P;
                    paperSize = setting.getSettingInt(SettingData.KEY_PAPERSIZE) + 1;
                    mediaType = setting.getSettingInt(SettingData.KEY_PAPERTYPE);
                    printQuality = setting.getSettingInt(SettingData.KEY_PRINTQUALITY);
                    break;
                case Constants.PRINTER_MODEL_MARS:
                    paperModel = PaperTable.PAPERMODEL_MARS;
                    paperSize = setting.getSettingInt(SettingData.KEY_PAPERSIZE_LBP) + 1;
                    mediaType = setting.getSettingInt(SettingData.KEY_PAPERTYPE_LBP);
                    printQuality = setting.getSettingInt(SettingData.KEY_PRINTQUALITY_LBP);
                    break;
                case Constants.PRINTER_MODEL_SATURN:
                    paperModel = PaperTable.PAPERMODEL_SATURN;
                    paperSize = setting.getSettingInt(SettingData.KEY_PAPERSIZE_LBP) + 1;
                    mediaType = setting.getSettingInt(SettingData.KEY_PAPERTYPE_LBP);
                    printQuality = setting.getSettingInt(SettingData.KEY_PRINTQUALITY_LBP);
                    break;
                case Constants.PRINTER_MODEL_FUNAI_LEO:
                    paperModel = PaperTable.PAPERMODEL_FUNAI_LEO;
                    paperSize = setting.getSettingInt(SettingData.KEY_PAPERSIZE) + 1;
                    mediaType = setting.getSettingInt(SettingData.KEY_PAPERTYPE);
                    printQuality = setting.getSettingInt(SettingData.KEY_PRINTQUALITY);
                    break;
            }
        }

        PaperTable paperTable = PaperTable.getInstance();
        paperCommandList = paperTable.getPaperCommandList(paperModel);
        paperSizeList = paperTable.getPaperSizeList(paperModel);
        paperOffsetList = paperTable.getPaperOffsetList(paperModel);
        paperTypeData = paperTable.getTypeCommandList(paperModel);
        qualityCmdList = paperTable.getQualityCommandList(paperModel);

        // 画質
        quality = qualityCmdList.get(printQuality);

        colorModel = "";
        sharpness = "OFF";
        inkSet = "AUTOMATIC";
        econoMode = "OFF";
        pageMode = "NORMAL";

        // Clamps an out-of-range paper size to index 1 and saves index 0 under KEY_PAPERSIZE; for
        // example a stored 3 gives paperSize 4, and with four entries it becomes 1.
        if(paperSize >= paperSizeList.size()) {
            paperSize = 1;
            setting.setSettingInt(SettingData.KEY_PAPERSIZE, paperSize - 1);
        }
        sourceWidth = divide.getFileWidth();
        // An index of -1 asks the divider for the full image height rather than one block's
        // height.
        sourceHeight = divide.getFileHeight(-1);

        float widthsize = (float)sourceWidth;
        float heightsize = (float)sourceHeight;

        PaperTable.SizeData paper = paperSizeList.get(paperSize);
        PaperTable.SizeData offset = paperOffsetList.get(paperSize);

        // Each ratio is source pixels per unit of printable length, meaning paper size minus an
        // offset on both sides; the larger ratio shows which side limits the fit.
        float tmpw = widthsize / (paper.width - offset.width * 2.0f);
        float tmph = heightsize / (paper.height - offset.height * 2.0f);

        // Paper sizes are multiplied by res to get dots, so the centring below is in dots at 600
        // or, for the DRAFT quality, 300.
        float res = 600.0f;

        if(quality.equals("DRAFT"))
            res = 300.0f;

        // Example with 4800 x 6000 pixels, paper 8.5 x 11 and offsets 0.25: tmpw is 4800 / 8.0 =
        // 600 and tmph is 6000 / 10.5 ≈ 571, so this branch sets pageOffsetX to 150 and
        // pageOffsetY to (6600 - 6000) / 2 = 300.
        if(tmpw >= tmph) { // higt
            // Despite its name, this value is the vertical centring offset, half of the paper
            // height in dots minus the image height.
            float newoffsetX = ((paper.height * res) - heightsize) / 2.0f;
            resolution_x = (int)res;
            resolution_y = (int)res;
            pageOffsetX = (int)(offset.width * resolution_x);
            pageOffsetY = (int)newoffsetX;
        }
        else { // wide
            resolution_x = (int)res;
            resolution_y = (int)res;
            // Centres the image across the page; the vertical offset is the paper's top offset in
            // dots.
            pageOffsetX = (int)(((paper.width * res) - widthsize) / 2.0f);
            pageOffsetY = (int)(offset.height * resolution_x);
        }
        // With both offsets nonzero the image is placed through the page origin; otherwise the
        // offsets move into the start cursor and the origin becomes 0, 0.
        if(offset.width != 0.0f && offset.height != 0.0f) {
            border = false;
            setCursorX = 0;
            setCursorY = 0;
        }
        else {
            border = true;
            setCursorX = pageOffsetX;
            setCursorY = pageOffsetY;
            pageOffsetY = pageOffsetX = 0;
        }
        LogPrintF.d("Canvas", "PrintStatus");
        LogPrintF.d("Canvas", "Width, Height : " + sourceWidth + ", " + sourceHeight);
        LogPrintF.d("Canvas", "offset : " + pageOffsetX + ", " + pageOffsetY);
        LogPrintF.d("Canvas", "Cursor : " + setCursorX + ", " + setCursorY);
        LogPrintF.d("Canvas", "border : " + (border ? "true" : "false"));
        LogPrintF.d("Canvas", "Resolution : " + resolution_x);

        // These resets mean every job is built as one-sided RGB, whatever the fields held before.
        duplexMode = DUPLEXMODE_SIMPLEX;
        colorSpace = COLORSPACE_RGB;
        halftone = 0;
        theshold = 8;
    }

    ///////////////////////////////////
    // 送信コマンド作成
    public String pjl_Head() {
        // Builds the PJL job header as one string of newline-terminated lines, filled from the
        // static job fields and the quality values set by updateParameter.
        String retStr = new String();

        retStr += pjl_escape();
        retStr += "";
        // 認証コード
        retStr += "@PJL SET FAUTHCODE=" + authCode + "\n";
        // 印刷予約番号
        retStr += "@PJL SET FPRINTFILEID=" + printOrderNo + "\n";
        // 署名値
        retStr += "" + signMsg + "\n";
        // 文字コード
        retStr += "@PJL SET STRINGCODESET=UTF8\n";
        // user name
        retStr += "@PJL SET USERNAME=\"" + userName + "\"\n";
        // 複数ページ
        retStr += "@PJL SET LMULTIPAGEPRINT=OFF\n";
        // プリンタ名
        retStr += "@PJL COMMENT " + printerName + "\n";
        // HostID
        retStr += "@PJL LJOBINFO USERID=\"" + userName + "\" HOSTID=\"" + hostID + "\"\n";
        // 印刷ジョブ情報
        retStr += "@PJL SET JOBNAME=\"" + insFile + "\"\n";
        // タイムアウト
        retStr += "@PJL SET TIMEOUT=0\n";
        // カラーモデル
        retStr += "@PJL SET LCOLORMODEL=" + colorModel + "\n";
        // シャープネス
        retStr += "@PJL SET LSHARPEN=" + sharpness + "\n";
        // 印刷品質
        retStr += "@PJL SET PRINTQUALITY=" + quality + "\n";
        // インクセット
        retStr += "@PJL SET LINKSET=" + inkSet + "\n";
        // 省インク
        retStr += "@PJL SET ECONOMODE=" + econoMode + "\n";
        // ページモード
        retStr += "@PJL SET LPAGEMODE=" + pageMode + "\n";
        // 特色成分をインクプロテクトしない
        retStr += "@PJL SET PAGEPROTEXT=OFF\n";
        // 解像度
        retStr += "@PJL SET RESOLUTION=" + resolution_x + "\n";

        retStr += "";

        return retStr;
    }

    /**
     * Builds the closing PJL text, which places the port rotate line between two escape sequences.
     */
    public String pjl_Foot() {
        String retStr = new String();

        retStr += pjl_escape();
        retStr += "";

        retStr += "@PJL LPORTROTATE\n";

        retStr += pjl_escape();

        return retStr;
    }

    /**
     * Turns the pjlESC byte constant into a String using UTF-8, so it can be joined onto the PJL
     * text.
     */
    private String pjl_escape() {
        final byte[] pjlESC = {};
        String retStr = null;

        try {
            retStr = new String(pjlESC, encode);
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stays null if the encoding is refused; string concatenation would then add the text
        // "null".
        return retStr;
    }

    /**
     * Session-level start of the PCL XL stream: header comment, then the BeginSession section,
     * then the OpenDataSource section.
     */
    public byte[] createPCLXL_Header() {
        ArrayList<Byte> retData = new ArrayList<>();

        retData.addAll(pclxl_HeaderComment());
        retData.addAll(pclxl_BeginSession());
        retData.addAll(pclxl_OpenDataSource());
        return byteArraytobyte(retData);
    }

    /**
     * Page-level start of the stream, which encodes the page settings from updateParameter and
     * ends with the page origin.
     */
    public byte[] createPCLXL_PageHeader() {
        ArrayList<Byte> retData = new ArrayList<>();

        retData.addAll(pclxl_BeginPage());
        retData.addAll(pclxl_SetPageScale());
        retData.addAll(pclxl_SetLineCap());
        retData.addAll(pclxl_SetLineJob());

        retData.addAll(pclxl_SetColorSpace());
        retData.addAll(pclxl_SetPageOrigin());
        return byteArraytobyte(retData);
    }

    /**
     * Builds one block's placement and image headers; call it once per block in top-to-bottom
     * order, because pclxl_SetCursor advances the shared cursor each time.
     */
    public byte[] createPCLXL_BlockHeader(int num) {
        ArrayList<Byte> retData = new ArrayList<>();

        retData.addAll(pclxl_SetROP());
        retData.addAll(pclxl_SetCursor(num));
        retData.addAll(pclxl_BeginImage(num));
        retData.addAll(pclxl_ReadImage(num));
        retData.addAll(pclxl_ImageData(num));

        return byteArraytobyte(retData);
    }

    public byte[] createPCLXL_PageFooter() {
        // Ends a page with the page copy count.
        return byteArraytobyte(pclxl_EndPage());
    }

    /**
     * Closes the data source and then the session, the reverse of the order used in
     * createPCLXL_Header.
     */
    public byte[] createPCLXL_Footer() {

        ArrayList<Byte> retData = new ArrayList<>();

        retData.addAll(pclxl_CloseDataSource());
        retData.addAll(pclxl_EndSession());

        return byteArraytobyte(retData);
    }

    // ##HeaderComment
    private ArrayList<Byte> pclxl_HeaderComment() {
        // The stream begins with this text line, encoded with the platform's default charset and
        // ending in a 0x0A newline byte.
        String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation";
        byte[] endStr = {0x0A};
        ArrayList<Byte> retData = null;

        try {
            retData = new ArrayList<Byte>();
            byte[] data = {};
            retData.addAll(convertArrayByte(data));
            data = comment.getBytes();
            retData.addAll(convertArrayByte(data));
            retData.addAll(convertArrayByte(endStr));
        }
        catch(NullPointerException e) {
            // On failure this returns null, not an empty list.
            retData = null;
        }

        return retData;
    }

    /**
     * The measure, unit and error report parts come first, and the 0x41 byte is added after them.
     */
    private ArrayList<Byte> pclxl_BeginSession() {

        ArrayList<Byte> retData = new ArrayList<>();
        byte[] data = {(byte)0x41};

        retData.addAll(pclxl_UnitsPerMeasure());
        retData.addAll(pclxl_Measure());
        retData.addAll(pclxl_ErrorReport());

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_UnitsPerMeasure() {
        ArrayList<Byte> retData = new ArrayList<>();
        byte[] header = {(byte)0xD1};

        try {
            retData.addAll(convertArrayByte(header));
            // Units per measure is the current resolution, two little-endian bytes for each axis,
            // so it depends on updateParameter having run.
            retData.addAll(convertArrayByte(byteTableConvert(resolution_x, 2)));
            retData.addAll(convertArrayByte(byteTableConvert(resolution_y, 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e){
            retData = null;
        }
        return retData;
    }

    private ArrayList<Byte> pclxl_Measure() {
        ArrayList<Byte> retData = new ArrayList<>();
        // Only positions 0, 2 and 3 are set, so position 1 keeps Java's default of zero.
        byte[] data = new byte[4];

        data[0] = (byte)0xC0;
        data[2] = (byte)0xF8;
        data[3] = (byte)0x86;

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_ErrorReport() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    private ArrayList<Byte> pclxl_OpenDataSource() {
        ArrayList<Byte> retData = new ArrayList<>();
        byte[] sourceType = new byte[4];
        byte[] cmd = {(byte)0x48};

        sourceType[0] = (byte)0xC0;
        sourceType[2] = (byte)0xF8;
        sourceType[3] = (byte)0x88;

        try {
            retData.addAll(convertArrayByte(sourceType));
            retData.addAll(convertArrayByte(new byte[0]));
            retData.addAll(convertArrayByte(cmd));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    // ##BeginPage
    private ArrayList<Byte> pclxl_BeginPage() {// BeginPageCommand
        byte[] cmd = {(byte)0x43};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(pclxl_MediaSource());
            retData.addAll(pclxl_Orientation());
            retData.addAll(pclxl_SimplexPageMode());
            retData.addAll(pclxl_MediaType());
            retData.addAll(pclxl_LOFCopies());
            // This list is empty when border is false, and the isEmpty check then leaves it out.
            ArrayList<Byte> borderArray = pclxl_MediaBorder();

            if(!borderArray.isEmpty())
                retData.addAll(borderArray);

            retData.addAll(pclxl_MediaSize());
            retData.addAll(convertArrayByte(cmd));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_MediaSource() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    private ArrayList<Byte> pclxl_Orientation() {
        byte[] data = new byte[4];
        ArrayList<Byte> retData = new ArrayList<>();

        data[0] = (byte)0xC0;
        data[2] = (byte)0xF8;
        data[3] = (byte)0x28;

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * Chooses the byte array that matches duplexMode; a value outside the three constants adds
     * nothing, because the switch has no default.
     */
    private ArrayList<Byte> pclxl_SimplexPageMode() {
        byte[] simplexData = new byte[4];
        byte[] duplexTopData = new byte[4];
        byte[] duplexSideData = new byte[0];
        ArrayList<Byte> retData = new ArrayList<>();

        simplexData[0] = (byte)0xC0;
        simplexData[2] = (byte)0xF8;
        simplexData[3] = (byte)0x34;

        duplexTopData[0] = (byte)0xC0;
        duplexTopData[2] = (byte)0xF8;
        duplexTopData[3] = (byte)0x35;

        try {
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
            }
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * Writes paperTypeData[mediaType] as one byte; a mediaType outside the array throws
     * ArrayIndexOutOfBoundsException, which the NullPointerException catch does not handle.
     */
    private ArrayList<Byte> pclxl_MediaType() {
        byte[] header = {(byte)0xC0};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(paperTypeData[mediaType], 1)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * copyNum is written in two little-endian bytes, so counts above 65535 lose their high bytes.
     */
    private ArrayList<Byte> pclxl_LOFCopies() {
        byte[] header = {(byte)0xC1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_MediaBorder() {
        byte[] data = new byte[0];
        ArrayList<Byte> retData = new ArrayList<>();


        // Only the borderless case adds data, which pclxl_BeginPage checks for.
        if(border) { // no border
            try {
                retData.addAll(convertArrayByte(data));
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
        }

        return retData;
    }

    /**
     * Sends the selected paper command string with its length first; only the low byte of the
     * length is written.
     */
    private ArrayList<Byte> pclxl_MediaSize() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
            retData.addAll(convertArrayByte(byteTableConvert(paperCommandList.get(paperSize).length(), 1)));
            // getBytes uses the platform default charset, and the byte count written above is the
            // string's character count.
            retData.addAll(convertArrayByte(paperCommandList.get(paperSize).getBytes()));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_SetPageScale() {
        byte[] header = {(byte)0xD5};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));

            // The same four-byte constant is written, in little-endian order, for both axes.
            final int data = 0x3F800000;
            retData.addAll(convertArrayByte(byteTableConvert(data, 4)));
            retData.addAll(convertArrayByte(byteTableConvert(data, 4)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_SetLineCap() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_SetLineJob() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Writes colorSpace as one byte; only GRAY and BW add a second value (halftone in one byte,
     * threshold in two), and updateParameter always sets RGB.
     */
    private ArrayList<Byte> pclxl_SetColorSpace() {
        byte[] header = {(byte)0xC0};
        byte[] footer = new byte[0];
        byte[] footer2 = {(byte)0xF8, (byte)0x03};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(colorSpace, 1)));

            switch(colorSpace) {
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
            }

            retData.addAll(convertArrayByte(footer));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * Sends the page offsets from updateParameter, which are 0, 0 when the borderless case moved
     * them into the cursor.
     */
    private ArrayList<Byte> pclxl_SetPageOrigin() {
        byte[] header = {(byte)0xD3};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(pageOffsetX, 2)));
            retData.addAll(convertArrayByte(byteTableConvert(pageOffsetY, 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    ///////////////////////////////////////////////////////
    // ##BeginBlock
    private ArrayList<Byte> pclxl_SetROP() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * Writes the current cursor, then moves setCursorY down by this block's height, so with
     * 512-row blocks starting at 0 the second block is placed at Y 512.
     */
    private ArrayList<Byte> pclxl_SetCursor(int num) {
        byte[] header = {(byte)0xD3};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(setCursorX, 2)));
            retData.addAll(convertArrayByte(byteTableConvert(setCursorY, 2)));
            retData.addAll(convertArrayByte(new byte[0]));

            // This running sum is reset only by updateParameter, so a second page needs
            // updateParameter run again first.
            setCursorY += divide.getFileHeight(num);
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * The image headers add the mapping, depth, source width, block height and destination size,
     * then the 0xB0 byte.
     */
    private ArrayList<Byte> pclxl_BeginImage(int num) {
        byte[] cmd = {(byte)0xB0};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(pclxl_ColorMapping());
            retData.addAll(pclxl_ColorDepth());
            retData.addAll(pclxl_SourceWidth());
            retData.addAll(pclxl_SourceHeight(num));
            retData.addAll(pclxl_DestinationsSize(num));
            retData.addAll(convertArrayByte(cmd));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_ColorMapping() {
        byte[] data = new byte[4];
        ArrayList<Byte> retData = new ArrayList<>();

        data[0] = (byte)0xC0;
        data[2] = (byte)0xF8;
        data[3] = (byte)0x64;

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_ColorDepth() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_SourceWidth() {
        byte[] header = {(byte)0xC1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            // Each block uses the full image width; only the height differs between blocks.
            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    private ArrayList<Byte> pclxl_SourceHeight(int num) {
        byte[] header = {(byte)0xC1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * The destination size is given the same width and block height values as the source.
     */
    private ArrayList<Byte> pclxl_DestinationsSize(int num) {
        byte[] header = {(byte)0xD1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileWidth(), 2)));
            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    // ##ReadImage
    private ArrayList<Byte> pclxl_ReadImage(int num) {
        byte[] cmd = {(byte)0xB1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(pclxl_StartLine());
            retData.addAll(pclxl_BlockHeight(num));
            retData.addAll(pclxl_CompressMode());
            retData.addAll(DirectToPmapChecksum());
            retData.addAll(convertArrayByte(cmd));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_StartLine() {
        // Only the set positions carry values; the others keep Java's default of zero.
        byte[] data = new byte[5];
        ArrayList<Byte> retData = new ArrayList<>();

        data[0] = (byte)0xC1;
        data[3] = (byte)0xF8;
        data[4] = (byte)0x6D;

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Repeats this block's height, the same value written by pclxl_SourceHeight.
     */
    private ArrayList<Byte> pclxl_BlockHeight(int num) {
        byte[] header = {(byte)0xC1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileHeight(num), 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_CompressMode() {
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    private ArrayList<Byte> DirectToPmapChecksum() {
        // Positions 3 and 4 are never set, so they stay zero.
        byte[] data = new byte[7];
        ArrayList<Byte> retData = new ArrayList<>();

        data[0] = (byte)0xC2;
        data[1] = (byte)0xF1;
        data[2] = (byte)0x06;
        data[5] = (byte)0xF8;
        data[6] = (byte)0xF5;

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * Writes the 0xFA byte and then this block's byte size from the divider as four little-endian
     * bytes.
     */
    private ArrayList<Byte> pclxl_ImageData(int num) {
        byte[] data = {(byte)0xFA};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(data));

            retData.addAll(convertArrayByte(byteTableConvert(divide.getFileSize(num), 4)));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    // ##EndPage
    private ArrayList<Byte> pclxl_EndPage() {
        byte[] cmd = {(byte)0x44};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(pclxl_PageCopies());
            retData.addAll(convertArrayByte(cmd));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Uses the same static copyNum as pclxl_LOFCopies.
     */
    private ArrayList<Byte> pclxl_PageCopies() {
        byte[] header = {(byte)0xC1};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(header));
            retData.addAll(convertArrayByte(byteTableConvert(copyNum, 2)));
            retData.addAll(convertArrayByte(new byte[0]));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    // ##CloseDataSource
    private ArrayList<Byte> pclxl_CloseDataSource() {
        byte[] data = {(byte)0x49};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    private ArrayList<Byte> pclxl_EndSession() {
        byte[] data = {(byte)0x42};
        ArrayList<Byte> retData = new ArrayList<>();

        try {
            retData.addAll(convertArrayByte(data));
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }

        return retData;
    }

    //////////////////////////
    // 下位バイトから順に length バイト分を取り出す（リトルエンディアン）
    private byte[] byteTableConvert(int data, int length) {
        // Takes the lowest length bytes of data, least significant first: for 600 with length 2,
        // toBytes gives 00 00 02 58 and the result is 58 02.
        byte[] base = toBytes(data);
        int dataLength = base.length;
        byte[] retData= new byte[length];

        int i;

        // A length under 4 drops the high bytes, so 70000 (0x11170) with length 2 becomes 70 11
        // and loses the 01.
        for(i=0;i<length && i<dataLength;i++) {
            retData[i] = base[dataLength - i-1];
        }

        // A length over 4 is padded with zero bytes after the four value bytes.
        if(length > dataLength) {
            for(;i<length;i++)

                retData[i] = (byte)0x00;
        }

        return retData;
    }

    /**
     * Splits the int into four bytes, most significant first; the shift is unsigned, so negative
     * values keep their two's-complement bytes.
     */
    static byte[] toBytes(int value) {
        byte[] bs = new byte[4];
        bs[3] = (byte) (value & 0xFF);
        bs[2] = (byte) (value >>> 8 & 0xFF);
        bs[1] = (byte) (value >>> 16 & 0xFF);
        bs[0] = (byte) (value >>> 24 & 0xFF);
        return bs;
    }

    /**
     * Boxes each byte in array order; a null array throws NullPointerException, which the callers'
     * catch blocks handle.
     */
    private ArrayList<Byte> convertArrayByte(byte[] data) {
        ArrayList<Byte> retArray = new ArrayList<>();

        for(int i=0;i<data.length;i++) {
            retArray.add(data[i]);
        }
        return retArray;
    }

    /**
     * Unboxes the list into a new array of the same length and order.
     */
    public byte[] byteArraytobyte(ArrayList<Byte> data) {
        byte[] retData = new byte[data.size()];
        for(int i=0;i<data.size();i++) {
            retData[i] = data.get(i);
        }

        return retData;
    }
}
