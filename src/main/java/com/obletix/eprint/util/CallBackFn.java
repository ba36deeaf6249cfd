/*
 * Two-step job: exec does the work, callback follows once it is done.
 */
package com.obletix.eprint.util;

public interface CallBackFn {
	
	public void exec();
	
	public void callback();
}
