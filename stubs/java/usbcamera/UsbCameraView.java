// Stand-in for the USB camera's preview view (the camera is a device, not rebuilt here): it draws
// a solid colour frame whose shade follows the brightness and contrast, and captures that frame
// as a JPEG.
package usbcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UsbCameraView extends View {

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    // The colour the "camera" sees, before brightness and contrast.
    private static final int SCENE_RED = 180;
    private static final int SCENE_GREEN = 100;
    private static final int SCENE_BLUE = 60;

    private int brightness = 50;
    private int contrast = 50;

    public UsbCameraView(Context context) {
        super(context);
    }

    public UsbCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsbCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBrightness(int brightness) {
        this.brightness = Math.max(0, Math.min(100, brightness));
        invalidate();
    }

    public int getBrightness() {
        return brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = Math.max(0, Math.min(100, contrast));
        invalidate();
    }

    public int getContrast() {
        return contrast;
    }

    /** Writes the current frame as a JPEG to file and returns it. */
    public File capture(File file) throws IOException {
        if (file == null) {
            throw new IOException("No file to capture into");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor());
        OutputStream out = new FileOutputStream(file);
        try {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
            frame.recycle();
        }
        return file;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(frameColor());
    }

    private int frameColor() {
        return Color.rgb(adjust(SCENE_RED), adjust(SCENE_GREEN), adjust(SCENE_BLUE));
    }

    /** Contrast 50 keeps a channel, 0 flattens it to grey, 100 doubles its distance from grey. */
    private int adjust(int channel) {
        float factor = contrast / 50f;
        int offset = (brightness - 50) * 2;
        int value = Math.round((channel - 128) * factor + 128 + offset);
        return Math.max(0, Math.min(255, value));
    }
}
