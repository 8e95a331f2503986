/*
 * Wraps a user-defined type and delegates the real work to subtype, chosen by the code byte that
 * readHeader reads: CODE_ADT goes to an AdtType and CODE_COLLECTION to a SubAdtType. subtype
 * starts null and must be set before any pickling or reading. typCode stays 0 until readHeader
 * runs, so until then getTypeCode returns 0 and readByCode throws.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

public class UptType extends AdtType 
{
	public byte  typCode;
	public SqlType subtype = null;
	public static final byte CODE_ADT = -6;
	public static final byte CODE_COLLECTION = -5;
	public static final byte CODE_UNUSED = 102;
	public UptType(String typName, DbConnection connection) throws SQLException {
		super(typName, connection);
		typCode = 0;
	}
	@Override
	public int getTypeCode() {
		switch (this.typCode) {
		case CODE_ADT:
			return 2002;

		case CODE_COLLECTION:
			return 2003;
		}

		return 0;
	}

	@Override
	public void readHeader(TdsReader reader) throws SQLException {
		// Claims the reader's next null-flag and length slots by post-incrementing its counters,
		// so the order in which headers are read fixes each column's slots.
		this.nullFlagIndex = reader.nullFlagCount++;

		this.lengthIndex = reader.lengthCount++;
		long offsetPosition = reader.readLong();
		if (debugTrace) System.out.println("offsetPosition of UPT =" + offsetPosition);
		this.typCode = reader.readByte();
		reader.scheduleUpt(offsetPosition,typCode, this) ;
	}
	  public int calcPickleSize(PickleContext ctx, Datum jdbcValue)
			    throws SQLException
			  {
		  int calc_ImgLen = 0;
		   
		    if (jdbcValue == null)
		    {
		      calc_ImgLen += ctx.writeNullFlag();
		    } 
		    else
		    {
		      // A non-null value is written as a length taken from ctx.getRefId for that value,
		      // followed by whatever subtype writes.
		      calc_ImgLen += ctx.writeLength(ctx.getRefId(jdbcValue)) +
		      this.subtype.calcPickleSize(ctx, jdbcValue);
		    }
		    
		    return calc_ImgLen;
	}
	public int calcSize81(PickleContext ctx, Datum jdbcValue) throws SQLException
	  {
	    // A null value takes one byte. Otherwise the size is the subtype's size plus the bytes
	    // needed to encode that size.
	    if (jdbcValue == null) return 1; 
	    int result = this.subtype.calcSize81(ctx, jdbcValue);
	    result += ctx.encodedLengthSize(result);

	    return result;
	  }
	public Datum toDatum(Object jdbcValue, DbConnection connection)
			    throws SQLException
			  {
		Datum oracleValue = null;
		    if (jdbcValue != null) {
		      if ((jdbcValue instanceof StructImpl))
		        oracleValue = (StructImpl)jdbcValue;
		      else
		        oracleValue = StructDatum.toDatum(jdbcValue, connection);
		    }
		    return oracleValue;
			  }
	
	
	public Datum[] toDatumArray(Object jdbcValue, DbConnection connection)
			    throws SQLException
			  {
			    Datum[] oracleArray = null;
			    if (jdbcValue != null) {
			      if ((jdbcValue instanceof Object[])) {
			        Object[] jdbcArray = (Object[])jdbcValue;
			        oracleArray = new Datum[jdbcArray.length];
			        for (int i = 0; i < jdbcArray.length; i++) {
			          oracleArray[i] = toDatum(jdbcArray[i], connection);
			        }
			      }
			      else {
			        DbError.raise(59, jdbcValue);
			      }
			    }
			    return oracleArray;
			  }
	private Datum readByCode(PickleContext ctx) throws SQLException{
	    
	    if (this.typCode == CODE_ADT)
	    {
	      return ((AdtType)this.subtype).unpickle812(ctx);
	    }
	    else if (this.typCode == CODE_COLLECTION)
	    {
	      return ((SubAdtType)this.subtype).unpickle812(ctx);
	    }
	    // A code other than the two handled ones throws Error, not SQLException.
	    throw new Error("Unrecognized UPT code");
	}

	public Datum readDatum(PickleContext ctx)
		      throws SQLException
		    {
		      int length = ctx.readLength();
		      // A length of -1 marks a null value; any other length value is not used.
		      if (length == -1) return null; 

		      return readByCode(ctx);
		    }

		    public Datum readDatumWithLength(PickleContext ctx, byte bytelength_length)
		      throws SQLException
		    {
		      // The extended length is read only to move past it.
		      ctx.readExtendedLength(bytelength_length);
		      return readByCode(ctx);
		    }
	public Datum unpickleRecord(UnpickleStream ctx) throws SQLException {
		
		if ( ctx.isNull(this.nullFlagIndex))
		{
			if (debugTrace) System.out.println("====UPT::unpicklerec() is null");
	        if (this.typCode == CODE_COLLECTION)
	        {
	          // a null collection still has its position entry in the stream
	          ctx.readUInt32();
	        }
			return null;
		}
		
		if (debugTrace)
			System.out.println("current="+ctx.bytesRead+" moveTo="+ctx.lengths[this.lengthIndex]+" "+"lds_offset="+this.lengthIndex);
			// This jump runs even when debugTrace is off. The if above has no braces, so it
			// governs only the print.
			ctx.skipTo(ctx.lengths[this.lengthIndex]);
		
		Object oracleValue = null;
	    switch (this.typCode)
	    {
	    case CODE_ADT: 
			{
				oracleValue = null;
				RefDescriptor rdesc = RefDescriptor.lookup(this.sqlName, this.connection);
				// For an ADT the subtype reads the record in place from this stream, into a
				// StructDatum built from the RefDescriptor for sqlName.
				StructDatum stdat = new StructDatum(rdesc, (Connection)this.connection, (byte[])null);
				if (debugTrace) System.out.println("====UPT::unpicklerec() for ADT");
				return ((AdtType)this.subtype).unpickleStream( ctx,  stdat);
			}
	    case CODE_COLLECTION: 
			{
				long stub = 0L;
	    	  
				// For a collection only a 4-byte position is read now. The empty StructImpl is
				// queued for that position together with the SubAdtType subtype, and returned at
				// once.
				long  ownerOidPos  = ctx.readUInt32();
				if (debugTrace) System.out.println("====UPT::unpicklerec() for COLL " + ownerOidPos);
				oracleValue = null;
				ObjectTypeDescriptor data = ObjectTypeDescriptor.lookup(this.sqlName, this.connection);
				StructImpl structImpl = new StructImpl(data, connection, null);

				ctx.enqueueWithCallback(ownerOidPos, structImpl ,
				    (SubAdtType)this.subtype);
				return structImpl;
			}
	    default:
			// Any other code raises error 48. The null return after the switch is reached only if
			// raise returns.
			DbError.raise(48, "upt_type");
	    }
	    return null;
	  }
}
