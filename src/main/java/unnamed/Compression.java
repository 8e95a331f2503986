/*
 * Compresses and decompresses whole byte arrays in memory with the zlib Deflater and Inflater,
 * draining output through a 4096-byte buffer into a growing stream. Both methods catch every
 * exception and return null instead, so callers must check the result for null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compression {

  private static final boolean DEBUG_ENABLED=false;

  public static byte[] deflate(byte[] input) throws Exception { 
    long t1=0;

    try {
       Deflater deflater=new Deflater(Deflater.DEFAULT_COMPRESSION);
       deflater.setInput(input);
       // finish() must come before the loop; without it finished() never turns true and the loop
       // would keep calling deflate once the input is used up.
       deflater.finish();
       ByteArrayOutputStream baos=new ByteArrayOutputStream(input.length);
       byte[] buf=new byte[4096];
       while(!deflater.finished()){ 
         int len=deflater.deflate(buf);
         baos.write(buf,0,len);
       } 
       baos.close();
       return baos.toByteArray();
     } catch(Exception e){
        return null;
     } 
  }

  public static byte[] inflate(byte[] input){
    long t1=0;

    try {
       Inflater inflater=new Inflater();
       inflater.setInput(input);
       ByteArrayOutputStream baos=new ByteArrayOutputStream(input.length);
       byte[] buf=new byte[4096];
       int len=0;
       while(!inflater.finished()){ 
         len=inflater.inflate(buf);
         // empty or truncated data would otherwise loop forever
         if(len==0 && (inflater.needsInput() || inflater.needsDictionary())){ return null;}
         baos.write(buf,0,len);
       } 
       baos.close();
       return baos.toByteArray();
     } catch(Exception e){
        return null;
     } 
  } 

}
