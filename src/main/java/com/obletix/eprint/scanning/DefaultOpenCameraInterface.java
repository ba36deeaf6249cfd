/*
 * Opens the device camera through the no-argument Camera.open call.
 */
package com.obletix.eprint.scanning;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
