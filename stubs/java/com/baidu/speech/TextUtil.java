// Stand-in for the Baidu speech SDK's com.baidu.speech.TextUtil (vendor SDK, not served).
package com.baidu.speech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class TextUtil {

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }
}
