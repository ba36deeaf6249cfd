/*
 * Hands the superclass the AsyncTaskExecInterface type and a DefaultAsyncTaskExecInterface
 * instance to use as the default.
 */
package com.obletix.eprint.scanning;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }
}
