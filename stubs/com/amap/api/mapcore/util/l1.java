// Stand-in for the AMap SDK (com.amap.api.mapcore.util, not served by any registry): stream helper
// (obfuscated name l1). k writes one field: its UTF-8 length in one byte (at most 255), then the
// bytes; null is written as an empty field.
package com.amap.api.mapcore.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class l1 {

    public static void k(ByteArrayOutputStream out, String value) throws IOException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, 255);
        out.write(length);
        out.write(bytes, 0, length);
    }
}
