/*
 * Maps file names to a MIME type string and to icon codes in three sizes by matching the name's
 * ending against a fixed table built once when the class loads. Lookups lower-case the name and
 * walk the table in order, returning the first entry whose ".ext" suffix matches; unmatched names
 * get "application" and the default icon codes. Icon codes become images through Icons.getIcon.
 * isNotMedia works apart from the table, checking the last extension against its own list of
 * audio, video and image endings.
 */
package unnamed;

import java.util.Vector;

import javax.swing.ImageIcon;

public class MimeType {

   /**
    * Ordered table of known types; if two entries ever shared an extension, the earlier one would
    * win.
    */
   private static Vector TYPES=null;

   private String[] extensions;
   private String mimeType;
   private int smallIconCode;
   private int mediumIconCode;
   private int largeIconCode;

   static {
        registerTypes();
   } 

   private static void registerTypes(){
      TYPES=new Vector(10);
      TYPES.add(new MimeType(new String[]{"htm","html"},"text/html",
                             Icons.HTML_SMALL,Icons.HTML_MEDIUM,Icons.HTML_LARGE));
      TYPES.add(new MimeType(new String[]{"txt"},"text/plain",
                             Icons.TEXT_SMALL,Icons.TEXT_MEDIUM,Icons.TEXT_LARGE));
      TYPES.add(new MimeType(new String[]{"jpg","jpeg"},"image/jpeg",
                             Icons.JPEG_SMALL,Icons.JPEG_MEDIUM,Icons.JPEG_LARGE));
      TYPES.add(new MimeType(new String[]{"gif"},"image/gif",
                             Icons.IMAGE_SMALL,Icons.IMAGE_MEDIUM,Icons.IMAGE_LARGE));
      TYPES.add(new MimeType(new String[]{"png"},"image/png",
                             Icons.IMAGE_SMALL,Icons.IMAGE_MEDIUM,Icons.IMAGE_LARGE));
      TYPES.add(new MimeType(new String[]{"mp3","ram","wma","wav"},"audio/mpeg",
                             Icons.AUDIO_SMALL,Icons.AUDIO_MEDIUM,Icons.AUDIO_LARGE));

      // These document formats all report the bare type "application" but keep their own icons.
      TYPES.add(new MimeType(new String[]{"doc"},"application",
                             Icons.DOC_SMALL,Icons.DOC_MEDIUM,Icons.DOC_LARGE));
      TYPES.add(new MimeType(new String[]{"rtf"},"application",
                             Icons.DOC_SMALL,Icons.DOC_MEDIUM,Icons.DOC_LARGE));
      TYPES.add(new MimeType(new String[]{"xls"},"application",
                             Icons.XLS_SMALL,Icons.XLS_MEDIUM,Icons.XLS_LARGE));
      TYPES.add(new MimeType(new String[]{"csv"},"application",
                             Icons.CSV_SMALL,Icons.CSV_MEDIUM,Icons.CSV_LARGE));
      TYPES.add(new MimeType(new String[]{"ppt"},"application",
                             Icons.PPT_SMALL,Icons.PPT_MEDIUM,Icons.PPT_LARGE));
      TYPES.add(new MimeType(new String[]{"pst"},"application",
                             Icons.PST_SMALL,Icons.PST_MEDIUM,Icons.PST_LARGE));
      TYPES.add(new MimeType(new String[]{"pub"},"application",
                             Icons.PUB_SMALL,Icons.PUB_MEDIUM,Icons.PUB_LARGE));
      TYPES.add(new MimeType(new String[]{"mdb"},"application",
                             Icons.MDB_SMALL,Icons.MDB_MEDIUM,Icons.MDB_LARGE));
      TYPES.add(new MimeType(new String[]{"msg"},"application",
                             Icons.MSG_SMALL,Icons.MSG_MEDIUM,Icons.MSG_LARGE));
      TYPES.add(new MimeType(new String[]{"vcf"},"application",
                             Icons.VCF_SMALL,Icons.VCF_MEDIUM,Icons.VCF_LARGE));
      TYPES.add(new MimeType(new String[]{"vsd"},"application",
                             Icons.VSD_SMALL,Icons.VSD_MEDIUM,Icons.VSD_LARGE));
      TYPES.add(new MimeType(new String[]{"pdf"},"application",
                             Icons.PDF_SMALL,Icons.PDF_MEDIUM,Icons.PDF_LARGE));
      TYPES.add(new MimeType(new String[]{"psd"},"application",
                             Icons.PSD_SMALL,Icons.PSD_MEDIUM,Icons.PSD_LARGE));
      TYPES.add(new MimeType(new String[]{"zip"},"application",
                             Icons.ZIP_SMALL,Icons.ZIP_MEDIUM,Icons.ZIP_LARGE));
   } 

