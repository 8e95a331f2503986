package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Stand-in for the JPEG codec factory that older JDKs shipped (com.sun.image.codec.jpeg) and newer
 * ones no longer have. Only the member the code calls; the encoding is done by javax.imageio.
 */
public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}
