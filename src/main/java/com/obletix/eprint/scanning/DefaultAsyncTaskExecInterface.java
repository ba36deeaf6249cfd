package com.obletix.eprint.scanning;

import android.os.AsyncTask;

/**
 * Runs the task with AsyncTask.execute, the platform's default scheduling.
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... args) {
    task.execute(args);
  }

}
