/*
 * Contract for any object that returns an opened Camera.
 */
package com.obletix.eprint.scanning;

import android.hardware.Camera;

public interface OpenCameraInterface {
  Camera open();
}
