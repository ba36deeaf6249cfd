/*
 * Streams a print job to a printer over a raw TCP connection on port 9100. run groups the job's
 * files by copy count into printMap and hands the groups to printPDF_old_group or
 * printIMG_old_group. Each send method opens the socket, then drives a seq state machine that
 * emits a PJL head, a PCL XL header, page headers, block headers with chunk files, page footers, a
 * PCL XL footer and a PJL foot. PDF chunks are read from files that appear on disk over time, so
 * the PDF paths poll for each chunk before sending it; image files are split by Print_JpegDivide
 * first. Speed, pages sent, errors and the stop flag are reported through the shared PrintDetail,
 * and stopSend clears the volatile flags the loops check.
 */
package com.obletix.eprint.sprint.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.aidl.PrintParam;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;
import com.obletix.eprint.sprint.network.Print_CommandService;
import com.obletix.eprint.sprint.network.Print_CommandService_new;
import com.obletix.eprint.sprint.ui.Print_JpegDivide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印任务-向打印机发送打印指令和文件数据
 * 
 */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class Print_SendInfoAsyncTask implements Runnable {
	private String TAG = Print_SendInfoAsyncTask.class.getSimpleName();

	private Context context;
	private String ipAddress;
	private PrintDetail printDetail;
	// Duplex mode handed to every command service built here.
	private int mduplexMode;
	// Checked at the top of each state step and in some waits. It is cleared by stopSend and by
	// the send loop once the PJL foot has gone out. printPDF and printPDF_old set it true
	// unconditionally; the group methods set it per group from stopRequested.
	private volatile boolean loop = true;
	// Stays true once set, so every later group starts with loop already false.
	private volatile boolean stopRequested = false;
	// A field that is never set back to true: it becomes false at the first block header built by
	// any send method, and only while it is still true is a finished stream kept out of page
	// reporting.
	private boolean isFirst = true;
	// Shared by every send method; it wraps transSocket's output stream and is replaced whenever a
	// new connection is opened.
	private BufferedOutputStream out = null;
	// Closed and set to null by doFinally; the group methods keep it open across all groups.
	private Socket transSocket = null;

	// These three values go only into the PJL head built by the command services.
	private String authCode;
	private String orderNo;
	private String signMsg;
    // Per chunk-file path, the number of print parameters that refer to that chunk; lowered by one
    // each time the chunk finishes sending.
    private Map<String,Integer> uriPathMap;
    // Filled by run: key is a copy count, value the files to send with that count; the group send
    // methods iterate it.
    Map<Integer,List<PrintFile>> printMap = new HashMap<Integer,List<PrintFile>>();
	/**
	 * @param context
	 * @param printDetail
	 * @param duplexMode
	 * @param printerIp
	 * @param authCode
	 * @param orderNo
	 * @param signMsg
	 */
	public Print_SendInfoAsyncTask(Context context,PrintDetail printDetail, int duplexMode, String printerIp,
			                       String authCode, String orderNo,String signMsg) {
		this.ipAddress = printerIp;
		this.printDetail = printDetail;
		this.mduplexMode = duplexMode;
		this.authCode = authCode;
		this.orderNo = orderNo;
		this.signMsg = signMsg;
		this.context = context;
		this.uriPathMap = new HashMap<String,Integer>();
		
    	// Builds one key per chunk index below divideNum as uriPath+fileName+index+"_."+suffix.
    	// For example uriPath "/d/", name "a", suffix "pdf" and divideNum 2 give "/d/a0_.pdf" and
    	// "/d/a1_.pdf" at count 1 each, or 2 each when two parameters name the same file. A
    	// divideNum of 0 adds nothing.
    	List<PrintFile> printFileList = printDetail.getPrintFileList();
        for(PrintFile printFile:printFileList){
            List<PrintParam> params = printFile.getParamList();
            for(PrintParam printParam:params){
            	for(int i=0;i<printParam.getDivideNum();i++){
            		String mkey = printParam.getUriPath()+printParam.getFileName()+i+"_."+printParam.getSuffix();
	            	if(uriPathMap.containsKey(mkey)){
	            		uriPathMap.put(mkey,uriPathMap.get(mkey)+1);
	            	}else{
	            		uriPathMap.put(mkey,1);
	            	}
            	}
            }
        }
	}
	
	// Stops the state machine between states, also for every later group, and ends the wait for
	// a group's first chunk file in printPDF_old_group. Other waits for chunk files and writes in
	// progress are not interrupted.
	public void stopSend(){
		this.stopRequested = true;
		this.loop = false;
	}
	
	@Override
	public void run() {
		// A null printer address only records an error message; nothing is sent and setSendStop is
		// not called on this path.
		if (ipAddress != null) {
			List<PrintFile> printFileList = printDetail.getPrintFileList();
	    	// The first file's type chooses the path for the whole job; an empty file list makes
	    	// get(0) throw here.
	    	PrintFile printFile = printFileList.get(0);
	    	if(PrintFileTypeEnum.PDF.getNo().equals(printFile.getFileType())){
	    		// Only the first file's parameters are grouped. Each copy count gets one new
	    		// PrintFile carrying the first file's name, path, type and JpegDivide, whose
	    		// parameter list collects every parameter with that count, in order. For example,
	    		// copy counts 1, 2, 1 give a group of two parameters under key 1 and one under key
	    		// 2.
	    		for(PrintParam printParam:printFile.getParamList()){
	    			int copyCount = printParam.getCopyCount();
	    			List<PrintFile> printList  = printMap.get(copyCount);
	    			if(printList == null){
	    				printList = new ArrayList<PrintFile>();
	    				PrintFile _PrintFile = new PrintFile();
			    		_PrintFile.setFileName(printFile.getFileName());
			    		_PrintFile.setFilePath(printFile.getFilePath());
			    		_PrintFile.setFileType(printFile.getFileType());
			    		_PrintFile.setJpegDivide(printFile.getJpegDivide());
			    		_PrintFile.setParamList(new ArrayList<PrintParam>());
			    		printList.add(_PrintFile);
	    			}
	    			printList.get(0).getParamList().add(printParam);
	    			printMap.put(copyCount, printList);
	    		}
	    		// Groups are sent in HashMap iteration order, not in the order the copy counts
	    		// first appear.
	    		printPDF_old_group();
	    	}else{
	    		// Image job: each file goes into the group of its first parameter's copy count;
	    		// its other parameters are not looked at here.
	    		int length = printDetail.getPrintFileList().size();
	    		for(int i=0;i<length;i++){
	    			PrintFile _printFile = printFileList.get(i);
	    			int copyCount = _printFile.getParamList().get(0).getCopyCount();
	    			List<PrintFile> printList = printMap.get(copyCount);
	    			if(printList == null){
	    				printList = new ArrayList<PrintFile>();
	    			}
	    			printList.add(_printFile);
	    			printMap.put(copyCount, printList);
	    		}
	    		printIMG_old_group();
	    	}
		} else {
			printDetail.setErrorMsg("打印机ip不可为空.");
		}
	}

	/**
	 * 打印PDF
	 */
    public void printPDF() {
        // Sends every file and page of the job in one stream without grouping, using
        // Print_CommandService_new, whose page header and footer take the copy count. A finished
        // chunk file is deleted once its uriPathMap count reaches 0, and each new page after the
        // first adds one to printCount.
        try {
            long mtimes = 0;
            long mbegin_byte = 0;// 累加发送字节数量 
            if (ipAddress == null) {
                printDetail.setErrorMsg("打印机ip不可为空.");
            } else {
                transSocket = new Socket();
                // Port 9100 with a 100000 ms connect timeout; a failure to connect reaches the
                // outer catch, which sets the error message.
                transSocket.connect(new InetSocketAddress(ipAddress, 9100), 100000);// ip,port
                // 取得输出流对象
                out = new BufferedOutputStream(transSocket.getOutputStream());

                // 开始
                List<PrintFile> printFileList = printDetail.getPrintFileList();
                try {
                    int fileNum = 0;
                    int pageNum = 0;
                    int blockNum = 0;
                    // fileNum, pageNum and blockNum index the current file, its parameter (each
                    // parameter is sent as one page) and the chunk within that page; printParam
                    // and divideNum are reloaded whenever the page changes.
                    PrintFile printFile = printFileList.get(fileNum);
                    PrintParam printParam = printFile.getParamList().get(pageNum);
                    int divideNum = printParam.getDivideNum();

                    int seq = 0;
                    InputStream is;
                    File sendFile = null;
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    int readbytes;
                    long sendBegin; 
                    loop = true;
                    long sleepTime = 100;
                    Print_CommandService_new pCmd = new Print_CommandService_new(mduplexMode);
                    pCmd.setPrintFile(printParam.getUriPath()+printParam.getFileName(), printParam.getSuffix(), printParam.getDpiScan());
                    // Waits for chunk index 1, not 0, before the first byte is sent. This wait
                    // does not check loop, so stopSend cannot end it.
                    String firstFilePath = pCmd.getDivPdfFilePath(1);
                    
                    while (true) {
                        
                        File tempFile = new File(firstFilePath);
                        if (tempFile.exists()) {
                            // 资源文件已存在，退出循环
                            break;
                        }
                        try {
                            // 睡眠100ms
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Each pass builds the stream for the current seq and advances seq before the
                    // stream is sent. For one page of two chunks the order is 0,1,2,3,4,3,4,5,6,7;
                    // the loop ends after the seq 7 stream has been sent, because seq is then 8.
                    while (true) {
                        if (!loop) {
                            LogPrintF.d(TAG, "send done");
                            break;
                        }

                        is = null;
                        
                        switch (seq) {
                        case 0:
                            // PJL文件头
                            is = new ByteArrayInputStream(pCmd.pjl_Head(authCode,orderNo,signMsg).getBytes());
                            seq++;
                            break;

                        case 1:
                            // PCL_XL文件头
                            is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
                            seq++;
                            break;

                        case 2:
                            // 多页PDF文档,每页的文件头
                            is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader(printParam.getCopyCount()));
                            seq++;
                            break;

                        case 3:
                            // PDF文件分割块的文件头
                            
                            if (blockNum < (divideNum - 1)) {
                                
                                // The header of block n is built only once chunk n+1 exists,
                                // polled every 100 ms with no time limit and no check of loop.
                                File tempFile = new File(pCmd.getDivPdfFilePath(blockNum + 1));
                                while (true) {
                                    if (tempFile.exists()) {
                                        // 资源文件已存在，退出循环
                                        break;
                                    }
                                    try {
                                        // 睡眠100ms
                                        Thread.sleep(sleepTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                // For a page's last block, the wait is for chunk 0 of the next
                                // page, or of the next file's first page; on the job's last page
                                // there is nothing to wait for.
                                PrintParam _printParam = null;
                                // 等待pdf下一文件块就绪
                                if (pageNum < printFile.getParamList().size() - 1) {
                                    //不是该文件的最后一页
                                    _printParam = printFile.getParamList().get(pageNum + 1);
                                } else if (fileNum < printFileList.size() - 1) {
                                    //不是最后一个打印文件 
                                    _printParam = printFileList.get(fileNum + 1).getParamList().get(0);
                                }
                                if (_printParam != null) {
                                    // The next page's path comes from its own name through the
                                    // three-argument getDivPdfFilePath, because pCmd still points
                                    // at the current page.
                                    File tempFile = new File(pCmd.getDivPdfFilePath(_printParam.getUriPath()+_printParam.getFileName(),_printParam.getSuffix(),0));
                                    while (true) {
                                        if (tempFile.exists()) {
                                            // 资源文件已存在，退出循环
                                            break;
                                        }
                                        try {
                                            // 睡眠100ms
                                            Thread.sleep(sleepTime);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            }
                            is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
                            seq++;
                            isFirst = false;
                            break;

                        case 4:
                            // 分块发送
                            String filePath = pCmd.getDivPdfFilePath(blockNum);
                            // A null path sends nothing for this block but still advances
                            // blockNum. After block divideNum-1 the state moves to the page footer
                            // and blockNum goes back to 0 for the next page.
                            if (filePath != null) {
                                sendFile = new File(filePath);
                                is = new FileInputStream(sendFile);
                            }
                            blockNum++;
                            if (blockNum < divideNum) {
                                seq = 3;
                            } else {
                                seq++;
                                blockNum = 0;
                            }

                            break;

                        case 5:
                            // 页尾
                            is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter(printParam.getCopyCount()));
                            // pageNum advances before the footer is sent, so the page check in the
                            // send loop sees the page about to start. A page or file change
                            // reloads printParam, the chunk source and divideNum and returns to
                            // the page header; only after the last page of the last file does the
                            // state go on to the PCL XL footer.
                            pageNum++;
                            if (pageNum < printFile.getParamList().size()) {
                                //该打印文件，跳到下一页
                                printParam = printFile.getParamList().get(pageNum);
                                pCmd.setPrintFile(printParam.getUriPath()+printParam.getFileName(), printParam.getSuffix(), printParam.getDpiScan());
                                divideNum = printParam.getDivideNum();
                                seq = 2;
                                //接着发送
                            }else{
                                fileNum++;
                                if(fileNum<printFileList.size()){
                                    //换文件
                                    printFile = printFileList.get(fileNum);
                                    pageNum = 0;
                                    printParam = printFile.getParamList().get(pageNum);
                                    pCmd.setPrintFile(printParam.getUriPath()+printParam.getFileName(), printParam.getSuffix(), printParam.getDpiScan());
                                    divideNum = printParam.getDivideNum();
                                    seq = 2;
                                }else{
                                    //最后一页
                                    seq++;
                                }
                            }
                            
                            break;

                        case 6:
                            // PCL_XL文件尾
                            is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
                            seq++;
                            break;

                        case 7:
                            // PJL文件尾
                            is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
                            seq++;
                            break;
                        default:
                            loop = false;
                            break;
                        }

                        // step4:发送文档数据
                        if (is != null) {
                            // Copies the stream in reads of up to 1024 bytes and flushes after
                            // each write. The speed divides all bytes sent by the summed time of
                            // the write steps only, leaving out the waits for chunk files; for
                            // example, 2 MiB over 4000 ms of write time gives 0.5 MB/s.
                            do {
                                sendBegin = System.currentTimeMillis();
                                readbytes = is.read(buffer, offset, buffer.length);
                                // At end of stream read returns -1, which adds 0 here.
                                mbegin_byte += Math.max(readbytes, 0);

                                if (readbytes > 0) {
                                    out.write(buffer, offset, readbytes);
                                    out.flush();
                                    mtimes += (System.currentTimeMillis() - sendBegin);//发送总耗时
                                    printDetail.setPrintSpeed(((float) mbegin_byte / (1024.0f * 1024f))
                                            / ((float) mtimes / 1000f));// 速度单位MB/s
                                } else {
                                    // 本篇数据结束
                                    if (sendFile != null && sendFile.exists()) {
                                        // The count is keyed by absolute path, so a chunk file is
                                        // deleted only when the command service's path equals one
                                        // of the constructor's keys. A chunk shared by two
                                        // parameters is deleted after its second send.
                                        String mkey = sendFile.getAbsolutePath(); 
                                        if(uriPathMap.containsKey(mkey)){
                                        	uriPathMap.put(mkey, uriPathMap.get(mkey)-1);
                                        	if(uriPathMap.get(mkey)==0){
                                                sendFile.delete();
                                        	}
                                        }
                                        sendFile = null;
                                    }
                                   
                                    // seq has already advanced, so seq 2 means the stream just
                                    // sent was either a page footer leading to another page or the
                                    // PCL XL header; isFirst keeps the header from counting on the
                                    // first pass. For one file of three pages printCount grows by
                                    // 2, since the last page's footer moves seq to 6.
                                    if (!isFirst) {// 不是初次发送，已经发送了相关文件头数据
                                        if (seq == 2) {// 上一包发送了新的页面
                                        	printDetail.setPrintCount(printDetail.getPrintCount()+1);
                                        }
                                    }
                                    // Reached once the PJL foot has gone out and seq is 8; the
                                    // outer loop then stops at its next check.
                                    if (seq > 7) {
                                        loop = false;
                                    }
                                    is.close();
                                    break;
                                }
                            } while (true);
                        }
                    }
                } catch (Exception ex) {
                    // Rethrown so that the outer catch records the error; the finally shuts the
                    // socket first.
                    throw ex;
                } finally {
                    doFinally();
                }

            }

        } catch (Exception ex) {
            Log.e(TAG, "runtime error", ex);
            ex.printStackTrace();
            printDetail.setErrorMsg("打印失败，请检查手机网络或者更换打印机！");
        } finally {

            try {
                // Runs on success, on failure and after a stop. out is closed after doFinally has
                // already closed the socket, and any error from that is only printed.
                printDetail.setSendStop(true);
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void printPDF_old() {
        // Runs the same state machine as printPDF but on PdfPrintCommand_Service. That service
        // gets DPI, duplex mode, the PJL values and the copy count when it is created, and takes
        // the full file name with its suffix. Finishing a chunk only lowers its uriPathMap count.
        // Each new page after the first is reported through sendPage with file index 0 and the
        // index, within its file, of the page about to start.
        try {
            long mtimes = 0;
            long mbegin_byte = 0;// 累加发送字节数量 
            if (ipAddress == null) {
                printDetail.setErrorMsg("打印机ip不可为空.");
            } else {
                transSocket = new Socket();
                transSocket.connect(new InetSocketAddress(ipAddress, 9100), 100000);// ip,port
                // 取得输出流对象
                out = new BufferedOutputStream(transSocket.getOutputStream());

                // 开始
                List<PrintFile> printFileList = printDetail.getPrintFileList();
                try {
                    int fileNum = 0;
                    int pageNum = 0;
                    int blockNum = 0;
                    PrintFile printFile = printFileList.get(fileNum);
                    PrintParam printParam = printFile.getParamList().get(pageNum);
                    
                    int divideNum = printParam.getDivideNum();

                    int seq = 0;
                    InputStream is;
                    File sendFile = null;
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    int readbytes;
                    long sendBegin; 
                    loop = true;
                    
                    long sleepTime = 100;
                    PdfPrintCommand_Service pCmd = new PdfPrintCommand_Service(printParam.getDpiScan(),mduplexMode,authCode,orderNo,signMsg,printParam.getCopyCount());
                    pCmd.setPrintFile(printParam.getUriPath()+printParam.getFileName()+"."+printParam.getSuffix());
                    // As in printPDF, this wait for chunk index 1 does not check loop.
                    String firstFilePath = pCmd.getDivPdfFilePath(1);
                    
                    while (true) {
                        
                        File tempFile = new File(firstFilePath);
                        if (tempFile.exists()) {
                            // 资源文件已存在，退出循环
                            break;
                        }
                        try {
                            // 睡眠100ms
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (true) {
                        if (!loop) {
                            LogPrintF.d(TAG, "send done");
                            break;
                        }

                        is = null;
                        
                        switch (seq) {
                        case 0:
                            // PJL文件头
                            is = new ByteArrayInputStream(pCmd.pjl_Head().getBytes());
                            seq++;
                            break;

                        case 1:
                            // PCL_XL文件头
                            is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
                            seq++;
                            break;

                        case 2:
                            // 多页PDF文档,每页的文件头
                            is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader());
                            seq++;
                            break;

                        case 3:
                            // PDF文件分割块的文件头
                            
                            if (blockNum < (divideNum - 1)) {
                                
                                File tempFile = new File(pCmd.getDivPdfFilePath(blockNum + 1));
                                while (true) {
                                    if (tempFile.exists()) {
                                        // 资源文件已存在，退出循环
                                        break;
                                    }
                                    try {
                                        // 睡眠100ms
                                        Thread.sleep(sleepTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                PrintParam _printParam = null;
                                // 等待pdf下一文件块就绪
                                if (pageNum < printFile.getParamList().size() - 1) {
                                    //不是该文件的最后一页
                                    _printParam = printFile.getParamList().get(pageNum + 1);
                                    
                                } else if (fileNum < printFileList.size() - 1) {
                                    //不是最后一个打印文件 
                                    _printParam = printFileList.get(fileNum + 1).getParamList().get(0);
                                }
                                if (_printParam != null) {
                                    // The next page's chunk 0 path is built from its own full file
                                    // name, because pCmd is still set to the current page.
                                    File tempFile = new File(pCmd.getDivPdfFilePath(_printParam.getUriPath()+_printParam.getFileName()+"."+_printParam.getSuffix(),0));
                                    while (true) {
                                        if (tempFile.exists()) {
                                            // 资源文件已存在，退出循环
                                            break;
                                        }
                                        try {
                                            // 睡眠100ms
                                            Thread.sleep(sleepTime);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            }
                            is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
                            seq++;
                            isFirst = false;
                            break;

                        case 4:
                            // 分块发送
                            String filePath = pCmd.getDivPdfFilePath(blockNum);
                            if (filePath != null) {
                                sendFile = new File(filePath);
                                is = new FileInputStream(sendFile);
                            }
                            blockNum++;
                            if (blockNum < divideNum) {
                                seq = 3;
                            } else {
                                seq++;
                                blockNum = 0;
                            }

                            break;

                        case 5:
                            // 页尾
                            is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
                            pageNum++;
                            if (pageNum < printFile.getParamList().size()) {
                                //该打印文件，跳到下一页
                            	PrintParam printParam1 = printFile.getParamList().get(pageNum);
                            	// The new page's copy count is handed to pCmd here, since its page
                            	// header and footer take no copy argument.
                            	pCmd.setCopyNum(printParam1.getCopyCount());
                            	pCmd.setPrintFile(printParam1.getUriPath()+printParam1.getFileName()+"."+printParam1.getSuffix());
                                divideNum = printParam1.getDivideNum();
                                seq = 2;
                                //接着发送
                            }else{
                                fileNum++;
                                if(fileNum<printFileList.size()){
                                    //换文件
                                    printFile = printFileList.get(fileNum);
                                    pageNum = 0;
                                    PrintParam printParam1 = printFile.getParamList().get(pageNum);
                                    pCmd.setCopyNum(printParam1.getCopyCount());
                                    pCmd.setPrintFile(printParam1.getUriPath()+printParam1.getFileName()+"."+printParam1.getSuffix());
                                    divideNum = printParam1.getDivideNum();
                                    seq = 2;
                                }else{
                                    //最后一页
                                    seq++;
                                }
                            }
                            
                            break;

                        case 6:
                            // PCL_XL文件尾
                            is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
                            seq++;
                            break;

                        case 7:
                            // PJL文件尾
                            is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
                            seq++;
                            break;
                        default:
                            loop = false;
                            break;
                        }

                        // step4:发送文档数据
                        if (is != null) {
                            do {
                                sendBegin = System.currentTimeMillis();
                                readbytes = is.read(buffer, offset, buffer.length);
                                mbegin_byte += Math.max(readbytes, 0);

                                if (readbytes > 0) {
                                    out.write(buffer, offset, readbytes);
                                    out.flush();
                                    
                                    mtimes += (System.currentTimeMillis() - sendBegin);//发送总耗时
                                    printDetail.setPrintSpeed(((float) mbegin_byte / (1024.0f * 1024f))
                                            / ((float) mtimes / 1000f));// 速度单位MB/s
                                } else {
                                    // 本篇数据结束
                                    if (sendFile != null && sendFile.exists()) {
                                        String mkey = sendFile.getAbsolutePath();
                                        if(uriPathMap.containsKey(mkey)){
                                            uriPathMap.put(mkey, uriPathMap.get(mkey)-1);
                                            if(uriPathMap.get(mkey)==0){
                                            }
                                        }
                                        sendFile = null;
                                    }
                                   
                                    if (!isFirst) {// 不是初次发送，已经发送了相关文件头数据
                                        if (seq == 2) {// 上一包发送了新的页面
                                        	// pageNum has already moved to the starting page and
                                        	// goes back to 0 whenever the file changes.
                                        	this.printDetail.sendPage(0, pageNum);
                                        }
                                    }
                                    if (seq > 7) {
                                        loop = false;
                                    }
                                    is.close();
                                    break;
                                }
                            } while (true);
                        }
                    }
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    doFinally();
                }

            }

        } catch (Exception ex) {
            Log.e(TAG, "runtime error", ex);
            ex.printStackTrace();
            printDetail.setErrorMsg("打印失败，请检查手机网络或者更换打印机！");
        } finally {

            try {
                printDetail.setSendStop(true);
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void printPDF_old_group() {
        // Sends each printMap group as its own PJL job over one connection opened at the start;
        // the socket is shut only in the final block. For each group it resets the counters,
        // builds a PdfPrintCommand_Service from the group's first parameter and runs the
        // printPDF_old state machine. Every chunk wait ends with an error if the thread is
        // interrupted, and the wait for the first chunk also ends on stop.
        try {
            long mtimes = 0;
            long mbegin_byte = 0;// 累加发送字节数量 
            if (ipAddress == null) {
                printDetail.setErrorMsg("打印机ip不可为空.");
            } else {
                transSocket = new Socket();
				transSocket.connect(new InetSocketAddress(ipAddress, 9100),
						100000);// ip,port
				// 取得输出流对象
				out = new BufferedOutputStream(transSocket.getOutputStream());

				// 开始
                int printFileNo = -1;
                for(Map.Entry<Integer,List<PrintFile>> entry:printMap.entrySet()){
                	// Reconnects only when the socket reports itself closed. Nothing in this
                	// method closes it between groups, so the groups normally follow one another
                	// on the same stream.
                	if(transSocket.isClosed()){
						transSocket.connect(new InetSocketAddress(ipAddress,9100),100000);
						out = new BufferedOutputStream(transSocket.getOutputStream());
					}
					
                    List<PrintFile> printFileList = entry.getValue();
                    
					try {
						int fileNum = 0;
						int pageNum = 0;
						int blockNum = 0;

						// printFileNo goes up once per group and once per file that follows another
						// in the same group. With two single-file PDF groups it reads 0 during the
						// first and 1 in the second.
						printFileNo++;
						PrintFile printFile = printFileList.get(fileNum);
						PrintParam printParam = printFile.getParamList().get(
								pageNum);

						int divideNum = printParam.getDivideNum();

						int seq = 0;
						InputStream is;
						File sendFile = null;
						byte[] buffer = new byte[1024];
						int offset = 0;
						int readbytes;
						long sendBegin;
						// Set again for each group unless a stop was requested, because the
						// previous group's send loop cleared loop after its PJL foot.
						loop = !stopRequested;

						long sleepTime = 100;
						PdfPrintCommand_Service pCmd = new PdfPrintCommand_Service(
								printParam.getDpiScan(), mduplexMode,
								authCode, orderNo, signMsg,printParam.getCopyCount());
						pCmd.setPrintFile(printParam.getUriPath()
								+ printParam.getFileName() + "."
								+ printParam.getSuffix());
						String firstFilePath = pCmd.getDivPdfFilePath(1);

						while (true) {

							// With loop false this wait ends at once and the main loop exits
							// before sending anything for this group; every later group does the
							// same.
							if (!loop) {
								break;
							}
							File tempFile = new File(firstFilePath);
							if (tempFile.exists()) {
								// 资源文件已存在，退出循环
								break;
							}
							try {
								// 睡眠100ms
								Thread.sleep(sleepTime);
							} catch (Exception e) {
								e.printStackTrace();
								// Restores the interrupt flag, then rethrows so that the outer
								// catch records the error and the final block closes the
								// connection.
								Thread.currentThread().interrupt();
								throw e;
							}
						}
						
						while (true) {
							if (!loop) {
								LogPrintF.d(TAG, "send done");
								break;
							}

							is = null;
							
							switch (seq) {
							case 0:
								// PJL文件头
								is = new ByteArrayInputStream(pCmd.pjl_Head()
										.getBytes());
								seq++;
								break;

							case 1:
								// PCL_XL文件头
								is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
								seq++;
								break;

							case 2:
								// 多页PDF文档,每页的文件头
								is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader());
								seq++;
								break;

							case 3:
								// PDF文件分割块的文件头

								if (blockNum < (divideNum - 1)) {

									File tempFile = new File(pCmd
											.getDivPdfFilePath(blockNum + 1));
									while (true) {
										if (tempFile.exists()) {
											// 资源文件已存在，退出循环
											break;
										}
										try {
											// 睡眠100ms
											Thread.sleep(sleepTime);
										} catch (Exception e) {
											e.printStackTrace();
											Thread.currentThread().interrupt();
											throw e;
										}
									}
								} else {
									PrintParam _printParam = null;
									// 等待pdf下一文件块就绪
									if (pageNum < printFile.getParamList()
											.size() - 1) {
										// 不是该文件的最后一页
										_printParam = printFile.getParamList()
												.get(pageNum + 1);

									} else if (fileNum < printFileList.size() - 1) {
										// 不是最后一个打印文件
										_printParam = printFileList
												.get(fileNum + 1).getParamList()
												.get(0);
									}
									if (_printParam != null) {
										File tempFile = new File(
												pCmd.getDivPdfFilePath(_printParam
														.getUriPath()
														+ _printParam.getFileName()
														+ "."
														+ _printParam
																.getSuffix(), 0));
										while (true) {
											if (tempFile.exists()) {
												// 资源文件已存在，退出循环
												break;
											}
											try {
												// 睡眠100ms
												Thread.sleep(sleepTime);
											} catch (Exception e) {
												e.printStackTrace();
												Thread.currentThread().interrupt();
												throw e;
											}
										}

									}

								}
								is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
								seq++;
								isFirst = false;
								break;

							case 4:
								// 分块发送
								String filePath = pCmd.getDivPdfFilePath(blockNum);
								if (filePath != null) {
									sendFile = new File(filePath);
									is = new FileInputStream(sendFile);
								}
								blockNum++;
								if (blockNum < divideNum) {
									seq = 3;
								} else {
									seq++;
									blockNum = 0;
								}

								break;

							case 5:
								// 页尾
								is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
								pageNum++;
								if (pageNum < printFile.getParamList().size()) {
									// 该打印文件，跳到下一页
									PrintParam printParam1 = printFile
											.getParamList().get(pageNum);
									pCmd.setCopyNum(printParam1.getCopyCount());
									pCmd.setPrintFile(printParam1.getUriPath()
											+ printParam1.getFileName() + "."
											+ printParam1.getSuffix());
									divideNum = printParam1.getDivideNum();
									seq = 2;
									// 接着发送
								} else {
									fileNum++;
									if (fileNum < printFileList.size()) {
										// Counted only when another file of the group follows;
										// the next group adds one at its start.
										printFileNo++;
										// 换文件
										printFile = printFileList.get(fileNum);
										pageNum = 0;
										PrintParam printParam1 = printFile
												.getParamList().get(pageNum);
										pCmd.setCopyNum(printParam1
												.getCopyCount());
										pCmd.setPrintFile(printParam1.getUriPath()
												+ printParam1.getFileName() + "."
												+ printParam1.getSuffix());
										divideNum = printParam1.getDivideNum();
										seq = 2;
									} else {
										// 最后一页
										seq++;
									}
								}

								break;

							case 6:
								// PCL_XL文件尾
								is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
								seq++;
								break;

							case 7:
								// PJL文件尾
								is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
								seq++;
								break;
							default:
								loop = false;
								break;
							}

							// step4:发送文档数据
							if (is != null) {
								// The finally closes the stream even when a write throws. On the
								// normal path the stream is already closed, and a second close has
								// no further effect on these stream types.
								try {
								do {
									sendBegin = System.currentTimeMillis();
									readbytes = is.read(buffer, offset,
											buffer.length);
									mbegin_byte += Math.max(readbytes, 0);

									if (readbytes > 0) {
										out.write(buffer, offset, readbytes);
										out.flush();

										mtimes += (System
												.currentTimeMillis() - sendBegin);// 发送总耗时
										printDetail
												.setPrintSpeed(((float) mbegin_byte / (1024.0f * 1024f))
														/ ((float) mtimes / 1000f));// 速度单位MB/s
									} else {
										// 本篇数据结束
										if (sendFile != null && sendFile.exists()) {
											// This method only lowers the count; it deletes no
											// chunk file.
											String mkey = sendFile.getAbsolutePath();
											if (uriPathMap.containsKey(mkey)) {
												uriPathMap.put(mkey,
														uriPathMap.get(mkey) - 1);
												if (uriPathMap.get(mkey) == 0) {
												}
											}
											sendFile = null;
										}

										if (!isFirst) {// 不是初次发送，已经发送了相关文件头数据
											if (seq == 2) {// 上一包发送了新的页面
												// Reports the running file number and the page index
												// about to start; for example, (0, 1) when the
												// second page of the first file sent begins.
												this.printDetail.sendPage(printFileNo,pageNum);
											}
										}
										if (seq > 7) {
											loop = false;
										}
										is.close();
										break;
									}
								} while (true);
								} finally {
									is.close();
								}
							}
						}
					} catch (Exception ex) {
						throw ex;
					} 
				}
            }

        } catch (Exception ex) {
            Log.e(TAG, "runtime error", ex);
            ex.printStackTrace();
            printDetail.setErrorMsg("打印失败，请检查手机网络或者更换打印机！");
        } finally {

            try {
                printDetail.setSendStop(true);
                // The connection is shut here once, after all groups, not after each group.
                doFinally();
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	public void printIMG_old_group() {
		// Sends image files group by group over one connection. Each file is first split into
		// chunk files by Print_JpegDivide, then sent as one page of block headers and chunks, and
		// a single PJL and PCL XL frame per group wraps all of that group's files. No step waits
		// for chunk files, and uriPathMap counts are only lowered here, never used to delete
		// anything.
		try {
			long mtimes = 0;
			long mbegin_byte = 0;// 累加发送字节数量
			if (ipAddress == null) {
				printDetail.setErrorMsg("打印机ip不可为空.");
			} else {
				transSocket = new Socket();
				transSocket.connect(new InetSocketAddress(ipAddress, 9100),100000);// ip,port
				// 取得输出流对象
				out = new BufferedOutputStream(transSocket.getOutputStream());
				// 分包
				Print_JpegDivide divide = new Print_JpegDivide(context);
				// One splitter with this limit serves every file of every group; divideJpeg is
				// called again for each file before that file's chunks are read.
				divide.setLimitSize(3916800);

				// 开始
				int printFileNo = -1;
				for(Map.Entry<Integer,List<PrintFile>> entry:printMap.entrySet()){
					if(transSocket.isClosed()){
						transSocket.connect(new InetSocketAddress(ipAddress,9100),100000);
						out = new BufferedOutputStream(transSocket.getOutputStream());
					}
					
					// 纸张尺寸固定为5
					Print_JpegDivide.paperSize = 5;
					Print_CommandService.paperSize = 5;
					List<PrintFile> printFileList = entry.getValue();

					try {
						int fileNum = 0;
						int pageNum = 0;
						int blockNum = 0;

						// Counts as in printPDF_old_group: one per group and one for each further
						// file within a group.
						printFileNo++;
						PrintFile printFile = printFileList.get(fileNum);
						PrintParam printParam = printFile.getParamList().get(pageNum);

						int divideNum;

						int seq = 0;
						InputStream is;
						byte[] buffer = new byte[1024];
						int offset = 0;
						int readbytes;
						long sendBegin;
						loop = !stopRequested;

						File sendFile = null;
						Print_CommandService pCmd;
						// The service takes the first parameter's copy count. run grouped image
						// files by exactly that value, so every file in this group shares it.
						pCmd = new Print_CommandService(context,printFile.getParamList().get(0).getCopyCount());
						
						// The file is split before setPrintFile and getNum, so that the command
						// service and divideNum see the current file's split.
						divide.divideJpeg(Uri.fromFile(new File(printFile.getFilePath())));
						pCmd.setPrintFile(Uri.fromFile(new File(printFile.getFilePath())),divide,printParam.getCopyCount());
						divideNum = divide.getNum();

						while (true) {
							if (!loop) {
								LogPrintF.d(TAG, "send done");
								break;
							}

							is = null;
							switch (seq) {
							case 0:
								// PJL文件头
								is = new ByteArrayInputStream(pCmd
										.pjl_Head(authCode,orderNo,signMsg).getBytes());
								seq++;
								break;

							case 1:
								// PCL_XL文件头
								is = new ByteArrayInputStream(pCmd
										.createPCLXL_Header());
								seq++;
								break;

							case 2:
								// 多页jpeg文档,每页的文件头
								is = new ByteArrayInputStream(pCmd
										.createPCLXL_PageHeader());
								seq++;
								break;

							// Unlike the PDF paths, the block header is built without waiting for
							// any chunk file.
							case 3:
								// JPEG文件分割块的文件头

								is = new ByteArrayInputStream(pCmd
										.createPCLXL_BlockHeader(blockNum));
								seq++;
								isFirst = false;
								break;

							case 4:
								// 分块发送
								String filepath = divide
										.getDivideFile(blockNum);
								// A null chunk path sends nothing for this block, but blockNum
								// still advances toward divideNum.
								if (filepath != null) {
									sendFile = new File(filepath);
									is = new FileInputStream(sendFile);
								}
								blockNum++;
								if (blockNum < divideNum) {
									seq = 3;
								} else {
									seq++;
									blockNum = 0;
								}

								break;

							case 5:
								// 页尾
								is = new ByteArrayInputStream(pCmd
										.createPCLXL_PageFooter());
								// Each file is a single page, so the footer moves straight on to
								// the next file. pageNum stays 0 throughout, so sendPage here
								// always receives page 0. The copy count passed on a file change
								// is still the first file's, which matches the group key.
								fileNum++;
								if (fileNum < printFileList.size()) {
									printFileNo++;
									// 换文件
									printFile = printFileList.get(fileNum);
									divide.divideJpeg(Uri.fromFile(new File(printFile.getFilePath())));
									pCmd.setPrintFile(Uri.fromFile(new File(printFile.getFilePath())),divide,printParam.getCopyCount());
									divideNum = divide.getNum();
									seq = 2;
								} else {
									// 最后一页
									seq++;
								}
								break;

							case 6:
								// PCL_XL文件尾
								is = new ByteArrayInputStream(pCmd
										.createPCLXL_Footer());
								seq++;
								break;

							case 7:
								// PJL文件尾
								is = new ByteArrayInputStream(pCmd.pjl_Foot()
										.getBytes());
								seq++;
								break;

							default:
								loop = false;
								break;
							}

							// 发送文档数据
							if (is != null) {
								try {
								do {
									sendBegin = System.currentTimeMillis();
									readbytes = is.read(buffer, offset,
											buffer.length);
									mbegin_byte += Math.max(readbytes, 0);

									if (readbytes > 0) {
										out.write(buffer, offset, readbytes);
										out.flush();

										mtimes += (System
												.currentTimeMillis() - sendBegin);// 发送总耗时
										printDetail
												.setPrintSpeed(((float) mbegin_byte / (1024.0f * 1024f))
														/ ((float) mtimes / 1000f));// 速度单位MB/s
									} else {
										// 本篇数据结束
										if (sendFile != null && sendFile.exists()) {
											String mkey = sendFile.getAbsolutePath();
											if (uriPathMap.containsKey(mkey)) {
												uriPathMap.put(mkey,uriPathMap.get(mkey) - 1);
												if (uriPathMap.get(mkey) == 0) {
												}
											}
											sendFile = null;
										}

										if (!isFirst) {// 不是初次发送，已经发送了相关文件头数据
											if (seq == 2) {// 上一包发送了新的页面
												this.printDetail.sendPage(printFileNo,pageNum);
											}
										}
										if (seq > 7) {
											loop = false;
										}
										is.close();
										break;
									}
								} while (true);
								} finally {
									is.close();
								}
							}
						}// while
					} catch (Exception ex) {
						throw ex;
					} 
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, "runtime error", ex);
			ex.printStackTrace();
			printDetail.setErrorMsg("打印失败，请检查手机网络或者更换打印机！");
		} finally {

			try {
				printDetail.setSendStop(true);
				// Shuts the connection once, after every group has been sent or the send has
				// failed.
				doFinally();
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
    
	public void writerFileInfo() {
	}
	
	// Sets the field to null after closing, so a repeated call does nothing. If shutdownOutput
	// throws, close is skipped and the field is kept; the error is only printed.
	private void doFinally(){
		if(transSocket != null){
		try {
			// 关闭输出流，剩余数据与结束标志一并发出
			transSocket.shutdownOutput();
				transSocket.close();
				transSocket = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
