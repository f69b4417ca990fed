/* Part of the printer SDK stand-in (stubs/printer-sdk): TSC (TSPL) label command builder, written from its callers. */
package printer.sdk;

import android.graphics.Bitmap;

import java.util.Vector;

/** Builds a TSPL job: SPEED, DENSITY, SIZE, GAP, BITMAP, QRCODE and PRINT lines. */
public class TscCommand {
    public enum Speed {
        SPEED3("3");
        final String value;

        Speed(String value) {
            this.value = value;
        }
    }

    public enum Density {
        DENSITY8(8);
        final int value;

        Density(int value) {
            this.value = value;
        }
    }

    /** QR error correction level. */
    public enum EccLevel {
        LEVEL_L("L");
        final String value;

        EccLevel(String value) {
            this.value = value;
        }
    }

    public enum Rotation {
        ROTATION_0(0);
        final int value;

        Rotation(int value) {
            this.value = value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    private void line(String text) {
        Raster.add(command, text + "\r\n", "US-ASCII");
    }

    public void addSpeed(Speed speed) {
        line("SPEED " + speed.value);
    }

    public void addDensity(Density density) {
        line("DENSITY " + density.value);
    }

    /** Label size in millimetres. */
    public void addSize(int width, int height) {
        line("SIZE " + width + " mm," + height + " mm");
    }

    /** A command given as text, encoded in charset. */
    public void addStrToCommand(String text, String charset) {
        Raster.add(command, text, charset);
    }

    /** Gap between labels in millimetres. */
    public void addGap(int gap) {
        line("GAP " + gap + " mm,0 mm");
    }

    /** A bitmap at x,y scaled to width dots, overwriting what is under it. */
    public void addBitmap(int x, int y, int width, Bitmap bitmap) {
        Raster raster = new Raster(bitmap, width);
        Raster.add(command, "BITMAP " + x + "," + y + "," + raster.widthBytes + "," + raster.height + ",0,", "US-ASCII");
        Raster.add(command, raster.inverted());
        line("");
    }

    public void addQRCode(int x, int y, EccLevel level, int cellWidth, Rotation rotation, String content) {
        line("QRCODE " + x + "," + y + "," + level.value + "," + cellWidth + ",A," + rotation.value + ",\"" + content + "\"");
    }

    public void addPrint(int copies) {
        line("PRINT " + copies);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
