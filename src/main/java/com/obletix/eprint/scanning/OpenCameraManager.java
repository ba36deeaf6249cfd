package com.obletix.eprint.scanning;

import android.util.Log;

public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

  public OpenCameraManager() {
    super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
  }

  /**
   * DefaultOpenCameraInterface (Camera.open()), unless the platform brings its own camera: a class
   * named by the system property com.obletix.eprint.scanning.OpenCameraInterface (e.g. a stand-in
   * camera in a run on the JVM).
   */
  @Override
  public OpenCameraInterface build() {
    String name = System.getProperty(OpenCameraInterface.class.getName());
    if (name != null) {
      try {
        return (OpenCameraInterface) Class.forName(name).getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        Log.w("OpenCameraManager", "cannot use " + name, e);
      }
    }
    return super.build();
  }
}
