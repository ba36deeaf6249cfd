/*
 * Declares the Binder interface for printing a list of files, with conversion and print control
 * and a progress query. Stub dispatches known codes to the service. printDetail returns a nullable
 * PrintDetail encoded as a presence flag plus the parcelable. Proxy mirrors each write order and
 * decodes that flag.
 */
package com.obletix.eprint.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.entity.aidl.PrintFile;

import java.util.List;

/**
 * 打印服务接口(PrintService): 转换文件列表并发送到打印机, 查询进度.
 */
public interface PrintServiceAidl extends IInterface {

	void startTrans(List<PrintFile> printFileList) throws RemoteException;

	void stopTrans() throws RemoteException;

	void stopPrint() throws RemoteException;

	void startOldPrint(int mduplexMode, String printerIp, String authCode, String orderNo, String signMsg)
			throws RemoteException;

	PrintDetail printDetail() throws RemoteException;

	void startPrint(int mduplexMode, String printerIp, String authCode, String orderNo, String signMsg,
			String appIp, String appPort, String notifyUrl, String checkAuthCodeUrl, String printCount,
			String copyCount) throws RemoteException;

	public static abstract class Stub extends Binder implements PrintServiceAidl {
		private static final String DESCRIPTOR = "com.obletix.eprint.service.aidl.PrintServiceAidl";
		/**
		 * These six codes are consecutive, which the range test in onTransact depends on.
		 */
		static final int TRANSACTION_startTrans = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopTrans = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stopPrint = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startOldPrint = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_printDetail = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_startPrint = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static PrintServiceAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PrintServiceAidl) {
				return (PrintServiceAidl) iin;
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
			// Codes outside the known span get Binder's default handling before the descriptor is
			// checked.
			if (code < TRANSACTION_startTrans || code > TRANSACTION_startPrint) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_startTrans:
				// The list is rebuilt with PrintFile.CREATOR from data written by writeTypedList
				// in Proxy.startTrans.
				startTrans(data.createTypedArrayList(PrintFile.CREATOR));
				break;
			case TRANSACTION_stopTrans:
				stopTrans();
				break;
			case TRANSACTION_stopPrint:
				stopPrint();
				break;
			case TRANSACTION_startOldPrint:
				startOldPrint(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_printDetail:
				// printDetail writes its own exception header and returns early. Falling through
				// would write a second header after the result.
				PrintDetail result = printDetail();
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					// The leading 1 or 0 tells Proxy.call whether a PrintDetail follows. With 0,
					// the caller gets null.
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_startPrint:
				// Reads one int and ten strings, in the order Proxy.startPrint writes them from
				// its array.
				startPrint(data.readInt(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString(), data.readString());
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements PrintServiceAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** 调用并返回结果(无返回值时为null) */
			private PrintDetail call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					// The flag is read only for printDetail, because other replies carry nothing
					// after the exception header.
					if (code == TRANSACTION_printDetail && reply.readInt() != 0) {
						return PrintDetail.CREATOR.createFromParcel(reply);
					}
					return null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startTrans(List<PrintFile> printFileList) throws RemoteException {
				Parcel data = start();
				// writeTypedList pairs with createTypedArrayList on the Stub side.
				data.writeTypedList(printFileList);
				call(TRANSACTION_startTrans, data);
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
			public void startOldPrint(int mduplexMode, String printerIp, String authCode, String orderNo,
					String signMsg) throws RemoteException {
				Parcel data = start();
				// An int followed by four strings, matching the Stub's startOldPrint read.
				data.writeInt(mduplexMode);
				data.writeString(printerIp);
				data.writeString(authCode);
				data.writeString(orderNo);
				data.writeString(signMsg);
				call(TRANSACTION_startOldPrint, data);
			}

			@Override
			public PrintDetail printDetail() throws RemoteException {
				return call(TRANSACTION_printDetail, start());
			}

			@Override
			public void startPrint(int mduplexMode, String printerIp, String authCode, String orderNo,
					String signMsg, String appIp, String appPort, String notifyUrl, String checkAuthCodeUrl,
					String printCount, String copyCount) throws RemoteException {
				Parcel data = start();
				// The duplex mode comes first as an int. The ten strings follow in array order,
				// which must stay aligned with the Stub's ten readString calls.
				data.writeInt(mduplexMode);
				for (String s : new String[] { printerIp, authCode, orderNo, signMsg, appIp, appPort, notifyUrl,
						checkAuthCodeUrl, printCount, copyCount }) {
					data.writeString(s);
				}
				call(TRANSACTION_startPrint, data);
			}
		}
	}
}
