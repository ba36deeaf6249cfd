/*
 * Lets the user pick a PDF or an image from the phone and hands it to the matching print screen.
 * Each button starts the system picker for one MIME type, and the returned Uri is resolved to a
 * file path in getPath. print then chooses a screen by the path's extension. It stores the file in
 * the static Other fields and starts that screen. This screen closes only when a print screen was
 * started.
 */
package com.obletix.eprint.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;

import java.io.File;

import org.kymjs.kjframe.ui.BindView;

/**
 * 再次打印：选手机里的PDF或图片，转到PDF打印（PrintUpSdCardActivity）或图片打印（PrintUpActivity），
 * 打印页面再查询打印点的打印机。
 */
public class DEPrintActivity extends BaseActivity {

	/**
	 * Request codes sent with the picker intents; onActivityResult does not compare them, and
	 * print decides by file extension instead.
	 */
	private static final int PICK_PDF = 1;
	private static final int PICK_IMAGE = 2;

	@BindView(id = R.id.back)
	View back;
	@BindView(id = R.id.come_pdf)
	View come_pdf;
	@BindView(id = R.id.come_phone)
	View come_phone;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_printf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		come_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only documents of type application/pdf are offered; the result comes back in
				// onActivityResult.
				startActivityForResult(pickIntent("application/pdf"), PICK_PDF);
			}
		});
		come_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(pickIntent("image/*"), PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel, a missing Uri or an unknown file type, this screen stays open so the user can
		// pick again.
		if (resultCode == RESULT_OK && data != null && data.getData() != null
				&& print(this, data.getData())) {
			finish();
		}
	}

	/**
	 * 让用户选一个 type 类型的文件
	 */
	public static Intent pickIntent(String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * 把选中的文件交给打印页面：.pdf 到 PrintUpSdCardActivity，图片到 PrintUpActivity。
	 * 读不到路径或不是这两类文件时提示并返回 false。
	 */
	public static boolean print(Activity activity, Uri uri) {
		// A null path becomes "", so neither branch matches and the toast is shown.
		String path = getPath(activity, uri);
		// Lower-casing lets upper-case extensions match, e.g. "/sdcard/Doc.PDF" becomes
		// "/sdcard/doc.pdf" and takes the PDF branch.
		String name = path == null ? "" : path.toLowerCase();
		if (name.endsWith(".pdf")) {
			// The file is handed over through the static Other.printPDF rather than intent extras,
			// so it is set before the screen is started.
			Other.printPDF = new PrintPDF();
			Other.printPDF.setPrintModelEnum(PrintModelEnum.LOCAL);
			Other.printPDF.setName(new File(path).getName());
			Other.printPDF.setUrl(path);
			activity.startActivity(new Intent(activity, PrintUpSdCardActivity.class));
			return true;
		} else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".bmp")) {
			// Clearing first leaves exactly one image in the shared list, the one just picked.
			Other.printImageList.clear();
			PrintImage printImage = new PrintImage();
			printImage.setPrintModelEnum(PrintModelEnum.LOCAL);
			printImage.setName(new File(path).getName());
			printImage.setUrl(path);
			Other.printImageList.add(printImage);
			activity.startActivity(new Intent(activity, PrintUpActivity.class));
			return true;
		}
		Toast.makeText(activity, "请选择PDF文件或图片", Toast.LENGTH_SHORT).show();
		return false;
	}

	private static String getPath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the provider for the DATA column; path stays null if the cursor is null or has no
		// row.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed once its first row has been read.
			cursor.close();
		}
		return path;
	}
}
