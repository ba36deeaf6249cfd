/*
 * Builds a print job as a PJL text header and footer around a PCL XL byte stream whose parts are
 * returned separately for the caller to send in order. setPrintFile stores the block file base
 * path, suffix and scale, then runs updateParameter, which loads model 1 tables from PaperTable
 * and derives resolution, page origin, cursor and border state. Each create method concatenates
 * private builders that return ArrayList<Byte> fragments, with numeric fields written
 * little-endian by byteTableConvert, and flattens them with byteArraytobyte. Each block header
 * reads its data length from a file on disk and moves the shared cursor down, so blocks must be
 * requested in drawing order.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.PaperTable;
import com.obletix.eprint.sprint.common.PaperTable.SizeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;


public class Print_CommandService_new {

	/**
	 * Charset used only by pjl_escape to turn its byte array into a String.
	 */
	private final 		String encode = "UTF-8";

	private String			userName = "1ClickPrint";
	private String			hostID = "1Click";
	private String 			printerName = "Funai JF130";
	private String			colorModel = "";
	private String			sharpness = "OFF";
	private String			inkSet = "AUTOMATIC";
	private String 			econoMode = "";
	private String 			pageMode = "NORMAL";

	/**
	 * Both resolutions are overwritten by updateParameter with 600 × dpiScan and are written into
	 * the PJL header and the units-per-measure field.
	 */
	private int resolution_x = 600 ;
	private int resolution_y = 600 ;

	/**
	 * These are compile-time constants, which lets pclxl_SimplexPageMode use them as switch case
	 * labels.
	 */
	private final int DUPLEXMODE_SIMPLEX = 0 ;
	private final int DUPLEXMODE_DUPLEXTOP = 1 ;
	private final int DUPLEXMODE_DUPLEXSIDE = 2 ;

	/**
	 * duplexMode is what the stream uses; mduplexMode holds the constructor argument and is copied
	 * into duplexMode only at the end of updateParameter.
	 */
	private int duplexMode = DUPLEXMODE_SIMPLEX ;
	private int mduplexMode = DUPLEXMODE_SIMPLEX ;

	/**
	 * Set by updateParameter when the paper table has a zero margin; pclxl_MediaBorder emits its
	 * bytes only while this is true.
	 */
	private boolean border = false ;
	/**
	 * Index into every PaperTable list for the current model; updateParameter resets it to 1 when
	 * it is past the end of the size list.
	 */
	private int paperSize = 5 ;
	/**
	 * Index into paperTypeData, written by pclxl_MediaType; an index outside that array throws
	 * ArrayIndexOutOfBoundsException, which the builders do not catch.
	 */
	private int mediaType = 0 ;
	private String quality = "DRAFT" ;
	
	private final int COLORSPACE_GRAY = 1;
	private final int COLORSPACE_RGB = 2;
	private final int COLORSPACE_BW = 3;
	/**
	 * Written as one byte by pclxl_SetColorSpace; updateParameter always sets it back to RGB.
	 */
	private int colorSpace = COLORSPACE_RGB;
	private int halftone = 0;
	private int theshold = 8;



	/**
	 * Page origin and image cursor in device pixels at the chosen resolution; updateParameter
	 * moves the margin from the origin to the cursor for borderless paper, and pclxl_SetCursor
	 * advances setCursorY after each block.
	 */
	private int	pageOffsetX = 0 ;
	private int	pageOffsetY = 0 ;
	private int setCursorX = 0 ;
	private int setCursorY = 0 ;
	private int	sourceWidth = 0 ;
	private int	sourceHeight = 0 ;

	/**
	 * All five tables are null until updateParameter runs, so the create methods need setPrintFile
	 * or updateParameter to be called first.
	 */
	private ArrayList<String> 	paperCommandList ;
	private ArrayList<SizeData> paperSizeList ;
	private ArrayList<SizeData> paperOffsetList ;
	private int[] 				paperTypeData ;
	private ArrayList<String>	qualityCmdList ;

	/**
	 * insFile is the base path of the per-block image files and also appears as the PJL job name;
	 * suffix is the file extension.
	 */
	private String				insFile ;
	private String				suffix ;

	/**
	 * Public static, so every instance shares them and a change affects any later updateParameter
	 * call and block header; width and height describe the whole image, mPdfBaseHeight the height
	 * of one block.
	 */
	public static int mPdfFileWidth = 4910;
	public static int mPdfFileHeight = 7014;
	public static int mPdfBaseHeight = 701;

	/**
	 * Scale applied to the 600 base resolution in updateParameter.
	 */
	private float dpiScan;



	public Print_CommandService_new(){

	}
	/**
	 * Only stores the duplex choice; nothing takes effect until updateParameter copies it.
	 */
	public Print_CommandService_new(int mduplexMode ){
		this.mduplexMode = mduplexMode;
	}

	/**
	 * Runs updateParameter straight away, so every table and derived value is ready once this
	 * returns.
	 */
	public void setPrintFile(String insFile ,String suffix,float dpiScan){
		this.insFile = insFile ;
		this.suffix = suffix;
		this.dpiScan = dpiScan;
		updateParameter( );
	}


	public void updateParameter(){
		int model = 1;
		// The model is fixed at 1, so each instance reads the same set of tables from the
		// PaperTable singleton.
		PaperTable paperTable = PaperTable.getInstance();
		paperCommandList = paperTable.getPaperCommandList( model );
		paperSizeList = paperTable.getPaperSizeList( model );
		paperOffsetList = paperTable.getPaperOffsetList( model );
		paperTypeData = paperTable.getTypeCommandList( model );
		qualityCmdList = paperTable.getQualityCommandList( model );


		// The job options are reset on every call, so this method cannot keep any earlier value of
		// them.
		quality = "DRAFT";
		colorModel = "";
		sharpness = "OFF";
		inkSet =  "AUTOMATIC";
		econoMode = "OFF";
		pageMode  = "NORMAL";

		// Only an index at or past the end is corrected, and it becomes 1 rather than 0; a
		// negative paperSize is left as it is and makes the get calls below throw.
		if( paperSize >= paperSizeList.size( )) paperSize = 1;
				sourceWidth = mPdfFileWidth;
				sourceHeight = mPdfFileHeight;

				float widthsize = sourceWidth ;
				float heightsize = sourceHeight ;
				float tmpw = 0,tmph = 0,newoffsetX = 0,newoffsetY = 0,res = 600f;

				SizeData paper = paperSizeList.get( paperSize );
				SizeData offset = paperOffsetList.get( paperSize );

				// Source pixels per printable paper unit in each direction, where printable means
				// the paper size minus a margin on both sides; the larger ratio marks the
				// dimension that limits the fit, e.g. 4910 over 8 gives 613.75 against 7014 over
				// 11.5 giving about 609.9, so the first branch is taken.
				tmpw = widthsize / (paper.width - offset.width*2);
				tmph = heightsize / (paper.height - offset.height*2);

				// quality was set to DRAFT a few lines above, so this branch is always taken here
				// and res becomes 600 × dpiScan, e.g. 0.5 gives 300.
				if(quality.equals("DRAFT")){
					res = 600*dpiScan;
				}


				// When width limits the fit, X takes the fixed margin in pixels and Y centres the
				// image, e.g. paper.height × res of 7614 against a height of 7014 gives (7614 −
				// 7014) / 2 = 300. The cast truncates, and an image taller than the paper gives a
				// negative offset.
				if( tmpw >= tmph ){
					resolution_x = (int)res;
					resolution_y = (int)res;
					newoffsetX = ( (paper.height * res) - heightsize ) / 2 ;
					pageOffsetX = (int)(offset.width*resolution_x);
					pageOffsetY = (int)newoffsetX ;
				}else{
					resolution_x = (int)res;
					resolution_y = (int)res;
					newoffsetY = ( (paper.width * res) - widthsize ) / 2 ;
					pageOffsetX = (int)newoffsetY ;
					pageOffsetY = (int)(offset.height*resolution_x);
				}

				// Borderless paper: the offset moves to the image cursor instead of the page origin
				if( offset.width == 0 || offset.height == 0){
					border = true ;
					setCursorX = pageOffsetX ;
					setCursorY = pageOffsetY ;
					pageOffsetX = 0 ;
					pageOffsetY = 0 ;
				}else{
					border = false ;
					setCursorX = 0 ;
					setCursorY = 0 ;
				}

				// Logs the derived geometry under the Canvas tag so it can be checked against the
				// printed output.
				LogPrintF.d("Canvas", "PrintStatus");
				LogPrintF.d("Canvas","Width, Height : " + sourceWidth + ", " + sourceHeight);
				LogPrintF.d("Canvas","offset : " + pageOffsetX + ", " + pageOffsetY);
				LogPrintF.d("Canvas","Cursor : " + setCursorX + ", " + setCursorY);
				LogPrintF.d("Canvas","border : " + (border?"true" : "false"));
				LogPrintF.d("Canvas","Resolution : " + resolution_x);

				// Duplex and colour state are set last, so pclxl_SimplexPageMode and
				// pclxl_SetColorSpace only see the constructor's duplex choice after this method
				// has run.
				duplexMode = mduplexMode;
				colorSpace = COLORSPACE_RGB;
				halftone = 0;
				theshold = 8;
			}

	/**
	 * Builds the PJL header as one String: escape prefix, authorisation and file id, the caller's
	 * signMsg as a line of its own, then user, job and print settings from the fields set by
	 * updateParameter. Arguments are concatenated unchanged, so a value holding a newline starts a
	 * new PJL line.
	 */
	public String pjl_Head(String authCode ,String orderNo ,String signMsg ){

		String retStr ="" ;
		retStr += pjl_escape() ;

		retStr += "" ;

		retStr += "@PJL SET FAUTHCODE=" 		+ authCode 	+"\n";
		retStr += "@PJL SET FPRINTFILEID=" 		+ orderNo	+"\n" ;
		retStr += "" 							+ signMsg	+"\n" ;

		retStr += "@PJL SET STRINGCODESET=UTF8\n" ;

		retStr += "@PJL SET USERNAME=\"" + userName + "\"\n";

		retStr += "@PJL SET LMULTIPAGEPRINT=OFF\n" ;

		retStr += "@PJL COMMENT " + printerName + "\n";

		retStr += "@PJL LJOBINFO USERID=\"" + userName + "\" HOSTID=\"" + hostID + "\"\n";

		retStr += "@PJL SET JOBNAME=\"" + insFile + "\"\n";

		retStr += "@PJL SET TIMEOUT=0\n";

		retStr += "@PJL SET LCOLORMODEL=" + colorModel + "\n" ;

		retStr += "@PJL SET LSHARPEN=" + sharpness + "\n" ;

		retStr += "@PJL SET PRINTQUALITY="+ quality +"\n" ;

		retStr += "@PJL SET LINKSET="+ inkSet +"\n" ;

		retStr += "@PJL SET ECONOMODE="+ econoMode +"\n" ;

		retStr += "@PJL SET LPAGEMODE="+ pageMode +"\n" ;

		retStr += "@PJL SET PAGEPROTEXT=OFF\n" ;

		retStr += "@PJL SET RESOLUTION=" + resolution_x + "\n" ;

		retStr += "" ;
		return retStr ;
	}
	/**
	 * Returns only the escape prefix; the argument does not appear in the result.
	 */
	public String pjl_Head( String signMsg ){

			String retStr ="" ;
			retStr += pjl_escape() ;

			retStr += "" ;
			return retStr ;
		}
	/**
	 * Frames the single LPORTROTATE line with escape sequences on both sides.
	 */
	public String pjl_Foot(){
		String retStr ="" ;
		retStr += pjl_escape() ;
		retStr += "" ;
		retStr += "@PJL LPORTROTATE\n" ;
		retStr += pjl_escape() ;
		return retStr ;
	}


	/**
	 * Converts the fixed escape bytes with UTF-8, which every Java platform must support, so the
	 * catch branch and its null result are not reached in practice.
	 */
	private String pjl_escape(){
		byte[] pjlESC = {
		};
		String retStr = null;
			try {
				retStr = new String( pjlESC, encode );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		return retStr ;
	}

	/**
	 * Session-level start of the PCL XL stream: header comment line, session attributes and
	 * operator, then opening the data source. It is needed once, before any page header.
	 */
	public byte[] createPCLXL_Header(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_HeaderComment()) ;
		retData.addAll(pclxl_BeginSession()) ;
		retData.addAll(pclxl_OpenDataSource()) ;

		return byteArraytobyte(retData);
	}

	/**
	 * Opens one page: page attributes including copyNum, then scale, line settings, colour space
	 * and the page origin taken from pageOffsetX and pageOffsetY.
	 */
	public byte[] createPCLXL_PageHeader(int copyNum){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		
		retData.addAll(pclxl_BeginPage( copyNum )) ;
		retData.addAll(pclxl_SetPageScale());
		retData.addAll(pclxl_SetLineCap()) ;
		retData.addAll(pclxl_SetLineJob()) ;
		retData.addAll(pclxl_SetColorSpace()) ;
		retData.addAll(pclxl_SetPageOrigin()) ;

		return byteArraytobyte(retData);
	}

	/**
	 * Builds the header for image block num, from cursor placement to the data-length prefix; the
	 * block file's raw bytes are expected to follow it. Each call moves setCursorY down one block,
	 * so calls must follow the order of the blocks on the page.
	 */
	public byte[] createPCLXL_BlockHeader(int num){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_SetROP()) ;
		retData.addAll(pclxl_SetCursor(num)) ;
		retData.addAll(pclxl_BeginImage(num)) ;
		retData.addAll(pclxl_ReadImage(num)) ;
		retData.addAll(pclxl_ImageData(num)) ;

		return byteArraytobyte(retData);
	}


	/**
	 * Closes a page; copyNum is written again as a two-byte field before the end byte.
	 */
	public byte[] createPCLXL_PageFooter(int copyNum){
		return byteArraytobyte(pclxl_EndPage(copyNum));
	}

	/**
	 * Closes the data source, then the session; it goes after the last page footer.
	 */
	public byte[] createPCLXL_Footer(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		retData.addAll(pclxl_CloseDataSource()) ;
		retData.addAll(pclxl_EndSession()) ;

		return byteArraytobyte(retData);
	}

	/**
	 * Text line that starts the stream, encoded with the platform default charset by getBytes and
	 * ended with a line feed byte.
	 */
	private ArrayList<Byte> pclxl_HeaderComment(){
		String comment = "HP-PCL XL;2;1;Xomment Copyright(c) 1999 Microsoft Corporation" ;
		byte[] endStr = {(byte)0x0A};

		ArrayList<Byte> retData = null ;
		try{
			retData = new ArrayList<Byte>();
			retData.addAll(convertArrayByte( new byte[]{ }));
			retData.addAll(convertArrayByte( comment.getBytes() ));
			retData.addAll(convertArrayByte( endStr ));
		}catch(NullPointerException e){
			retData = null ;
		}
		return retData ;
	}

	/**
	 * The session operator byte goes after its attributes, so the three attribute builders run
	 * first.
	 */
	private ArrayList<Byte> pclxl_BeginSession(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] data = {(byte)0x41} ;

		retData.addAll(pclxl_UnitsPerMeasure()) ;
		retData.addAll(pclxl_Measure()) ;
		retData.addAll(pclxl_ErrorReport()) ;

		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_UnitsPerMeasure(){
		ArrayList<Byte> retData = new ArrayList<Byte>();
		byte[] header = { (byte)0xd1 };

		try{
			retData.addAll(convertArrayByte( header )) ;
			// Each resolution is written as two little-endian bytes, e.g. 600 becomes 0x58 0x02;
			// values above 65535 lose their high bytes.
			retData.addAll(convertArrayByte( byteTableConvert( resolution_x ,2)));
			retData.addAll(convertArrayByte( byteTableConvert( resolution_y ,2)));
			retData.addAll(convertArrayByte( new byte[]{ })) ;
		}catch(NullPointerException e){
			retData = null ;
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_Measure(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		byte[] data = { (byte)0xC0, (byte)0x00, (byte)0xF8, (byte)0x86} ;

		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_ErrorReport(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try{
			retData.addAll(convertArrayByte( new byte[]{ })) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_OpenDataSource(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		byte[] sourceType = { (byte)0xC0, (byte)0x00, (byte)0xF8, (byte)0x88} ;
		byte[] cmd = { (byte)0x48  };

		try{
			retData.addAll(convertArrayByte( sourceType)) ;
			retData.addAll(convertArrayByte( new byte[]{ })) ;
			retData.addAll(convertArrayByte( cmd )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Page attributes come first and the page operator byte last; an attribute builder that throws
	 * NullPointerException stops the sequence, which is caught here, and the partial list is
	 * returned.
	 */
	private ArrayList<Byte> pclxl_BeginPage(int copyNum ){
		byte[] cmd = { (byte)0x43 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try{
			retData.addAll(pclxl_MediaSource()) ;
			retData.addAll(pclxl_Orientation()) ;
			retData.addAll(pclxl_SimplexPageMode()) ;
			retData.addAll(pclxl_MediaType()) ;
			retData.addAll(pclxl_LOFCopies(copyNum)) ;
			ArrayList<Byte> borderArray = pclxl_MediaBorder() ;
			// pclxl_MediaBorder returns an empty list unless border is set, so borderless paper is
			// the only case that adds bytes here.
			if(!borderArray.isEmpty() ) retData.addAll(borderArray) ;
			
			retData.addAll(pclxl_MediaSize()) ;
			retData.addAll(convertArrayByte( cmd)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_MediaSource(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try{
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_Orientation(){
		byte[] data = { (byte)0xC0, (byte)0x00, (byte)0xF8, (byte)0x28} ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_SimplexPageMode(){
		byte[] simplexData  = { (byte)0xC0, (byte)0x00, (byte)0xF8, (byte)0x34} ;
		byte[] duplexTopData  = { (byte)0xC0, (byte)0x00, (byte)0xF8, (byte)0x35} ;
		byte[] duplexSideData  = {} ;
		
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{

			// Chooses the page mode bytes from duplexMode; any value other than the three
			// constants adds nothing.
			switch( duplexMode ){
			case DUPLEXMODE_SIMPLEX:
				retData.addAll(convertArrayByte( simplexData )) ;
				break;
			case DUPLEXMODE_DUPLEXTOP:
				retData.addAll(convertArrayByte( duplexTopData )) ;
				break;
			case DUPLEXMODE_DUPLEXSIDE:
				retData.addAll(convertArrayByte( duplexSideData )) ;
				break;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_MediaType(){
		byte[] header = { (byte)0xC0 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header )) ;
			// The table entry is written as a single byte, so only its low eight bits reach the
			// stream.
			retData.addAll(convertArrayByte( byteTableConvert( paperTypeData[ mediaType ],1)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * copyNum is written as two little-endian bytes, e.g. 3 becomes 0x03 0x00.
	 */
	private ArrayList<Byte> pclxl_LOFCopies(int copyNum ){
		byte[] header = { (byte)0xC1 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();

		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( copyNum,2)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_MediaBorder(){
		byte[] data = {} ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		if(border){
			try{
				retData.addAll(convertArrayByte( data)) ;
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
		return retData ;
	}

	private ArrayList<Byte> pclxl_MediaSize(){
		ArrayList<Byte> retData = new ArrayList<Byte>();

		try{
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
			// The length byte comes from length(), which counts chars; it matches the byte count
			// from getBytes only when every char encodes to one byte, and only the low eight bits
			// of the length survive.
			retData.addAll(convertArrayByte( byteTableConvert( paperCommandList.get( paperSize ).length() ,1) )) ;
			retData.addAll(convertArrayByte(paperCommandList.get( paperSize ).getBytes() )) ;
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_SetPageScale(){
		byte[] header = { (byte)0xD5 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header )) ;
			// 1065353216 is the IEEE-754 bit pattern of 1.0f
			retData.addAll(convertArrayByte( byteTableConvert( 1065353216 ,4))) ;
			retData.addAll(convertArrayByte( byteTableConvert( 1065353216 ,4))) ;
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_SetLineCap(){

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_SetLineJob(){

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( new byte[]{ } ));
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Writes colorSpace as one byte; gray adds a one-byte halftone field and black-and-white a
	 * two-byte threshold, while RGB adds nothing more.
	 */
	private ArrayList<Byte> pclxl_SetColorSpace(){

		byte[] header = { (byte)0xC0 } ;
		byte[] footer = { } ;
		byte[] footer2 = { (byte)0xF8, (byte)0x03 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header ));
			retData.addAll(convertArrayByte( byteTableConvert( colorSpace ,1) ) );
			switch(colorSpace){
				case COLORSPACE_GRAY:
					retData.addAll(convertArrayByte( footer2 ));
					retData.addAll(convertArrayByte( header ));
					retData.addAll(convertArrayByte( byteTableConvert( halftone ,1)));
					break;
					
				case COLORSPACE_BW:
					retData.addAll(convertArrayByte( footer2 ));
					retData.addAll(convertArrayByte( header ));
					retData.addAll(convertArrayByte( byteTableConvert( theshold ,2)));
					break;
					
				case COLORSPACE_RGB:
					break;
			}
			retData.addAll(convertArrayByte( footer ));
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * The origin is zero for borderless paper, because updateParameter has moved the margin into
	 * the cursor.
	 */
	private ArrayList<Byte> pclxl_SetPageOrigin(){
		byte[] header = { (byte)0xD3 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte(header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( pageOffsetX,2)) );
			retData.addAll(convertArrayByte( byteTableConvert( pageOffsetY,2)) );
			retData.addAll(convertArrayByte( new byte[]{ })) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_SetROP(){

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( new byte[]{ } ));
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Writes the current cursor, two bytes per axis, and then advances Y, e.g. from 300 successive
	 * calls emit 300, 1001 and 1702.
	 */
	private ArrayList<Byte> pclxl_SetCursor(int num ){
		byte[] header = { (byte)0xD3 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte(header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( setCursorX,2))) ;
			retData.addAll(convertArrayByte( byteTableConvert( setCursorY,2))) ;
			retData.addAll(convertArrayByte( new byte[]{ })) ;
			// Next block is drawn one block height further down
			setCursorY += mPdfBaseHeight ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Image attributes come before the image operator byte: colour mapping, depth, source width
	 * and block height, then a destination size equal to the source size.
	 */
	private ArrayList<Byte> pclxl_BeginImage(int num ){
		byte[] cmd = { (byte)0xB0 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(pclxl_ColorMapping()) ;
			retData.addAll(pclxl_ColorDepth()) ;
			retData.addAll(pclxl_SourceWidth()) ;
			retData.addAll(pclxl_SourceHeight(num)) ;
			retData.addAll(pclxl_DestinationsSize(num)) ;
			retData.addAll(convertArrayByte( cmd)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_ColorMapping(){
		byte[] data = { (byte)0xC0 ,(byte)0x00,(byte)0xF8,(byte)0x64} ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_ColorDepth(){
		byte[] footer = { } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( footer)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}
	/**
	 * Source width is the full static image width, e.g. 4910 is written as 0x2E 0x13.
	 */
	private ArrayList<Byte> pclxl_SourceWidth(){
		byte[] header = { (byte)0xC1 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( mPdfFileWidth, 2)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}
	private ArrayList<Byte> pclxl_SourceHeight(int num ){
		byte[] header = { (byte)0xC1 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( mPdfBaseHeight, 2)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Destination size equals the source size of one block, full width by mPdfBaseHeight, so the
	 * block is placed unscaled.
	 */
	private ArrayList<Byte> pclxl_DestinationsSize(int num ){
		byte[] header = { (byte)0xD1 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( mPdfFileWidth,2)));
			retData.addAll(convertArrayByte( byteTableConvert( mPdfBaseHeight,2)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Read attributes come first, then the read operator byte; the start line and checksum parts
	 * are fixed byte runs.
	 */
	private ArrayList<Byte> pclxl_ReadImage(int num ){
		byte[] cmd = { (byte)0xB1 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(pclxl_StartLine()) ;
			retData.addAll(pclxl_BlockHeight(-1)) ;

			retData.addAll(pclxl_CompressMode()) ;
			retData.addAll(DirectToPmapChecksum()) ;
			retData.addAll(convertArrayByte( cmd)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_StartLine(){
		byte[] data = {(byte)0xC1, (byte) 0x00 ,(byte) 0x00,(byte)0xF8,(byte)0x6D};

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_BlockHeight(int num ){
		byte[] header = { (byte)0xC1 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( mPdfBaseHeight, 2 )));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_CompressMode(){

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte(new byte[]{} )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> DirectToPmapChecksum(){
		byte[] data = { (byte)0xC2, (byte)0xF1,(byte)6,0,0,(byte)0xF8,(byte)0xF5 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * The prefix byte is followed by the four-byte size of block file num, so that file must exist
	 * and stay unchanged until its bytes are sent after this header.
	 */
	private ArrayList<Byte> pclxl_ImageData(int num) {
		byte[] data = { (byte)0xFA } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data)) ;
			retData.addAll(convertArrayByte( byteTableConvert( getFileSize(num), 4 )));
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * Block file name pattern is base, number, underscore, dot, suffix, e.g. "/tmp/job", 3 and
	 * "png" give "/tmp/job3_.png".
	 */
	public String  getDivPdfFilePath(int num){
		return insFile+ num +"_."+ suffix;
	}

	/**
	 * Same pattern but from the given arguments instead of the fields.
	 */
	public String  getDivPdfFilePath(String insFile , String suffix , int num) { return insFile+ num +"_."+ suffix;}

	/**
	 * Size is the count reported by available() on a newly opened stream; a missing or unreadable
	 * file prints a stack trace and yields 0, which is then written as the block length.
	 */
	public int getFileSize(int num){
		int size =0;

		try {
			String filePath=getDivPdfFilePath(num);
			File sendFile=new File(filePath);

			FileInputStream file =new FileInputStream(sendFile);
			int available=file.available();
			file.close();
			size=available;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}


	/**
	 * The copy count field comes before the end-page byte.
	 */
	private ArrayList<Byte> pclxl_EndPage(int copyNum ){
		byte[] cmd = { (byte)0x44 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(pclxl_PageCopies(copyNum)) ;
			retData.addAll(convertArrayByte( cmd)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_PageCopies(int copyNum ){
		byte[] header = { (byte)0xC1 } ;
		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( header)) ;
			retData.addAll(convertArrayByte( byteTableConvert( copyNum,2)));
			retData.addAll(convertArrayByte( new byte[]{ } )) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	/**
	 * One-byte operators for closing the data source and ending the session; createPCLXL_Footer
	 * emits them in that order.
	 */
	private ArrayList<Byte> pclxl_CloseDataSource(){
		byte[] data = { (byte)0x49 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte(data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	private ArrayList<Byte> pclxl_EndSession(){
		byte[] data = { (byte)0x42 } ;

		ArrayList<Byte> retData = new ArrayList<Byte>();
		try{
			retData.addAll(convertArrayByte( data)) ;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		return retData ;
	}

	// Takes the low i bytes of data in little-endian order, zero-padded to i bytes
	private byte[] byteTableConvert( int data, int i ){
		// toBytes is big-endian, so reading it from the end gives little-endian order, e.g. 600 is
		// 00 00 02 58 and i = 2 yields 0x58 0x02.
		byte[] base = toBytes(data);
		int dataLength = base.length;

		byte[]retData = new byte[i];

		int index=0 ;
		while(index < i && index < dataLength){
			retData[index] = base[dataLength - index -1 ] ;
			index++;
		}

		// toBytes always returns four bytes, so the padding runs only when more than four bytes
		// are asked for.
		if(i > dataLength){
			while(index<i){
				retData[index] = (byte)0x00;
				index++;
			}
		}

		return retData;
	}

	/**
	 * Big-endian split into four bytes; unsigned shifts keep a negative value's high byte intact,
	 * e.g. -1 gives four 0xFF bytes.
	 */
	static byte[] toBytes(int value){
	   byte[] bs = new byte[4] ;

	   bs[3] = (byte)(value & 0xFF);
	   bs[2] = (byte)((value >>> 8) & 0xFF);
	   bs[1] = (byte)((value >>> 16) & 0xFF);
	   bs[0] = (byte)((value >>> 24) & 0xFF);

	   return bs;
	}

	/**
	 * Boxes each byte in array order; a null array throws NullPointerException, the exception the
	 * builders catch.
	 */
	private ArrayList<Byte> convertArrayByte( byte[] data ){
		ArrayList<Byte> retArray = new ArrayList<Byte>();

		for(int i = 0 ; i< data.length ;i++){
			retArray.add( data[i] );
		}

		return retArray;
	}

	/**
	 * Unboxes in list order; a null element throws NullPointerException.
	 */
	public byte[] byteArraytobyte( ArrayList<Byte> data ){
		byte[] retData = new byte[data.size()];
		for( int i =0 ; i< data.size() ; i++ ){
			retData[i] = data.get( i ).byteValue();
		}

		return retData;
	}

}
