/*
 * Thin wrappers over the native DifferenceCompression file operations: subtracting one absolute
 * file from another into a delta, inverting a delta, adding a delta to a file or to another delta,
 * and a single-path variant that takes a delta and one file path. Each operation logs its paths,
 * loads the native library on first use through loadLibrary, and returns the native result code.
 * Because USE_NATIVE is true, the branches that return 0 are not taken. subtractAbsFromAbs also
 * returns -1 when either input changed during the native call, and 0 when the delta header matches
 * the first file's size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import lorlelin.nativeCode.DifferenceCompression;

public class FileDifference {

    /**
     * Compile-time switch; if it were false, every operation except canUseSingleFile would skip
     * the native call and return 0.
     */
    private static final boolean USE_NATIVE     = true;
    private static boolean libraryLoaded = false;
    public static String    basePath =    "";


    /**
     * libraryLoaded is set only after the load returns, so a load that throws leaves it false and
     * the next call tries again.
     */
    static public void loadLibrary() {
        if (libraryLoaded) {
           return;
        }


        System.out.println("FileDifference.loadLibrary started");
        if (USE_NATIVE) {
           DifferenceCompression.loadLibrary();
        }
        System.out.println("FileDifference.loadLibrary done");
        libraryLoaded = true;
    }


    /**
     * Records both inputs' modification times, runs the native subtraction of srcAbs1 from srcAbs2
     * into dstDel, and compares the times afterwards; any change yields -1 in place of the native
     * result.
     */
    static public int subtractAbsFromAbs(String srcAbs2, String srcAbs1, String dstDel) {
        System.out.println("FileDifference.subtractAbsFromAbs SrcAbs1: " + srcAbs1);
        System.out.println("FileDifference.subtractAbsFromAbs SrcAbs2: " + srcAbs2);
        System.out.println("FileDifference.subtractAbsFromAbs DstDel : " + dstDel);
        if (USE_NATIVE==false) {
           return 0;
        } else {

           if (libraryLoaded==false) {
               loadLibrary();
           }

           File f1 = new File(srcAbs1);
           long f1last = f1.lastModified();
           File f2 = new File(srcAbs2);
           long f2last = f2.lastModified();

           int res = DifferenceCompression.subtractAbsFromAbs(srcAbs2, srcAbs1, dstDel);

           long f1last2 = f1.lastModified();
           long f2last2 = f2.lastModified();
           if (f1last2!=f1last || f2last2!=f2last) {
              System.out.println("FileDifference.subtractAbsFromAbs modificationError");
              return -1;
           }

           // Only for result 11 are the first ten bytes of dstDel read. If reading fails, the
           // header bytes do not match, or the size differs, the native result 11 is returned
           // unchanged.
           if (res==11) {
              byte[] buff = new byte[10];
              FileInputStream fis;
              try {
                  fis = new FileInputStream(dstDel);
                  fis.read(buff);
                  fis.close();
                  // Header 1 ... 10 holds the unchanged file size in bytes 1-4, low byte first.
                  if (buff[9]==10 && buff[0]==1) {
                      byte etmp;
                      // Reversing bytes 1-4 lets DataInputStream.readInt, which reads high byte
                      // first, produce the value; for example hex bytes 10 27 00 00 become 00 00
                      // 27 10 and read as 10000.
                      etmp = buff[1];
                      buff[1] = buff[4];
                      buff[4] = etmp;
                      etmp = buff[2];
                      buff[2] = buff[3];
                      buff[3] = etmp;

                      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff, 1, 4));
                      int noChangeSize = dis.readInt();
                      dis.close();

                      // The stored size is compared with srcAbs1's current length cast to int; a
                      // match is reported as no change with result 0.
                      if (noChangeSize==(int)(new File(srcAbs1)).length()){
                          System.out.println("FileDifference.subtractAbsFromAbs noChange");
                          return 0;
                      }
                  }
              } catch (Exception ex) {
              }
           }

           System.out.println("FileDifference.subtractAbsFromAbs done");
            return res;
        }
    }



    /**
     * Passes the three paths straight to the native inverseDelta after the lazy library load and
     * returns its code without checking it.
     */
    public static int inverseDelta(String srcAbs, String srcDel, String dstInv) {

        System.out.println("FileDifference.inverseDelta SrcAbs : " + srcAbs);
        System.out.println("FileDifference.inverseDelta SrcDel : " + srcDel);
        System.out.println("FileDifference.inverseDelta DstInv : " + dstInv);
        if (USE_NATIVE==false) {
            return 0;
        } else {
            if (libraryLoaded==false) {
                loadLibrary();
            }
            int res= DifferenceCompression.
                    inverseDelta(srcAbs, srcDel, dstInv);

            System.out.println("FileDifference.inverseDelta done");
            return res;
        }
    }


    static public int addDeltaToAbs(String srcAbs, String srcDel, String dstAbs) {

        System.out.println("FileDifference.addDeltaToAbs SrcAbs : " + srcAbs);
        System.out.println("FileDifference.addDeltaToAbs SrcDel : " + srcDel);
        System.out.println("FileDifference.addDeltaToAbs DstAbs : " + dstAbs);

        if (USE_NATIVE==false) {
           return 0;
        } else {
           if (libraryLoaded==false) {
               loadLibrary();
           }

           int res= DifferenceCompression.
                    addDeltaToAbs(srcAbs, srcDel, dstAbs);

           System.out.println("FileDifference.addDeltaToAbs done");
           return res;
        }
    }


    static public int addDeltaToDelta(String srcDel1, String srcDel2, String dstDel) {

       System.out.println("FileDifference.addDeltaToDelta SrcDel1 : " + srcDel1);
       System.out.println("FileDifference.addDeltaToDelta SrcDel2 : " + srcDel2);
       System.out.println("FileDifference.addDeltaToDelta DstDel  : " + dstDel);

       if (USE_NATIVE==false) {
           return 0;
       } else {
           if (libraryLoaded==false) {
               loadLibrary();
           }

           int res= DifferenceCompression.
           addDeltaToDelta(srcDel1, srcDel2, dstDel);




           System.out.println("FileDifference.addDeltaToDelta done");
           return res;


       }
    }




   /**
    * Unlike the other operations, this one does not consult USE_NATIVE and always calls the native
    * code after the lazy load.
    */
   public static boolean         canUseSingleFile(String path) {
       if (libraryLoaded == false) {
           loadLibrary();
       }
       return DifferenceCompression.canUseSingleFile(path);
   }


    /**
     * Logs under the addDeltaToAbs labels, then calls the native single-path variant with the
     * delta and one file path.
     */
    static public int addDeltaToAbsSingle(String srcDel, String bthAbs) {
        System.out.println("FileDifference.addDeltaToAbs BthAbs : " + bthAbs);
        System.out.println("FileDifference.addDeltaToAbs SrcDel : " + srcDel);

        if (USE_NATIVE==false) {
           return 0;
        } else {
           if (libraryLoaded==false) {
               loadLibrary();
           }
           int res= DifferenceCompression.
           addDeltaToAbsSingle(srcDel, bthAbs);
           System.out.println("FileDifference.addDeltaToAbs done");
           return res;
        }
    }
}
