/*
 * Lists books with a cover, title, remarks and price, and lets each row fetch the book's file for
 * preview or printing. A click on a row's view or download button sends a request through
 * HttpUtil, and the reply arrives on httpHandler. That handler either reuses a file already saved
 * or starts a DownloadFielTask, which reports on downLoadHandler. When the file is ready, the book
 * is placed in the shared Other.printPDF or Other.printImageList and the matching preview or print
 * screen is started. The fields isDownload, _position, localPath, isPre and mypDialog carry one
 * request through this chain, so only one fetch runs at a time across all rows.
 */
package com.obletix.eprint.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.Book;
import com.obletix.eprint.entity.BookDownloadResVo;
import com.obletix.eprint.entity.BookViewResVo;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.entity.enums.FileTypeEnum;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.asynctask.DownloadFielTask;
import com.obletix.eprint.ui.PdfPreviewActivity;
import com.obletix.eprint.ui.PrintUpActivity;
import com.obletix.eprint.ui.PrintUpSdCardActivity;
import com.obletix.eprint.util.HttpUtil;
import com.external.activeandroid.util.Log;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
    Context context;
    List<Book> books;
    BitmapUtils bitmapUtils = null;
    /**
     * Set when a fetch starts and cleared on each failure or completion path in the two handlers.
     * While it is true, clicks on any row are ignored.
     */
    boolean isDownload = false;
    /**
     * Set from the reply type: true after a bookView reply, false after bookDownload. It is read
     * only for PDF books, to choose between the preview screen and the SD card print screen.
     */
    boolean isPre = false;

    public BookListAdapter(Context context, List<Book> books, BitmapUtils bitmapUtils) {
        this.context = context;
        this.books = books;
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHodler vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_book_item, null);
            vh = new ViewHodler();
            vh.img = (ImageView) convertView.findViewById(R.id.img);
            vh.info = (TextView) convertView.findViewById(R.id.info);
            vh.price = (TextView) convertView.findViewById(R.id.price);
            vh.download = (TextView) convertView.findViewById(R.id.download);
            vh.view = (TextView) convertView.findViewById(R.id.view);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHodler) convertView.getTag();
        }

        Book book = books.get(position);
        // Image-type books hide the view button. The listener is set again on every call because a
        // recycled row may now show a different position.
        if (FileTypeEnum.img.getNo().equals(book.getFileType())) {
            vh.view.setVisibility(View.GONE);
        } else {
            vh.view.setVisibility(View.VISIBLE);
            vh.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownload) {
                        isDownload = true;
                        // Position and target path are recorded before the request because the
                        // handlers read them later, when the reply arrives, to know which book and
                        // file are involved.
                        _position = position;
                        Book book = books.get(position);
                        // The path is the folder from Other.getWpFilePath, then the product code
                        // as a subfolder, then the product name with a .pdf suffix. For example,
                        // code P1 and name Math give <folder>P1/Math.pdf. The same suffix is used
                        // for image books.
                        localPath = Other.getWpFilePath(context)
                                + book.getProductCode() + File.separator
                                + book.getProductName() + ".pdf";
                        HttpUtil.bookView(book.getProductCode(), context, httpHandler);
                    }
                }
            });
        }

        bitmapUtils.display(vh.img, "http://img3x4.ddimg.cn/79/19/1900474864-1_l_4.jpg");
        vh.title.setText(book.getProductName());
        vh.info.setText(book.getRemarks());
        vh.price.setText(book.getPrice().setScale(2).toString());
        // Download follows the same steps as the view button but calls bookDownload, so the reply
        // sets isPre to false and a PDF opens in the print screen instead of the preview.
        vh.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDownload) {
                    isDownload = true;
                    _position = position;
                    Book book = books.get(position);
                    localPath = Other.getWpFilePath(context)
                            + book.getProductCode() + File.separator
                            + book.getProductName() + ".pdf";
                    HttpUtil.bookDownload(this.getClass().getName(), book.getProductCode(), context, httpHandler);
                }
            }
        });
        return convertView;
    }

    public static class ViewHodler {
        public ImageView img;
        public TextView title;
        public TextView info;
        public TextView price;
        public TextView download;
        public TextView view;


    }

    /**
     * Handles the messages DownloadFielTask posts. Message 2 is also sent directly by httpHandler
     * when the file already exists, so the completion step does not depend on a download having
     * run. Because it is built during field initialisation, it runs on the looper of the thread
     * that creates the adapter.
     */
    Handler downLoadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.i("_____main_____", msg.what + "");
            switch (msg.what) {
                case 0://开始
                    // Any earlier dialog is dismissed first so the spinner from the request stage
                    // is not left on screen under the new one.
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    mypDialog = new ProgressDialog(context);
                    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mypDialog.setMessage("正在加载中..");
                    mypDialog.setProgress(0);
                    mypDialog.setIndeterminate(false);
                    mypDialog.setCancelable(false);
                    mypDialog.show();
                    break;
                case 1://进度
                    long progress = msg.getData().getLong("progress");
                    if (mypDialog != null) {
                        mypDialog.setProgress(0);
                    }
                    break;
                case 2://完成
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    isDownload = false;
                    Intent intent = new Intent();
                    // The book is found through _position rather than the message, so the list
                    // must still hold the same entry at that index when the download ends.
                    Book book = books.get(_position);
                    // A PDF book becomes the single global Other.printPDF. Any other type replaces
                    // the whole Other.printImageList with one PrintImage, discarding any earlier
                    // entries.
                    if (FileTypeEnum.pdf.getNo().equals(book.getFileType())) {
                        Other.printPDF = new PrintPDF();
                        Other.printPDF.setPrintModelEnum(PrintModelEnum.XL);
                        Other.printPDF.setName(book.getProductName());
                        Other.printPDF.setBusinessCode(book.getProductCode());
                        Other.printPDF.setUrl(localPath);
                        if (isPre) {
                            intent.setClass(context, PdfPreviewActivity.class);
                        } else {
                            intent.setClass(context, PrintUpSdCardActivity.class);
                        }

                    } else {
                        Other.printImageList.clear();
                        PrintImage printImage = new PrintImage();
                        printImage.setPrintModelEnum(PrintModelEnum.XL);
                        printImage.setName(book.getProductName());
                        printImage.setBusinessCode(book.getProductCode());
                        printImage.setUrl(localPath);
                        Other.printImageList.add(printImage);
                        intent.setClass(context, PrintUpActivity.class);
                    }
                    context.startActivity(intent);

                    break;
                case 3://失败
                    Toast.makeText(context, "文件服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                    isDownload = false;
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Handles HttpUtil replies for bookView and bookDownload. -1 shows a spinner; 0 and 2 are
     * failures that clear isDownload; 1 carries the server response in the message bundle.
     */
    Handler httpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.i("_____main_____", msg.what + "");
            switch (msg.what) {
                case -1:
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    mypDialog = new ProgressDialog(context);
                    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mypDialog.setMessage("正在加载中..");
                    mypDialog.setProgress(0);
                    mypDialog.setIndeterminate(false);
                    mypDialog.setCancelable(false);
                    mypDialog.show();
                    break;
                case 0:
                    isDownload = false;
                    Toast.makeText(context, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    break;
                case 1:
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    // The serviceName entry tells which request answered and decides which
                    // response class the resp entry is cast to. Any other name leaves url empty.
                    String serviceName = msg.getData().getString("serviceName");
                    String url = "";
                    if ("bookView".equals(serviceName)) {
                        BookViewResVo resp = (BookViewResVo) msg.getData().getSerializable("resp");
                        url = resp.getDownloadUrl();
                        isPre = true;
                    } else if ("bookDownload".equals(serviceName)) {
                        BookDownloadResVo resp = (BookDownloadResVo) msg.getData().getSerializable("resp");
                        url = resp.getDownloadUrl();
                        isPre = false;
                    }
                    // A file already saved at localPath is reused: message 2 goes straight to
                    // downLoadHandler and nothing is downloaded.
                    File f = new File(localPath);
                    if (f.exists()) {
                        downLoadHandler.sendEmptyMessage(2);
                    } else {
                        // Only the immediate parent folder is created, with mkdir, so this step
                        // succeeds only if the folder above it already exists.
                        if (!f.getParentFile().exists()) {
                            if (!f.getParentFile().mkdir()) {
                                isDownload = false;
                                Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                                if (mypDialog != null) {
                                    mypDialog.dismiss();
                                }
                                return;
                            }
                        }

                        // The task reports back through downLoadHandler, which continues the flow
                        // once the file is written.
                        DownloadFielTask down = new DownloadFielTask(localPath, context, url, downLoadHandler);
                        down.startDownload();
                    }
                    break;
                case 2:
                    isDownload = false;
                    Toast.makeText(context, "服务器系统异常," + msg.getData().getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Index of the book whose fetch is in progress; set on click and read when the download
     * finishes.
     */
    int _position;
    /**
     * Target file of the current fetch, shared by the existence check, the download task and the
     * PDF or image entry built at the end.
     */
    String localPath;
    /**
     * The single loading dialog shared by both handlers; every failure or completion path
     * dismisses it when it is not null.
     */
    ProgressDialog mypDialog;
}
