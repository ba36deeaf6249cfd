/*
 * Declares the Binder interface for PDF-to-image conversion and printing. Stub checks the code
 * range, enforces the descriptor once, dispatches to the service, and writes a no-exception header
 * plus a string for transDetail only. Proxy builds a token-prefixed Parcel per call and writes
 * each argument in the order Stub reads it.
 */
package com.obletix.eprint.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PDF转图片服务接口(PdfTransImageService): 打开并转换PDF页, 发送到打印机, 查询转换进度.
 */
public interface PdfTransImageServiceAidl extends IInterface {

	void startTrans(float mdpiScan, int mrotation, int starPage, int endPage) throws RemoteException;

	void initTrans(float mdpiScan, int mrotation, String externalFilesDir, int mcount, String path,
			String temFilsPex) throws RemoteException;

	void stopTrans() throws RemoteException;

	void stopPrint() throws RemoteException;

	String transDetail() throws RemoteException;

	void startPrint(int mduplexMode, String authCode, String printFileId, String signMsg, String printIp,
			String printPort, String printUris, int copyNum) throws RemoteException;

	public static abstract class Stub extends Binder implements PdfTransImageServiceAidl {
		private static final String DESCRIPTOR = "com.obletix.eprint.service.aidl.PdfTransImageServiceAidl";
		/**
		 * The range test in onTransact relies on these six codes being consecutive, from
		 * startTrans to startPrint. Adding a code outside that span requires widening the test.
		 */
		static final int TRANSACTION_startTrans = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_initTrans = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stopTrans = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stopPrint = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_transDetail = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_startPrint = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static PdfTransImageServiceAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PdfTransImageServiceAidl) {
				return (PdfTransImageServiceAidl) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the six known ones go to Binder's default handling before any data is
			// read.
			if (code < TRANSACTION_startTrans || code > TRANSACTION_startPrint) {
				return super.onTransact(code, data, reply, flags);
			}
			// Checks the token written by Proxy.start() once, for all six calls.
			data.enforceInterface(DESCRIPTOR);
			String result = null;
			switch (code) {
			case TRANSACTION_startTrans:
				// Reads a float and three ints, matching the write order in Proxy.startTrans.
				startTrans(data.readFloat(), data.readInt(), data.readInt(), data.readInt());
				break;
			case TRANSACTION_initTrans:
				// Reads in the order float, int, string, int, string, string, which must match
				// Proxy.initTrans.
				initTrans(data.readFloat(), data.readInt(), data.readString(), data.readInt(), data.readString(),
						data.readString());
				break;
			case TRANSACTION_stopTrans:
				stopTrans();
				break;
			case TRANSACTION_stopPrint:
				stopPrint();
				break;
			case TRANSACTION_transDetail:
				result = transDetail();
				break;
			case TRANSACTION_startPrint:
				startPrint(data.readInt(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString(), data.readString(), data.readInt());
				break;
			}
			// Every handled call writes the exception header. Only transDetail follows it with a
			// string, and Proxy.call reads that string only for that code.
			reply.writeNoException();
			if (code == TRANSACTION_transDetail) {
				reply.writeString(result);
			}
			return true;
		}

		private static class Proxy implements PdfTransImageServiceAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Each call starts from a fresh Parcel carrying the interface token that Stub
			 * enforces.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** 调用并返回结果字符串(无返回值时为null) */
			private String call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Blocking call with flags 0, so the caller waits for the service's reply.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					// Only transDetail has a return value. Every other code returns null after the
					// exception check.
					return code == TRANSACTION_transDetail ? reply.readString() : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startTrans(float mdpiScan, int mrotation, int starPage, int endPage)
					throws RemoteException {
				Parcel data = start();
				data.writeFloat(mdpiScan);
				data.writeInt(mrotation);
				data.writeInt(starPage);
				data.writeInt(endPage);
				call(TRANSACTION_startTrans, data);
			}

			@Override
			public void initTrans(float mdpiScan, int mrotation, String externalFilesDir, int mcount, String path,
					String temFilsPex) throws RemoteException {
				// The write order here, float, int, string, int, string, string, is the contract
				// with the Stub's initTrans read.
				Parcel data = start();
				data.writeFloat(mdpiScan);
				data.writeInt(mrotation);
				data.writeString(externalFilesDir);
				data.writeInt(mcount);
				data.writeString(path);
				data.writeString(temFilsPex);
				call(TRANSACTION_initTrans, data);
			}

			@Override
			public void stopTrans() throws RemoteException {
				call(TRANSACTION_stopTrans, start());
			}

			@Override
			public void stopPrint() throws RemoteException {
				call(TRANSACTION_stopPrint, start());
			}

			@Override
			public String transDetail() throws RemoteException {
				return call(TRANSACTION_transDetail, start());
			}

			@Override
			public void startPrint(int mduplexMode, String authCode, String printFileId, String signMsg,
					String printIp, String printPort, String printUris, int copyNum) throws RemoteException {
				Parcel data = start();
				// The int duplex mode and the int copy count enclose six strings, matching the
				// Stub's startPrint read order.
				data.writeInt(mduplexMode);
				data.writeString(authCode);
				data.writeString(printFileId);
				data.writeString(signMsg);
				data.writeString(printIp);
				data.writeString(printPort);
				data.writeString(printUris);
				data.writeInt(copyNum);
				call(TRANSACTION_startPrint, data);
			}
		}
	}
}
