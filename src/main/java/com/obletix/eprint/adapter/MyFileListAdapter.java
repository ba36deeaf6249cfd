/*
 * Lists cloud files by type description and name; tapping a row's time view downloads the file, or
 * reuses an existing local copy, and then opens the matching print screen. Download events arrive
 * as messages 0–3 on downLoadHandler, which binds to the Looper of the thread that built the
 * adapter. isDownload and _position are shared between the click handler and the message handler,
 * so only one download runs at a time.
 */
package com.obletix.eprint.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.CloudFileList;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.entity.enums.FileTypeEnum;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.asynctask.DownloadFielTask;
import com.obletix.eprint.ui.PrintUpActivity;
import com.obletix.eprint.ui.PrintUpSdCardActivity;
import com.external.activeandroid.util.Log;

import java.io.File;
import java.util.ArrayList;

public class MyFileListAdapter extends BaseAdapter {
	Context context;
	ArrayList<CloudFileList> fileList;

	public MyFileListAdapter(Context context, ArrayList<CloudFileList> fileList) {
		super();
		this.context = context;
		this.fileList = fileList;

	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {

		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		ViewHodler vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myfilelist_item, null);
			vh = new ViewHodler();

			vh.contetn = (TextView) convertView.findViewById(R.id.content);
			vh.timed = (TextView) convertView.findViewById(R.id.time);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);
		} else {

			vh = (ViewHodler) convertView.getTag();

		}
		// getByNo can return null for an unknown type code, and the title then shows blank.
		FileTypeEnum typeEnum = FileTypeEnum.getByNo(fileList.get(position)
				.getFileType());
		vh.title.setText(typeEnum != null ? typeEnum.getDes() : "");
		vh.contetn.setText(fileList.get(position).getFileName());

		vh.timed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps are ignored while a download is in progress; only message 2 or 3 clears the
				// flag.
				if (isDownload == false) {
					isDownload = true;
					// Kept in a field because the handler messages do not carry the row position.
					_position = position;
					final CloudFileList cloudFile = fileList.get(_position);
					File file_check = cloudFile.getLocalPath() != null ? new File(cloudFile.getLocalPath()) : null;
					// The local copy is reused only if the file is flagged as downloaded and the
					// file still exists; otherwise it is downloaded again.
					if (cloudFile.isDownload() && file_check != null && file_check.exists()) {
						
						downLoadHandler.sendEmptyMessage(2);
					} else {
						// The path is the app file directory + the current millis + the file name,
						// for example dir + "123456report.pdf", so repeat downloads of the same
						// name get different paths.
						String path = Other.getWpFilePath(context)
								+ System.currentTimeMillis()
								+ cloudFile.getFileName();
						// Stored before the download starts, because message 2 reads the path back
						// from this entry.
						cloudFile.setLocalPath(path);
						DownloadFielTask downloadFielTask = new DownloadFielTask(
								cloudFile.getLocalPath(), context,
								cloudFile.getFileURL(), downLoadHandler);
						downloadFielTask.startDownload();
					}

				}

			}
		});

		return convertView;
	}

	public static class ViewHodler {
		public TextView title;
		public TextView contetn;
		public TextView timed;
	}

	boolean isDownload = false;

	int _position;
	ProgressDialog mypDialog;

	/**
	 * Message codes: 0 shows a spinner dialog, 1 reports progress, 2 means the file is ready, and
	 * 3 means the download failed.
	 */
	Handler downLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("_____main_____", "" + msg.what);
			switch (msg.what) {
			case 0:
				mypDialog = new ProgressDialog(context);

				mypDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				mypDialog.setMessage("正在加载中..");
				mypDialog.setProgress(0);
				mypDialog.setIndeterminate(false);
				mypDialog.setCancelable(false);
				mypDialog.show();
				break;

			case 1:
				Bundle data = msg.getData();
				data.getLong("progress");
				if (mypDialog != null)
					mypDialog.setProgress(0);

				break;

			case 2:

				if (mypDialog != null)
					mypDialog.dismiss();
				
				// Cleared here so that the next tap can start another download.
				isDownload = false;
				Intent intent = new Intent();
				
				CloudFileList cft = fileList.get(_position);
				// Marks the entry as downloaded, so a later tap skips the download while the file
				// still exists.
				cft.setDownload(true);
				
				// A PDF goes into the static Other.printPDF with mode XC and opens
				// PrintUpSdCardActivity. Any other type replaces Other.printImageList with a
				// single image in mode XL, using the local path as both url and business code, and
				// opens PrintUpActivity.
				if(FileTypeEnum.pdf.getNo().equals(cft.getFileType())){
					
					Other.printPDF = new PrintPDF();
					Other.printPDF.setPrintModelEnum(PrintModelEnum.XC);
					Other.printPDF.setUrl(cft.getLocalPath());
					Other.printPDF.setName(cft.getFileName());
					Other.printPDF.setBusinessCode(cft.getFileName());
					intent.setClass(context, PrintUpSdCardActivity.class);
					
				}else{
					Other.printImageList.clear();
					PrintImage  printImage = new PrintImage();
					printImage.setPrintModelEnum(PrintModelEnum.XL);
					printImage.setName(cft.getFileName());
					printImage.setBusinessCode(cft.getLocalPath());
					printImage.setUrl(cft.getLocalPath());
					Other.printImageList.add(printImage);
					intent.setClass(context, PrintUpActivity.class);
				}
				context.startActivity(intent);
			
				break;
			case 3:
				
				// Shows a server-busy toast and resets the flag so that the user can tap again to
				// retry.
				Toast.makeText(context, "文件服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();

				isDownload = false;
				if (mypDialog != null)
					mypDialog.dismiss();
			
				break;
			default:
				break;

			}
		}
	};

}
