/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.util;

/** Hex text and bytes. */
public class Hex {
    /** Lower-case hex, two digits a byte, no separators. */
    public static String toHex(byte[] data) {
        if (data == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return sb.toString();
    }

    /** Parses hex text of either case; throws NumberFormatException on a non-hex digit. */
    public static byte[] toBytes(String hex) {
        if (hex == null)
            return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
