/* Part of the printer SDK stand-in (stubs/printer-sdk): CPCL label command builder, written from its callers. */
package printer.sdk;

import android.graphics.Bitmap;

import java.util.Vector;

/** Builds a CPCL job: the "!" header, a CG (binary graphics) bitmap and PRINT. */
public class CpclCommand {
    private final Vector<Byte> command = new Vector<>();

    /** Starts a label of the given height in dots, printed quantity times. */
    public void addInitializePrinter(int height, int quantity) {
        Raster.add(command, "! 0 200 200 " + height + " " + quantity + "\r\n", "US-ASCII");
    }

    /** A bitmap at x,y scaled to width dots. */
    public void addCGraphics(int x, int y, int width, Bitmap bitmap) {
        Raster raster = new Raster(bitmap, width);
        Raster.add(command, "CG " + raster.widthBytes + " " + raster.height + " " + x + " " + y + " ", "US-ASCII");
        Raster.add(command, raster.data);
        Raster.add(command, "\r\n", "US-ASCII");
    }

    public void addPrint() {
        Raster.add(command, "PRINT\r\n", "US-ASCII");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
