/*
 * Contract for running an AsyncTask with typed arguments through an implementation.
 */
package com.obletix.eprint.scanning;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
