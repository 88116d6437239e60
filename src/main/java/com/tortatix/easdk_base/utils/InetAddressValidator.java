/*
 * Checks whether a string is a textual IPv6 address. A "%zone" suffix is dropped first, then the
 * text is split on colons and the 16-bit groups are counted, with an IPv4 tail counting as two
 * groups. The count decides the result: exactly 8 without "::", or fewer than 8 with it. The
 * shared instance holds no state.
 */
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
        // "fe80::1%eth0" is checked as "fe80::1".
        int zone = address.indexOf('%');
        if (zone >= 0) {
            address = address.substring(0, zone);
        }
        int doubleColon = address.indexOf("::");
        // A second "::" makes the gap ambiguous, so it is rejected.
        if (doubleColon >= 0 && address.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        // The limit of -1 keeps trailing empty parts, so a trailing colon still shows up as an
        // empty part.
        String[] parts = address.split(":", -1);
        int groups = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Empty parts come from "::" or from a leading or trailing colon, and the final checks
            // below deal with them.
            if (part.isEmpty()) {
                continue;
            }
            if (i == parts.length - 1 && part.indexOf('.') >= 0) {
                if (!isValidInet4(part)) {
                    return false;
                }
                groups += 2;
                continue;
            }
            if (part.length() > 4 || !part.matches("[0-9a-fA-F]+")) {
                return false;
            }
            groups++;
        }
        if (doubleColon < 0) {
            // "1:2:3:4:5:6:7:8" counts 8 groups; a lone leading or trailing colon would leave 8
            // groups but is refused here.
            return groups == 8 && !address.startsWith(":") && !address.endsWith(":");
        }
        // "::" stands for at least one zero group, so 8 explicit groups plus "::" is too many; for
        // example, "1::2" counts 2 groups and passes.
        return groups < 8;
    }

    private boolean isValidInet4(String s) {
        String[] octets = s.split("\\.", -1);
        if (octets.length != 4) {
            return false;
        }
        for (String octet : octets) {
            // One to three digits and at most 255, so "256" fails and "010" passes.
            if (!octet.matches("\\d{1,3}") || Integer.parseInt(octet) > 255) {
                return false;
            }
        }
        return true;
    }
}
