package com.tortatix.easdk_base.utils;

/**
 * Textual IPv6 address check (full, compressed "::" and IPv4-tail forms).
 */
public class InetAddressValidator {
    private static final InetAddressValidator INSTANCE = new InetAddressValidator();

    public static InetAddressValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValidInet6Address(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        int zone = address.indexOf('%');
        if (zone >= 0) {
            address = address.substring(0, zone);
        }
        int dbl = address.indexOf("::");
        if (dbl >= 0 && address.indexOf("::", dbl + 1) >= 0) {
            return false;
        }
        String[] parts = address.split(":", -1);
        int groups = 0;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.isEmpty()) {
                continue;
            }
            if (i == parts.length - 1 && p.indexOf('.') >= 0) {
                if (!isValidInet4(p)) {
                    return false;
                }
                groups += 2;
                continue;
            }
            if (p.length() > 4 || !p.matches("[0-9a-fA-F]+")) {
                return false;
            }
            groups++;
        }
        if (dbl < 0) {
            return groups == 8 && !address.startsWith(":") && !address.endsWith(":");
        }
        return groups < 8;
    }

    private boolean isValidInet4(String s) {
        String[] o = s.split("\\.", -1);
        if (o.length != 4) {
            return false;
        }
        for (String x : o) {
            if (!x.matches("\\d{1,3}") || Integer.parseInt(x) > 255) {
                return false;
            }
        }
        return true;
    }
}
