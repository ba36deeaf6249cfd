/*
 * Stand-in for the phone's camera (a device) in a Robolectric run. The capture screen opens its
 * camera as on a phone (Camera.open(), which Robolectric's camera shadow answers); show() holds a
 * picture in front of that camera's lens: it delivers it, centred on white, as one preview frame
 * (NV21 at the camera's preview size) to the preview callback the app has set.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

public final class CameraFeed {

    private CameraFeed() {
    }

    /** Shows an ARGB picture to the camera the capture screen opened; false when it has none open. */
    public static boolean show(Activity capture, int[] argb, int width, int height) {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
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
