/*
 * Tracks the progress of a print job in two stages, transfer and sending to the printer, and
 * carries it between processes as a Parcelable. transPage and sendPage each record the file and
 * param indices of the latest page and bump that stage's counter under a lock on MKEY.
 * initTransTime and addTransData turn accumulated bytes and elapsed time into transSpeed.
 * initParams resets counters, flags, timing and errorMsg for a new job but leaves printFileList
 * alone. writeToParcel and createFromParcel must keep the same field order.
 */
package com.obletix.eprint.entity.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrintDetail implements Parcelable {

	/**
	 * Lock for transPage and sendPage. Because it is static, every instance shares it, so updates
	 * on different PrintDetail objects also wait on one another.
	 */
	public static String MKEY = "_m_";

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
	 * one side without the other shifts every later read. Booleans arrive as ints, and any value
	 * above 0 becomes true.
	 */
	public static final Creator<PrintDetail> CREATOR = new Creator<PrintDetail>() {

		@Override
		public PrintDetail[] newArray(int size) {
			return new PrintDetail[size];
		}

		@Override
		public PrintDetail createFromParcel(Parcel source) {
			PrintDetail model = new PrintDetail();
			model.setTransCount(source.readInt());
			model.setTransFileNo(source.readInt());
			model.setTransParamNo(source.readInt());
			model.setTransStop(source.readInt() > 0 ? true : false);
			model.setTransSpeed(source.readFloat());

			model.setSendStop(source.readInt() > 0 ? true : false);
			model.setPrintFileNo(source.readInt());
			model.setPrintCount(source.readInt());
			model.setPrintParamNo(source.readInt());
			model.setPrintSpeed(source.readFloat());

			model.setErrorMsg(source.readString());
			model.setPdfToImageDataSize(source.readLong());
			model.setTransTimes(source.readLong());
			model.setTransBeginTime(source.readLong());
			// PrintFile's class loader lets the Parcel rebuild the nested PrintFile objects, which
			// in turn read their own PrintParam lists.
			model.setPrintFileList(source.readArrayList(PrintFile.class.getClassLoader()));
			return model;
		}
	};

	private int transCount;// 传输页数
	private boolean isTransStop;// 是否停止传输
	private float transSpeed;// 传输速度 M/s

	private boolean isSendStop;// 是否停止发送
	private int printCount;// 已发送到打印机数量
	private float printSpeed;// 发送速度

	private int transFileNo;
	private int transParamNo;
	private int printFileNo;
	private int printParamNo;
	/**
	 * Defaults to "ok", and initParams restores that value.
	 */
	private String errorMsg = "ok";
	private List<PrintFile> printFileList;
	/**
	 * Byte total since the last initTransTime, fed by addTransData and used as the numerator of
	 * transSpeed.
	 */
	private long pdfToImageDataSize = 0;//pdf转成图片的总大小
	private long transTimes = 0;//ms
	/**
	 * Wall-clock start in ms set by initTransTime; transTimes is measured against it.
	 */
	private long transBeginTime = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(transCount);
		dest.writeInt(transFileNo);
		dest.writeInt(transParamNo);
		// Written as 1 or 0 so the > 0 check in createFromParcel restores the flag.
		dest.writeInt((isTransStop ? 1 : 0));
		dest.writeFloat(transSpeed);

		dest.writeInt((isSendStop ? 1 : 0));
		dest.writeInt(printFileNo);
		dest.writeInt(printCount);
		dest.writeInt(printParamNo);
		dest.writeFloat(printSpeed);

		dest.writeString(errorMsg);
		dest.writeLong(pdfToImageDataSize);
		dest.writeLong(transTimes);
		dest.writeLong(transBeginTime);
		dest.writeList(printFileList);
	}

	@Override
	public String toString() {
		return new StringBuilder().append(transFileNo).append(",").append(transCount).append(",")
				.append(printCount).append(",").append(transParamNo).append(",").append(printFileNo)
				.append(",").append(printParamNo).append(",").append(isTransStop).append(",")
				.append(isSendStop).append(",").append(printSpeed).append(",").append(printCount)
				.append(",").append(errorMsg).append(",").append(transSpeed).toString();
	}

	/**
	 * 初始化参数
	 */
	public void initParams() {
		transCount = 0;
		transFileNo = 0;
		transParamNo = 0;
		printFileNo = 0;
		printParamNo = 0;
		printCount = 0;
		isTransStop = false;
		isSendStop = false;
		printSpeed = 0;
		errorMsg = "ok";
		pdfToImageDataSize = 0;
		transTimes = 0;
		transBeginTime = 0;
		transSpeed = 0;
	}

	/**
	 * 初始化传输时间
	 */
	public void initTransTime() {
		// Must run before addTransData. While transBeginTime is still 0, the elapsed time would be
		// the whole epoch offset and the speed would come out near zero.
		transBeginTime = System.currentTimeMillis();
		pdfToImageDataSize = 0;
	}

	/**
	 * 增加传输数据:用于计算传输速度
	 * @param size 传输的数据大小
	 */
	public void addTransData(long size) {
		pdfToImageDataSize += size;
		// Elapsed time counts from initTransTime, so transSpeed is the average over the whole
		// transfer, not the rate of the latest chunk.
		transTimes = System.currentTimeMillis() - transBeginTime; //ms
		// Converts bytes to MB per second. For example, 5,242,880 bytes after 2000 ms gives 5 / 2
		// = 2.5. When transTimes is 0, the previous speed is kept.
		if (transTimes > 0) {
			transSpeed = pdfToImageDataSize / 1024.0f / 1024.0f / (transTimes / 1000.0f);
		}
	}

	// ===========================getter===setter方法==========================================

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public float getPrintSpeed() {
		return printSpeed;
	}

	public void setPrintSpeed(float printSpeed) {
		this.printSpeed = printSpeed;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public int getTransCount() {
		return transCount;
	}

	public void setTransCount(int transCount) {
		this.transCount = transCount;
	}

	public void transPage(int fileNo,int paramNo) {
		// The index update and the increment share one lock so two threads calling transPage do
		// not lose a count; the getters read without it.
		synchronized (MKEY) {
			this.transFileNo=fileNo;
			this.transParamNo=paramNo;
			this.transCount++;
		}
	}

	public void sendPage(int fileNo,int paramNo) {
		// Uses the same scheme as transPage for the printer stage and the same lock, so a transfer
		// update and a send update never run at once.
		synchronized (MKEY) {
			this.printFileNo=fileNo;
			this.printParamNo=paramNo;
			printCount++;
		}
	}

	public boolean isTransStop() {
		return isTransStop;
	}

	public void setTransStop(boolean isTransStop) {
		this.isTransStop = isTransStop;
	}

	public boolean isSendStop() {
		return isSendStop;
	}

	public void setSendStop(boolean isSendStop) {
		this.isSendStop = isSendStop;
	}

	public float getTransSpeed() {
		return transSpeed;
	}

	public void setTransSpeed(float transSpeed) {
		this.transSpeed = transSpeed;
	}

	public List<PrintFile> getPrintFileList() {
		return printFileList;
	}

	public void setPrintFileList(List<PrintFile> printFileList) {
		this.printFileList = printFileList;
	}


	public int getTransFileNo() {
		return transFileNo;
	}

	public void setTransFileNo(int transFileNo) {
		this.transFileNo = transFileNo;
	}

	public int getTransParamNo() {
		return transParamNo;
	}

	public void setTransParamNo(int transParamNo) {
		this.transParamNo = transParamNo;
	}

	public int getPrintFileNo() {
		return printFileNo;
	}

	public void setPrintFileNo(int printFileNo) {
		this.printFileNo = printFileNo;
	}

	public int getPrintParamNo() {
		return printParamNo;
	}

	public void setPrintParamNo(int printParamNo) {
		this.printParamNo = printParamNo;
	}

	public long getTransTimes() {
		return transTimes;
	}

	public void setTransTimes(long transTimes) {
		this.transTimes = transTimes;
	}

	public long getTransBeginTime() {
		return transBeginTime;
	}

	public void setTransBeginTime(long transBeginTime) {
		this.transBeginTime = transBeginTime;
	}

	public long getPdfToImageDataSize() {
		return pdfToImageDataSize;
	}

	public void setPdfToImageDataSize(long pdfToImageDataSize) {
		this.pdfToImageDataSize = pdfToImageDataSize;
	}
}
