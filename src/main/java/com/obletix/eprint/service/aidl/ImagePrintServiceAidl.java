/*
 * Declares the Binder interface for image and hongbao printing, with a print-result query. Stub
 * decodes incoming transactions and calls the implementing service. Proxy encodes the same calls
 * for a remote binder. Both sides must agree on the descriptor, the transaction codes and the
 * order of the string arguments.
 */
package com.obletix.eprint.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 图片打印服务接口(ImagePrintService): 图片与自定义红包打印, 查询打印状态.
 */
public interface ImagePrintServiceAidl extends IInterface {

	void printImages(String imagePaths, String mPrinterIp, String printerPort, String userName, String token,
			String printCode, String priceStrategyCode) throws RemoteException;

	String loadPrintRes() throws RemoteException;

	void printHongBao(String name, String remarkType, String printerIp, String printerPort, String userName,
			String token, String printCode, String priceStrategyCode) throws RemoteException;

	public static abstract class Stub extends Binder implements ImagePrintServiceAidl {
		private static final String DESCRIPTOR = "com.obletix.eprint.service.aidl.ImagePrintServiceAidl";
		/**
		 * The codes are consecutive from FIRST_CALL_TRANSACTION. Stub and Proxy must use the same
		 * numbering, or calls reach the wrong method.
		 */
		static final int TRANSACTION_printImages = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_loadPrintRes = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_printHongBao = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub itself when the binder lives in this process, so calls are
		 * direct. Otherwise it wraps the binder in a Proxy that marshals through Parcels.
		 */
		public static ImagePrintServiceAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ImagePrintServiceAidl) {
				return (ImagePrintServiceAidl) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's interface-descriptor query.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_printImages:
				data.enforceInterface(DESCRIPTOR);
				// The strings are read in the exact order Proxy writes them. Swapping two
				// parameters on one side silently swaps their values.
				printImages(data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_loadPrintRes:
				data.enforceInterface(DESCRIPTOR);
				String result = loadPrintRes();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			case TRANSACTION_printHongBao:
				data.enforceInterface(DESCRIPTOR);
				printHongBao(data.readString(), data.readString(), data.readString(), data.readString(),
						data.readString(), data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes are passed to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ImagePrintServiceAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** 写入参数, 调用, 返回结果字符串(无返回值时为null) */
			private String call(int code, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String arg : args) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					// Rethrows any exception the remote side wrote with writeNoException's
					// counterpart. It must come before reading the result.
					reply.readException();
					return code == TRANSACTION_loadPrintRes ? reply.readString() : null;
				} finally {
					// Both Parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void printImages(String imagePaths, String mPrinterIp, String printerPort, String userName,
					String token, String printCode, String priceStrategyCode) throws RemoteException {
				call(TRANSACTION_printImages, imagePaths, mPrinterIp, printerPort, userName, token, printCode,
						priceStrategyCode);
			}

			@Override
			public String loadPrintRes() throws RemoteException {
				return call(TRANSACTION_loadPrintRes);
			}

			@Override
			public void printHongBao(String name, String remarkType, String printerIp, String printerPort,
					String userName, String token, String printCode, String priceStrategyCode)
					throws RemoteException {
				call(TRANSACTION_printHongBao, name, remarkType, printerIp, printerPort, userName, token,
						printCode, priceStrategyCode);
			}
		}
	}
}
