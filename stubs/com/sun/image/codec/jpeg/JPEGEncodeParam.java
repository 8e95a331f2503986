package com.sun.image.codec.jpeg;

/**
 * Stand-in for the encoding settings of the old JDK JPEG codec (com.sun.image.codec.jpeg): only
 * the quality, from 0 (smallest) to 1 (best).
 */
public class JPEGEncodeParam {

    float quality = 0.75f;

    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = Math.max(0f, Math.min(1f, quality));
    }
}
