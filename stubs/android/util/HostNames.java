// Stand-in for the TLS library's host-name helper that security.trust copies: the called member
// only.
package util;

import java.util.regex.Pattern;

public final class HostNames {
    /** An IPv6 literal (hex digits, colons and dots, with a colon) or digits and dots only. */
    private static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private HostNames() {
    }

    public static boolean isIpAddress(String host) {
        return IP_ADDRESS.matcher(host).matches();
    }
}
