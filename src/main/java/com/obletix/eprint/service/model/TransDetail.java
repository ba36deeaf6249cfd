/*
 * Tracks one transfer-and-print run: page and transfer counts, stop flags, speeds and an error
 * message. transPage advances counters under a shared lock, initTransTime then addTransData derive
 * transfer speed, toString and parse carry eight fields as text, and initParams resets the run.
 */
package com.obletix.eprint.service.model;

public class TransDetail {
	/**
	 * Static, so every instance locks the same object in transPage.
	 */
	public static String MKEY = "_m_";
	private String errorMsg = "ok";
	private float printSpeed;// 打印速度
	private int printCount;// 打印总数
	private int lastTransPage;// 最后一个传输页
	private int transCount;// 传输总数
	private boolean isTransStop;// 是否请求停止
	private boolean isSendStop;// 是否停止发送
	private long pdfToImageDataSize = 0;// pdfToImageData累计总字节数
	private long transTimes = 0;// 传输总耗时，毫秒
	private long transBeginTime = 0;// 开始传输时间
	private float transSpeed;// 传输速度：MB/秒
	private float dpiScan = 0.5f;
	private int rotation;

	public String getErrorMsg() {
		return errorMsg;
	}

	public TransDetail() {
		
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

	public int getLastTransPage() {
		return lastTransPage;
	}

	public void setLastTransPage(int lastTransPage) {
		this.lastTransPage = lastTransPage;
	}

	public int getTransCount() {
		return transCount;
	}

	public void setTransCount(int transCount) {
		this.transCount = transCount;
	}

	/**
	 * Sets the latest page and bumps the count together under the MKEY lock, so concurrent
	 * transPage calls never lose a count.
	 */
	public void transPage(int cur) {
		synchronized (TransDetail.MKEY) {
			lastTransPage = cur;
			transCount++;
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

	private String filesDir;

	public String getFilesDir() {
		return filesDir;
	}

	public void setFilesDir(String filesDir) {
		this.filesDir = filesDir;
	}

	public float getTransSpeed() {
		return transSpeed;
	}

	public void setTransSpeed(float transSpeed) {
		this.transSpeed = transSpeed;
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

	/**
	 * Eight fields in the fixed order parse reads; filesDir, dpiScan, rotation and the timing
	 * fields are left out.
	 */
	@Override
    public String toString() {
		return new StringBuilder()
		.append(lastTransPage).append(",")
		.append(transCount).append(",")
		.append(isTransStop).append(",")
		.append(isSendStop).append(",")
		.append(printSpeed).append(",")
		.append(printCount).append(",")
		.append(errorMsg).append(",")
		.append(transSpeed)
		.toString();
    }
	
	
	
	/**
	 * Null input, or any split other than eight parts (as when errorMsg holds a comma), gives
	 * null; a non-numeric number part throws NumberFormatException, and a boolean part other than
	 * "true" in any case reads as false.
	 */
	public static TransDetail parse(String transDetailStr) {
		if(transDetailStr==null) {
			return null;
		}
		String strs[] = transDetailStr.split(",");
		if(strs.length!=8) {
			return null;
		}
		TransDetail transDetail = new TransDetail();
		transDetail.setLastTransPage(Integer.valueOf(strs[0]));
		transDetail.setTransCount(Integer.valueOf(strs[1]));
		transDetail.setTransStop(Boolean.valueOf(strs[2]));
		transDetail.setSendStop(Boolean.valueOf(strs[3]));
		transDetail.setPrintSpeed(Float.valueOf(strs[4]));
		transDetail.setPrintCount(Integer.valueOf(strs[5]));
		transDetail.setErrorMsg(strs[6]);
		transDetail.setTransSpeed(Float.valueOf(strs[7]));
		return transDetail;
    }

	/**
	 * filesDir, dpiScan and rotation survive the reset.
	 */
	public void initParams() {
		lastTransPage = 0;// 最后一个传输页 
		transCount = 0;// 传输总数 
		 isTransStop = false;// 是否请求停止 
		 isSendStop = false;// 是否停止发送 
		printSpeed = 0;// 打印速度 
		printCount = 0;// 打印总数 
		 errorMsg = "ok"; 
		 pdfToImageDataSize = 0;// pdfToImageData累计总字节数 
		 transTimes = 0;// 传输总耗时，毫秒 
		 transBeginTime = 0;// 开始传输时间 
		 transSpeed = 0;// 传输速度 
	}


	/**
	 * Call before addTransData; otherwise transBeginTime stays 0 and elapsed time counts from the
	 * epoch, driving speed toward zero.
	 */
	public void initTransTime() {
		transBeginTime = System.currentTimeMillis();
		pdfToImageDataSize = 0;
	}


	/**
	 * Speed is megabytes over seconds since initTransTime: 5,242,880 bytes after 2000 ms gives 5 /
	 * 2 = 2.5 MB/s; at zero elapsed ms transSpeed keeps its old value instead of becoming
	 * Infinity.
	 */
	public void addTransData(long pdfToImageDataSize) {
		this.pdfToImageDataSize += pdfToImageDataSize;
		transTimes = (System.currentTimeMillis() - this.transBeginTime);
		if (transTimes > 0) {
			transSpeed = (this.pdfToImageDataSize/(1024*1024f))/(this.transTimes/1000f);
		}
	}

	
}
