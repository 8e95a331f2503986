package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the JPEG encoder of the old JDK codec (com.sun.image.codec.jpeg): writes a
 * BufferedImage to the stream as a JPEG through javax.imageio, at the quality of the param.
 */
public class JPEGImageEncoder {

    private final OutputStream dest;

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext())
            throw new IOException("no JPEG writer");
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        wp.setCompressionQuality(param.quality);
        ImageOutputStream out = ImageIO.createImageOutputStream(dest);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), wp);
        } finally {
            out.flush();
            writer.dispose();
        }
    }
}
