/*
 * Stand-in (replacement) for the afinal library's request callback, written from this app's caller
 * (DownloadFielTask). FinalHttp calls it on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	/**
	 * Whether onLoading is called during a transfer, and at most once every rate milliseconds
	 * (the end of the transfer is always reported).
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	/** count: the whole size in bytes (-1 when unknown); current: the bytes done so far */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status, or 0 when no answer came */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
