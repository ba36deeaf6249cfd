/*
 * Writes the print job for every Uri in uri into a spool file, then streams that file to the
 * printer socket, in that order, on the AsyncTask worker thread. Spooling runs as a state machine
 * on seq: PJL head and PCL XL header once, then for each page a page header, a block header and
 * block data for each of divideNum blocks, and a page footer, and finally the PCL XL footer and
 * PJL foot. The loop and sendloop fields stop the two phases, and isCancelled() is checked after
 * every buffer written in both. Send progress goes through publishProgress to the handler, and the
 * final result code arrives as STEP_EXECUTE or, after a cancel, as STEP_CANCELLED.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.ui.JpegDivide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Builds a PJL/PCL XL print job from the pages in uri, spools it to a file under the app's
 * external "sprint" directory, then sends that file raw to Other.printIp on port 9100. Progress
 * and completion are reported to the handler as STEP_* message codes, with the value in arg1.
 */
public class PdfTransAsyncTask_New extends
        AsyncTask<Void, Integer, Integer> {
    /**
     * Values for Message.what: PRE_SENDING from onPreExecute, UPDATE for each progress step,
     * EXECUTE from onPostExecute and CANCELLED from onCancelled.
     */
    static public int STEP_PRE_SENDING = 100;
    static public int STEP_SENDING = 101;
    static public int STEP_UPDATE = 102;
    static public int STEP_EXECUTE = 103;
    static public int STEP_CANCELLED = 104;
    private String TAG = "PdfTransAsyncTask";
    private final int MAX_PROGRESS = 100;
    private Context context;
    /**
     * Static, so it is shared by every instance; it makes the spool file name unique when two
     * tasks start in the same millisecond.
     */
    private static long mcount = 0;
    private Handler mHandler;
    private ArrayList<Uri> uri = null;
    /**
     * loop ends the spooling state machine and sendloop ends the socket send loop; both are reset
     * at the start of spooling.
     */
    boolean loop = true;
    boolean sendloop = true;

    /**
     * Result codes returned by doInBackground and handed to the handler in arg1.
     */
    private final int TRANSRATION_CANCEL = 3;
    private final int TRANSRATION_OK = 1;
    private final int TRANSRATION_NG = 2;
    private boolean jpgdvFlag = true;

    public PdfTransAsyncTask_New(ArrayList<Uri> uri, Handler handler,
                                 Context context) {
        this.uri = uri;
        this.context = context;
        mHandler = handler;
    }

    /**
     * Only what is set, so arg1 and arg2 stay 0.
     */
    public void sendMsg(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        JpegDivide.paperSize = 5;
        int ret = TRANSRATION_OK;

        // 転送
        try {
            DirectConnectionTimer.timer_reset();
            LogPrintF.d(TAG, "doInBackground called. uri=" + uri);
            // Produces a name such as jpegPrint_<millis>_0.dat, with the counter rising on each
            // run. If getExternalFilesDir returns null, toString throws and the outer catch
            // returns TRANSRATION_NG.
            String filePath = context.getExternalFilesDir("sprint").toString()
                    + "/jpegPrint_" + System.currentTimeMillis() + "_"
                    + (mcount++) + ".dat";
            OutputStream outData = null;
            File file;
            try {
                int pageNumber;
                int divideCount;
                PdfPrintCommand_New pdfPrintCommand;
                file = new File(filePath);
                outData = new FileOutputStream(file);
                pageNumber = 0;
                // Block count for the current page, read from a static; it is read again for each
                // later page at the page-footer step.
                divideCount = PageTransRunable_New.divideNum;
                pdfPrintCommand = new PdfPrintCommand_New(
                        context);
                // An empty uri list throws here, and the outer catch turns that into
                // TRANSRATION_NG.
                pdfPrintCommand
                        .setPrintFile(uri.get(pageNumber));
                DirectConnectionTimer.timer_reset();

                loop = true;
                sendloop = true;
                int seq = 0;
                int blockNumber = 0;
                while (loop) {
                    InputStream fileIn = null;
                    // Example with two pages and divideNum 2: seq runs
                    // 0,1,2,3,4,3,4,5,2,3,4,3,4,5,6,7. The PJL foot written at step 7 ends the
                    // loop.
                    switch (seq) {
                        case 0:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.pjl_Head().getBytes());
                            seq++;
                            break;
                        case 1:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.createPCLXL_Header());
                            seq++;
                            break;
                        case 2:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.createPCLXL_PageHeader());
                            seq++;
                            break;
                        case 3:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand
                                            .createPCLXL_BlockHeader(blockNumber));
                            seq++;
                            break;
                        case 4:
                            String divFilePath = pdfPrintCommand
                                    .getDivPdfFilePath(blockNumber);
                            // With no block file, fileIn stays null and nothing is written for
                            // that block, but blockNumber still advances so the sequence goes on.
                            if (divFilePath != null) {
                                File divPdfFileData = new File(divFilePath);
                                fileIn = new FileInputStream(divPdfFileData);
                            }
                            blockNumber++;
                            // Returns to the block header until every block of the page is
                            // written, then resets the counter for the next page.
                            if (blockNumber < divideCount) {
                                seq = 3;
                            } else {
                                blockNumber = 0;
                                seq++;
                            }
                            break;
                        case 5:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.createPCLXL_PageFooter());
                            pageNumber++;
                            // A later page goes back to the page header, so the PCL XL and PJL
                            // headers are written only once per job.
                            if (pageNumber < uri.size()) {
                                divideCount = PageTransRunable_New.divideNum;
                                pdfPrintCommand.setPrintFile(uri
                                        .get(pageNumber));
                                seq = 2;
                                break;
                            }
                            seq++;
                            break;
                        case 6:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.createPCLXL_Footer());
                            seq++;
                            break;
                        case 7:
                            fileIn = new ByteArrayInputStream(
                                    pdfPrintCommand.pjl_Foot().getBytes());
                            seq++;
                            break;
                        default:
                            loop = false;
                            break;
                    }

                    if (fileIn != null) {
                        byte[] buff = new byte[1024];
                        int len = 0;
                        try {
                        while (true) {
                            DirectConnectionTimer.timer_reset();
                            // len is always 0, so each read fills the buffer from its start, up to
                            // 1024 bytes.
                            int result = fileIn.read(buff, len, buff.length);
                            if (result <= 0){
                                break;
                            }
                            outData.write(buff, len, result);
                            // Cancel is checked after each 1 KB write, so a cancel stops spooling
                            // within one buffer.
                            if (isCancelled()){
                                ret = TRANSRATION_CANCEL;
                                loop = false;
                                sendloop = false;
                                break;
                            }
                        }
                        } finally {
                            fileIn.close();
                        }
                        // After the PJL foot, seq is 8; ending here stops the loop with no extra
                        // pass through the switch.
                        if(seq>7) {
                            loop = false;
                        }
                        // The inner break only leaves the copy loop; this one also leaves the
                        // state machine.
                        if (isCancelled()) {
                            ret = TRANSRATION_CANCEL;
                            loop = false;
                            sendloop = false;
                            break;
                        }
                    }
                }
                LogPrintF.d(TAG, "send done");
            } catch (UnknownHostException e) {
                e.printStackTrace();
                ret = TRANSRATION_NG;
            } catch (IOException e) {
                e.printStackTrace();
                ret = TRANSRATION_NG;
            }finally {
                // Closing here makes the spool file complete on disk before it is reopened for
                // sending.
                if (outData != null) {
                    try {
                        outData.flush();
                        outData.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A cancel or a failed spool returns here, before the socket opens and before the
            // source files are deleted.
            if (isCancelled() || ret != TRANSRATION_OK) {
                // Removes the partial spool file; the source files in uri are kept in this case.
                new File(filePath).delete();
                return ret;
            }

            // Send the spooled print data to the printer's raw port
            DirectConnectionTimer.timer_reset();
            BufferedOutputStream os = null;
            boolean os_flag = false;
            file = null;
            Socket socket = null;
            boolean so_flag = false;
            FileInputStream i = null;
            boolean fi_flag = false;
            try {
                // Returning here still runs the finally below, so the spool file and the source
                // files are deleted even though nothing was sent.
                String ipAddr = Other.printIp;
                if (ipAddr == null) {
                    return TRANSRATION_NG;
                }
                int port = 9100;

                // The flags record which resources were opened, so the finally block closes only
                // those.
                socket = new Socket(ipAddr, port);
                so_flag = true;
                os = new BufferedOutputStream(socket.getOutputStream());
                os_flag = true;
                file = new File(filePath);
                i = new FileInputStream(file);
                fi_flag = true;

                // The total size is the denominator for the progress percentage.
                long fileLength = file.length();
                byte[] buff = new byte[1024];
                int len = 0;
                int readBytes = 0;
                LogPrintF.d(TAG, "fileLength = " + fileLength + "(0x"
                        + Long.toHexString(fileLength) + ")");
                while (sendloop) {
                    int result = i.read(buff, len, buff.length);
                    readBytes += result;
                    if (result <= 0) {
                        sendloop = false;
                        break;
                    }
                    os.write(buff, len, result);
                    // Example: fileLength 10000 and readBytes 5000 give 30 + (int)(0.5 × 0.7 ×
                    // 100) = 65.
                    int progress = calculateSendProgress(readBytes, fileLength);
                    publishProgress(progress);

                    // Cancel is checked only after a buffer has been written to the socket; ret
                    // becomes TRANSRATION_CANCEL and cleanup still runs in the finally.
                    if (isCancelled()) {
                        sendloop = false;
                        LogPrintF.d(TAG, "canceled");
                        ret = TRANSRATION_CANCEL;
                        break;
                    }

                    DirectConnectionTimer.timer_reset();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                ret = TRANSRATION_NG;
            } catch (IOException e) {
                e.printStackTrace();
                ret = TRANSRATION_NG;
            }finally {
                // The buffered stream is flushed first so its last bytes reach the socket before
                // the socket is closed.
                if (os_flag) {
                    try {
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fi_flag) {
                    try {
                        i.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (so_flag) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether the send succeeded, failed or was cancelled, so the spool file and
                // every existing file named by a Uri path are deleted after any send attempt.
                new File(filePath).delete();
                //ファイル削除
                for (Uri Filepath : uri) {
                    try {
                        File deleteFile = new File(Filepath.getPath());
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            DirectConnectionTimer.timer_reset();
        } catch (Exception e) {
            Log.e(TAG, "runtime error", e);
            ret = TRANSRATION_NG;
        }
        return ret;
    }

    @Override
    protected void onPreExecute() {
        LogPrintF.d(TAG, "onPreExecute called.");
        // Runs on the UI thread before doInBackground starts, so the handler sees PRE_SENDING
        // before any UPDATE.
        sendMsg(STEP_PRE_SENDING);
    }

    /**
     * The progress value is passed in arg1.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        Message msg = Message.obtain();
        msg.what = STEP_UPDATE;
        // The value comes from calculateSendProgress, so it falls between 30 and 100 while
        // sending.
        msg.arg1 = values[0];
        mHandler.sendMessage(msg);
    }

    /**
     * The result code (TRANSRATION_OK, _NG or _CANCEL) is passed in arg1.
     */
    @Override
    protected void onPostExecute(Integer result) {
        Message msg = Message.obtain();
        msg.what = STEP_EXECUTE;
        // AsyncTask does not call onPostExecute after cancel(), so a cancelled task reports
        // through onCancelled instead, and this result is not sent.
        msg.arg1 = result;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onCancelled() {
        LogPrintF.d(TAG, "onCancelled called.");
        sendMsg(STEP_CANCELLED);
    }

    /**
     * Maps send progress onto 30–100 and reserves 0–30 for the earlier stages. If readBytes
     * reaches fileLength, the result is 100; for an empty file with readBytes 0 this case applies
     * first. The fileLength != 0 test keeps the division from running with a zero divisor.
     */
    private int calculateSendProgress(long readBytes, long fileLength) {
        int ret = 0;
        if (fileLength <= readBytes) {
            ret = 100;
        } else if (fileLength != 0) {
            int addStart = 30;
            float rate = 0.7F;
            float division = readBytes / (float) fileLength;
            ret = addStart + (int) (division * rate * MAX_PROGRESS);
        }

        return ret;
    }
}
