/*
 * Holds the settings for one page or image to print and carries them between processes as a
 * Parcelable. These are the page number, source path, name and suffix, scan scale, divide count,
 * rotation and copy count. Field defaults apply only to objects built with new; createFromParcel
 * overwrites every field with the parceled values.
 */
package com.obletix.eprint.entity.aidl;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要打印的文件参数
 * 
 */
@SuppressLint("ParcelCreator")
public class PrintParam implements Parcelable {

	/**
	 * Reads the eight fields in the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	public static final Creator<PrintParam> CREATOR = new Creator<PrintParam>() {

		@Override
		public PrintParam[] newArray(int size) {
			return new PrintParam[size];
		}

		@Override
		public PrintParam createFromParcel(Parcel source) {
			PrintParam model = new PrintParam();
			model.setPageNo(source.readInt());
			model.setUriPath(source.readString());
			model.setFileName(source.readString());
			model.setSuffix(source.readString());
			model.setDpiScan(source.readFloat());
			model.setDivideNum(source.readInt());
			model.setRotation(source.readInt());
			model.setCopyCount(source.readInt());
			return model;
		}
	};

	private int pageNo;
	private String uriPath;
	private String fileName;
	private String suffix;
	/**
	 * The defaults 0.5, 10 and 1 hold only until a setter or createFromParcel replaces them;
	 * copyCount starts at 0.
	 */
	private float dpiScan = 0.5f; // 分辨率
	private int divideNum = 10;// 分割数量：默认为10
	private int rotation = 1; // 图片旋转
	private int copyCount;// 复制的份数
	
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getDivideNum() {
		return divideNum;
	}

	public void setDivideNum(int divideNum) {
		this.divideNum = divideNum;
	}

	public String getUriPath() {
		return uriPath;
	}

	public void setUriPath(String uriPath) {
		this.uriPath = uriPath;
	}

	public int getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(int copyCount) {
		this.copyCount = copyCount;
	}

	public float getDpiScan() {
		return dpiScan;
	}

	public void setDpiScan(float dpiScan) {
		this.dpiScan = dpiScan;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The float dpiScan sits between the strings and the ints both here and in
		// createFromParcel; reordering either side breaks the round trip.
		dest.writeInt(pageNo);
		dest.writeString(uriPath);
		dest.writeString(fileName);
		dest.writeString(suffix);
		dest.writeFloat(dpiScan);
		dest.writeInt(divideNum);
		dest.writeInt(rotation);
		dest.writeInt(copyCount);
	}
}