   /**
    * Linear search of TYPES; null means no match, which each public getter turns into its default.
    */
   private static MimeType findType(String filename){
      MimeType type=null;
      filename=filename.toLowerCase();
      for(int i=0;i<TYPES.size();i++){
        type=(MimeType)TYPES.elementAt(i);
        if(type.matchesExtension(filename)){ return type;}
      }
      return null; 
   } 

   public static int getSmallIconCode(String filename){
      MimeType type=findType(filename);
      if(type!=null){ return type.smallIconCode;}
      return Icons.DEFAULT_SMALL;
   } 

   public static ImageIcon getSmallIcon(String filename){
        return Icons.getIcon(getSmallIconCode(filename));
   } 

   public static int getMediumIconCode(String filename){
      MimeType type=findType(filename);
      if(type!=null){ return type.mediumIconCode;}
      return Icons.DEFAULT_MEDIUM;
   } 

   public static ImageIcon getMediumIcon(String filename){
        return Icons.getIcon(getMediumIconCode(filename));
   } 

   public static int getLargeIconCode(String filename){
      MimeType type=findType(filename);
      if(type!=null){ return type.largeIconCode;}
      return Icons.DEFAULT_LARGE;
   } 

   public static ImageIcon getLargeIcon(String filename){
        return Icons.getIcon(getLargeIconCode(filename));
   } 

   public static String getMimeType(String filename){
      MimeType type=findType(filename);
      if(type!=null){ return type.mimeType;}
      return "application";
   } 

   /**
    * A medium code of -1 falls back to the small code and a large code of -1 to the medium one, so
    * (s, -1, -1) uses s for all three sizes.
    */
   public MimeType(String[] extensions,String mimeType,int smallIconCode,
                   int mediumIconCode,int largeIconCode){
        this.mimeType=mimeType;
        this.extensions=extensions;
        if(mediumIconCode==-1){
          mediumIconCode=smallIconCode;
        }
        if(largeIconCode==-1){
          largeIconCode=mediumIconCode;
        }
        this.smallIconCode=smallIconCode;
        this.mediumIconCode=mediumIconCode;
        this.largeIconCode=largeIconCode;
   } 

   /**
    * Compares case-sensitively against lower-case extensions, so callers must lower the name first
    * as findType does; the dot is required, so a file named just "html" matches nothing.
    */
   public boolean matchesExtension(String filename){
        String ext=null;
        for(int i=0;i<extensions.length;i++){
            ext=extensions[i];
            if(filename.endsWith(new StringBuffer().append(".").append(ext).toString())){
                return true;
            }
         }
         return false;
   } 

   /**
    * Compares the text after the last dot ignoring case, so "song.MP3" gives false; a name with no
    * dot gives true. Its list also holds video endings that TYPES lacks.
    */
   public static boolean isNotMedia(String filename){
      boolean notMedia=true;
      String[] types={"mp3","wma","ogg","avi","jpg","gif",
                      "jpeg","png","mpeg","mpg","qt","qt1","voc",
                      "wmv","vob","mov","mpv2","mpga" };
    
      String extension;
      int at;
      at=filename.lastIndexOf('.');
      if(at==-1){ 
         return notMedia;
      } 
      // For "archive.tar.gz" this gives "gz"; a trailing dot gives an empty string, which matches
      // no entry.
      extension=filename.substring(at+1);
      for(int i=0;i<types.length;i++){
        if(extension.equalsIgnoreCase(types[i])){
          return false;
        } 
      } 
      return notMedia;
   } 

}
