/*
 * Stand-in for the phone's camera (a device) in a Robolectric run. The app takes it as its camera
 * when the run sets the system property com.obletix.eprint.scanning.OpenCameraInterface to
 * standin.CameraFeed. show() holds a picture in front of the lens: the opened camera delivers it,
 * centred on white, as one preview frame (NV21 at the camera's preview size) to the preview
 * callback the app has set.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.obletix.eprint.scanning.OpenCameraInterface;

import java.util.Arrays;

public class CameraFeed implements OpenCameraInterface {

    private static Camera camera;

    @Override
    public Camera open() {
        camera = Camera.open();
        return camera;
    }

    /** Shows an ARGB picture to the camera; false when no camera is open. */
    public static boolean show(int[] argb, int width, int height) {
        if (camera == null || shadowOf(camera).isReleased()) return false;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);      // white
        Arrays.fill(frame, w * h, frame.length, (byte) 128); // no colour
        int ox = (w - width) / 2, oy = (h - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int fx = ox + x, fy = oy + y;
                if (fx < 0 || fy < 0 || fx >= w || fy >= h) continue;
                int c = argb[y * width + x];
                int lum = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                frame[fy * w + fx] = (byte) lum;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return true;
    }
}
