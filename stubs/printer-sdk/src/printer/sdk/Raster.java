/* Part of the printer SDK stand-in (stubs/printer-sdk): the printer's command builders, written from their callers. */
package printer.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

/** A bitmap as a 1-bit raster of a given width (rows of (width+7)/8 bytes, set bit = black), and byte helpers. */
class Raster {
    final int widthBytes;
    final int height;
    final byte[] data;

    Raster(Bitmap bitmap, int width) {
        height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        widthBytes = (width + 7) / 8;
        data = new byte[widthBytes * height];
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                if (Color.alpha(p) > 127 && grey < 128) {
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }

    /** The raster with black as 0 bits, as TSC's BITMAP reads it. */
    byte[] inverted() {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) ~data[i];
        }
        return out;
    }

    static void add(Vector<Byte> command, byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    static void add(Vector<Byte> command, String text, String charset) {
        add(command, text.getBytes(Charset.forName(charset)));
    }
}
