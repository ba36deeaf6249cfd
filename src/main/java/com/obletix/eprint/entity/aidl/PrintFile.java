/*
 * Describes one file to print and carries it between processes as a Parcelable: its name, path,
 * type string and per-page PrintParam list. createFromParcel reads the three strings and then the
 * list in the order writeToParcel writes them.
 */
package com.obletix.eprint.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obletix.eprint.sprint.ui.Print_JpegDivide;

import java.util.ArrayList;
import java.util.List;

/**
 * 要打印的文件
 * 
 */
public class PrintFile implements Parcelable {

	public static final Creator<PrintFile> CREATOR = new Creator<PrintFile>() {

		@Override
		public PrintFile[] newArray(int size) {
			return new PrintFile[size];
		}

		@Override
		public PrintFile createFromParcel(Parcel source) {
			PrintFile model = new PrintFile();
			model.setFileName(source.readString());
			model.setFilePath(source.readString());
			model.setFileType(source.readString());
			List<PrintParam> paramList = new ArrayList<>();
			// PrintParam's class loader lets the Parcel recreate each nested parameter object.
			paramList = source.readArrayList(PrintParam.class.getClassLoader());
			model.setParamList(paramList);
			return model;
		}
	};

	private String fileName;
	private String filePath;
	private List<PrintParam> paramList;
	private String fileType;
	/**
	 * Kept only in memory: writeToParcel skips it, so a PrintFile rebuilt by CREATOR has it null.
	 */
	private Print_JpegDivide jpegDivide;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<PrintParam> getParamList() {
		return paramList;
	}

	public void setParamList(List<PrintParam> paramList) {
		this.paramList = paramList;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Print_JpegDivide getJpegDivide() {
		return jpegDivide;
	}

	public void setJpegDivide(Print_JpegDivide jpegDivide) {
		this.jpegDivide = jpegDivide;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeString(fileType);
		// Written last so it lines up with the final read in createFromParcel.
		dest.writeList(paramList);
	}

}
