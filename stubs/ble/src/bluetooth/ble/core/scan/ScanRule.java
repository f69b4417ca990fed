/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.scan;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

import bluetooth.ble.core.data.Device;

/** Which advertisements a scan reports, how long it runs, and how found devices are connected. */
public class ScanRule {
    private UUID[] serviceUuids;
    private String[] names;
    private boolean fuzzy;
    private String mac;
    private boolean autoConnect;
    private long timeout = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getTimeout() {
        return timeout;
    }

    /** Empty filters let everything through; null UUID entries are skipped. */
    public boolean accepts(Device device, ScanRecord record) {
        if (mac != null && !mac.isEmpty() && !mac.equalsIgnoreCase(device.getMac()))
            return false;
        if (names != null && names.length > 0) {
            String name = device.getName();
            boolean hit = false;
            for (String want : names)
                if (name != null && want != null && (fuzzy ? name.contains(want) : name.equals(want)))
                    hit = true;
            if (!hit)
                return false;
        }
        boolean filtered = false, hit = false;
        List<ParcelUuid> offered = record == null ? null : record.getServiceUuids();
        if (serviceUuids != null)
            for (UUID uuid : serviceUuids) {
                if (uuid == null)
                    continue;
                filtered = true;
                if (offered != null && offered.contains(new ParcelUuid(uuid)))
                    hit = true;
            }
        return !filtered || hit;
    }

    public static class Builder {
        private final ScanRule rule = new ScanRule();

        public Builder serviceUuids(UUID[] uuids) {
            rule.serviceUuids = uuids;
            return this;
        }

        /** fuzzy: a name matches when it contains one of the given names. */
        public Builder names(boolean fuzzy, String[] names) {
            rule.fuzzy = fuzzy;
            rule.names = names;
            return this;
        }

        public Builder mac(String mac) {
            rule.mac = mac;
            return this;
        }

        public Builder autoConnect(boolean autoConnect) {
            rule.autoConnect = autoConnect;
            return this;
        }

        public Builder timeout(long timeoutMs) {
            rule.timeout = timeoutMs;
            return this;
        }

        public ScanRule build() {
            return rule;
        }
    }
}
