/*
 * Supplies DefaultOpenCameraInterface; PlatformSupportManager.build() always returns that one
 * instance.
 */
package com.obletix.eprint.scanning;

public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

  public OpenCameraManager() {
    super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
  }
}
