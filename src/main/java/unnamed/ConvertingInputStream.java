package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * ConvertingInputStream fills its buffer with data read from a byte stream
 * or a character reader, converted according to the conversion type.
 */

public  class ConvertingInputStream
  extends ConversionStreamBase{

    /* CONVERSION BUFFER -- USE TO CONVERT CHARS ON THE FLY */
    public static final int BUFFER_SIZE = 4096;

    /* CONVERTOR INSTANCE FOR BYTE <--> CHAR CONVERSIONS */
    public DBConversion converter;

    /* CONVERSION TYPE */
    public int conversion;

    /* DATA SOURCE */
    public InputStream source;

    /* CHAR SOURCE */
    public Reader reader;

    /* CONVERSION BUFFERS */
    public byte [] byteBuffer;
    public char [] charBuffer;

    /* MAXIMUM NUMBER OF BYTES THAT THIS STREAM WILL FETCH FROM SOURCE AND CONVERT */
    public int limit;
    /* TOTAL BYTES READ FROM SOURCE AND CONVERTED */
    public int totalRead;

    /* NUMBER OF BYTES LEFT UNCONVERTED AT THE END OF THE PREVIOUS read()*/
    public int pendingBytes;

    public boolean exhausted;

    /***********
     * CONSTRUCTOR
     ***** */

     public ConvertingInputStream (DBConversion converter, InputStream source, int conversionType)
    {
        // The base buffer receives the converted output; byteBuffer and charBuffer below are
        // working space.
        super(BUFFER_SIZE);

	if (Trace.enabled) 
	  Trace.log (1, 16, "OracleConversionInputStream.OracleConversionInputStream(..., conversion=" + conversionType + ")");


        this.source = source;
        this.conversion = conversionType;
	this.converter = converter;
	this.limit = 0;
	this.totalRead = 0;
	this.pendingBytes = 0;
	this.exhausted = false;

        // working buffers, sized for the conversion type
         
        switch (conversionType)
        {
            // Each case sizes its inputs so the converted output fits the 4096-byte base buffer.
            case 0:
            charBuffer = new char [BUFFER_SIZE];
            byteBuffer = new byte [BUFFER_SIZE];
            break;

            case 1:
            // One char becomes two UCS2 bytes, so 2048 chars give 4096 bytes of output.
            byteBuffer = new byte [BUFFER_SIZE/2];
            charBuffer = new char [BUFFER_SIZE/2];
            break;

	    case 2:
            // Two hex digits come from each input byte, so 2048 bytes fill the 4096-char buffer.
            byteBuffer = new byte [BUFFER_SIZE/2];
            charBuffer = new char [BUFFER_SIZE];
            break;

	    case 3:
            // Hex then UCS2 makes four output bytes per input byte: 1024 bytes give 4096.
            byteBuffer = new byte [BUFFER_SIZE/4];
            charBuffer = new char [BUFFER_SIZE/2];
            break;

	    case 4:
	        // For example, a char size of 4 gives 1024 chars read from 2048 UCS2 bytes.
	        int nfld = BUFFER_SIZE / converter.getCharSize();
                byteBuffer = new byte [nfld*2];
                charBuffer = new char [nfld];
	        break;

	    case 5:
	        if (converter.isUcs2CharSet()) {
                    byteBuffer = new byte [BUFFER_SIZE/2];
                    charBuffer = new char [BUFFER_SIZE/2];
	        } else {
		    byteBuffer = new byte [BUFFER_SIZE];
                    charBuffer = new char [BUFFER_SIZE];
	        }
		break;


            case 7:
	        // Only readers use this conversion, so no byte buffer is allocated.
	        charBuffer = new char [BUFFER_SIZE / converter.getCharSize()];
                break;

            default:
            byteBuffer = new byte [BUFFER_SIZE];
            charBuffer = new char [BUFFER_SIZE];
            break;
        }
        return;
    }

     public ConvertingInputStream (DBConversion converter, InputStream source, int conversionType, int limit)
     {
         this (converter, source, conversionType);
	     // A limit of 0 means no limit; otherwise it caps the bytes taken from the source.
	     this.limit = limit;
	     this.totalRead = 0;
     }

     public ConvertingInputStream (DBConversion converter, Reader reader, int conversionType, int limit)
     {
	// The reader constructor leaves source null, so needBytes picks fillFromReader.
	this (converter, (InputStream)null, conversionType);
	this.reader = reader;
	this.limit = limit;
	this.totalRead = 0;
     }

    /********************
     * METHODS NEEDED FOR SUBCLASSING
     ******* */

    /**
     * Refills the internal buffer from the source stream or reader when
     * it has been used up.
     * @return whether data is available
     */

    public boolean needBytes()
      throws IOException
    {
        if (Trace.enabled) 
	  {
	    Trace.log (1, 16, "OracleConversionInputStream.needBytes()");
	    Trace.log (1, 64, "pos = " + this.position + ", count = " + this.count);
	  }

      // Data still left in the base buffer is consumed before any refill.
      if (eof)
        return false;
      else if (position < count)
        return true;
      else if (source != null)
          return fillFromStream();
      else if (reader != null)
          return fillFromReader();
       else 
          return false;
    }

    public boolean fillFromReader ()
      throws IOException
    {
      try
      {
	/* 
	 * use "limit" variable, if it is not 0, to limit the number
	 * of chars read.
	 */

        int count = 0;

        // For example, with limit 100 and 80 already read, at most 20 chars are requested.
        if (limit == 0)
	    count = charBuffer.length;
        else
	    count = Math.min (limit - totalRead, charBuffer.length);

	// Reaching the limit closes both the reader and this stream, so later calls report end of
	// data.
	if (count <= 0) {
	    reader.close();
	    close();
            return false;
	} else {
	  count = reader.read (charBuffer, 0, count);
	  if (count == -1) {
	      reader.close();
	      close();
              return false;	
	  }
	}
        totalRead += count;
        switch (conversion) {
           case 7:
	       super.count = converter.javaCharsToCharBytes (charBuffer, count, buffer);
	       break;
           default:
               // Any other conversion copies byteBuffer, which a reader never fills; only
               // conversion 7 converts the chars read.
               System.arraycopy (byteBuffer, 0, buffer, 0, count);
               super.count = count;
	       break;
	}
      }
      catch (SQLException e)
      {
            /*
             * CONVERT TO AN IOException
             */
            DbError.wrap (e);
      }

      position = 0;
      return true;
    }

    public boolean fillFromStream()
      throws IOException
    {

      if (exhausted)
          return false;

      int read = 0;

      try
      {
	/* 
	 * use "limit" variable, if it is not 0, to limit the number
	 * of bytes read.
	 */

        int count = 0;

        if (limit == 0)
	    count = byteBuffer.length - pendingBytes;
        else
	    count = Math.min (limit - totalRead, byteBuffer.length - pendingBytes);

	// At the limit, carried-over bytes cannot be completed, so they raise error 55.
	if (count <= 0) {
	    exhausted = true;
	    source.close();
	    if (pendingBytes != 0)
	        DbError.raiseCode (55);

	} else {
	    // Carried-over bytes are at the front, so new bytes go after them and the request shrinks
	    // by their count.
	    read = source.read (byteBuffer, pendingBytes, count);
	}

	if (read == -1) {
	    exhausted = true;
	    /*
	     * RAISE AN ERROR - WE WERE EXPECTING MORE BYTES
	     */
	    source.close();
	    if (pendingBytes != 0)
	        DbError.raiseCode (55);
        } else {
            // The carried-over bytes join the new ones for conversion but count in totalRead once.
	    totalRead += read;
            read += pendingBytes;
	}

	if (read <= 0)
	  return false;  // nothing to convert

        switch (conversion) {
            // charset bytes to ASCII bytes; incomplete trailing bytes are kept for the next read
            case 0:
	    {
	        // On return extra[0] holds how many trailing bytes did not form a whole character.
	        int [] extra = new int [] { read };
                count = converter.charBytesToJavaCharsCounted (byteBuffer, extra, charBuffer);
		pendingBytes = extra[0];
                // The partial character is moved to the front for the next read to complete.
                for (int i=0; i<pendingBytes; ++i)
		    byteBuffer[i] = byteBuffer[read-pendingBytes+i];
	        super.count = DBConversion.javaCharsToAsciiBytes (charBuffer, count, buffer);
	        break;
	    }

            // charset bytes to UCS2 bytes; incomplete trailing bytes are kept for the next read
            case 1:
	    {
	        int [] extra = new int [] { read };
                count = converter.charBytesToJavaCharsCounted (byteBuffer, extra, charBuffer);
		pendingBytes = extra[0];
                for (int i=0; i<pendingBytes; ++i)
		    byteBuffer[i] = byteBuffer[read-pendingBytes+i];
	        super.count = DBConversion.javaCharsToUcs2Bytes (charBuffer, count, buffer);
	        break;
	    }

            case 2:
            {
                // Hex conversions keep nothing back, since each byte gives whole hex digits.
                count = DBConversion.hexBytesToJavaChars (byteBuffer, read, charBuffer);
            
                super.count = DBConversion.javaCharsToAsciiBytes (charBuffer, count, buffer);
               break;
            }

            case 3:  
	        {
                    count = DBConversion.hexBytesToJavaChars (byteBuffer, read, charBuffer);
                    super.count = DBConversion.javaCharsToUcs2Bytes (charBuffer, count, buffer);
		    break;
	        }

	    case 4:
	        {
		    count = DBConversion.ucs2BytesToJavaChars (byteBuffer, read, charBuffer);
		    super.count = converter.javaCharsToCharBytes (charBuffer, count, buffer);
		    break;
	         }

            case 5:
                {
                    DBConversion.asciiBytesToJavaChars (byteBuffer, read, charBuffer);
                    // ASCII maps one byte to one char, so read is also the char count.
                    super.count = converter.javaCharsToCharBytes (charBuffer, read, buffer);
                    break;
	        }


           default:
               System.arraycopy (byteBuffer, 0, buffer, 0, read);
               super.count = read;
	       break;
        }
      }
      catch (SQLException e)
      {
            /*
             * CONVERT TO AN IOException
             */
            DbError.wrap (e);
      }

      position = 0;
      return true;
    }

};
