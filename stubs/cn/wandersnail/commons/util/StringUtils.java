/* Stand-in for wandersnail commons (README): bytes to hex text ("01 A2 FF") and back. */
package cn.wandersnail.commons.util;

import java.util.regex.Pattern;

public class StringUtils {
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes == null ? new byte[0] : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Throws where a part is not two hex digits. */
    public static byte[] toByteArray(String hex, String separator) {
        String[] parts = hex.split(Pattern.quote(separator));
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("[0-9A-Fa-f]{2}")) {
                throw new IllegalArgumentException(parts[i]);
            }
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
