/* Part of the printer SDK stand-in (stubs/printer-sdk): ESC/POS receipt command builder, written from its callers. */
package printer.sdk;

import android.graphics.Bitmap;

import java.util.Vector;

/** Builds an ESC/POS job: ESC @, GS v 0 raster bitmaps and line feeds. */
public class EscCommand {
    private final Vector<Byte> command = new Vector<>();

    public void addInitializePrinter() {
        Raster.add(command, (byte) 0x1B, (byte) 0x40);
    }

    /** A raster bitmap scaled to width dots; mode 0 is normal size. */
    public void addRasterBitImage(Bitmap bitmap, int width, int mode) {
        Raster raster = new Raster(bitmap, width);
        Raster.add(command, (byte) 0x1D, (byte) 0x76, (byte) 0x30, (byte) mode,
                (byte) raster.widthBytes, (byte) (raster.widthBytes >> 8),
                (byte) raster.height, (byte) (raster.height >> 8));
        Raster.add(command, raster.data);
    }

    public void addPrintAndLineFeed() {
        Raster.add(command, (byte) 0x0A);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
