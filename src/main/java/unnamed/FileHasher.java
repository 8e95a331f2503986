/*
 * Computes SHA-256 digests of files, compares digests byte by byte and renders them as text.
 * computeSha256 streams the file through MessageDigest and reports each failure by printing and
 * returning null instead of throwing. computeSha256ForPath only builds the File from a parent and
 * a child path before delegating. main times repeated hashes of a few files.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileHasher {

    /**
     * Returns the 32-byte digest, or null when the file does not exist, cannot be opened or
     * reading fails. Once the stream is opened it is closed, even after a read error.
     */
    public static byte[] computeSha256(File path) {
        FileInputStream fis = null;
        byte[] hash = null;
        
        try {
            if (!path.exists()) {
                return null;
            }
            fis = new FileInputStream(path);
        } catch (Throwable t) {
            System.out.println("Error in HashCalculation 1: " + t);
        }
        if (fis == null) {
            return null;
        }

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Reads 32 KiB at a time, so memory use does not grow with file size. Only the len
            // bytes actually read are fed to the digest, which matters for the last short chunk.
            byte[] buffer = new byte[32 * 1024];
    
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                sha.update(buffer, 0, len);
            }
            hash = sha.digest();
        } catch (Throwable t) {
            System.out.println("Error in HashCalculation 2: " + t);
        }
        try {
            fis.close();
        } catch (Throwable t) {
            System.out.println("Error in HashCalculation 3: " + t);
        }
        return hash; 
    }
    
    /**
     * Returns null if either argument is null. Otherwise s is the parent directory and p the child
     * path.
     */
    public static byte[] computeSha256ForPath(String s, String p) {
        if (s == null) {
            return null;
        }       
        
        if (p == null) {
            return null;
        }
        File path = new File(s, p);
        return computeSha256(path);        
    }

    /**
     * Two nulls also give false, so a missing hash never matches anything, not even another
     * missing hash.
     */
    public static boolean hashesEqual(byte[] b1, byte[] b2) {
        if ((b1 == null) || (b2 == null)) {
            return false;
        }
        
        if (b1.length != b2.length) {
            return false;
        }
        
        for (int i=0; i<b1.length; i++) {

            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Appends each byte's signed decimal value with no separator. For example, {1, -2, 30} gives
     * "1-230", so the text suits display but cannot be split back into bytes.
     */
    public static String hashToString(byte[] hash) {
        String out = "";
        for (int i=0; i<hash.length; i++) {
            out += hash[i];
        }
        return out;
    }
    
    /**
     * Prints the file name, hash text, digest length and elapsed milliseconds, hashing some files
     * twice in a row.
     */
    public static void main(String[] args) {
        String path = "C:/folder test1";
        String file = "lion.mpeg";
        
        long start = System.currentTimeMillis();
        byte[] h1 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h1) + " : " + h1.length + " : " + (System.currentTimeMillis()-start));

        file = "01.mp3";

        start = System.currentTimeMillis();
        h1 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h1) + " : " + h1.length + " : " + (System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        byte[] h2 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h2) + " : " + h2.length + " : " + (System.currentTimeMillis()-start));

        file = "03.mp3";
        start = System.currentTimeMillis();
        h1 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h1) + " : " + h1.length + " : " + (System.currentTimeMillis()-start));
        
        h2 = computeSha256ForPath(path, file);
        
        start = System.currentTimeMillis();
        System.out.println("path : " + file + " : " + hashToString(h2) + " : " + h2.length + " : " + (System.currentTimeMillis()-start));
        
        file = "05.mp3";
        start = System.currentTimeMillis();
        h1 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h1) + " : " + h1.length + " : " + (System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        h2 = computeSha256ForPath(path, file);
        System.out.println("path : " + file + " : " + hashToString(h2) + " : " + h2.length + " : " + (System.currentTimeMillis()-start));
    }

}
