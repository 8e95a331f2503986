/*
 * Describes a column or bind slot by a type code, a maximum byte length and whether it is a long
 * type. Every constructor first applies the type's default limit through setSizeForType and then
 * usually clamps the requested length to it. A charForm of 8000 or more selects the larger limits.
 */
package unnamed;

public class ColumnDef {
	public int maxLength;
	public int type;
	public boolean isLong;
	public SqlType accessor;
	/** For named and REF types: the type's OID or its type handler. */
	public Object extra;
	public static final int CHAR_FIXED_CHAR = 999;
	public static final int CHAR = 0x60;
	public static final int VARCHAR = 1;
	public static final int LONG = 8;
	public static final int NUMBER = 2;
	public static final int VARNUM = 6;
	public static final int RAW = 23;
	public static final int LONG_RAW = 24;
	public static final int ROWID = 0x68;
	public static final int RESULT_SET = 0x66;
	public static final int DATE = 12;
	public static final int BLOB = 0x71;
	public static final int CLOB = 0x70;
	public static final int BFILE = 0x72;
	public static final int NAMED_TYPE = 0x6D;
	public static final int REF_TYPE = 0x6F;
	public ColumnDef() {
	}
	/**
	 * For example, VARCHAR requested at 5000 with charForm 8000 gets min(5000, 4000) = 4000; with
	 * charForm 1 it gets 2000.
	 */
	public ColumnDef(int type, int maxLength, short charForm) {
		this.type = type;
		setSizeForType(type, charForm);
		// Just for result sets, the size is the maximum, not CHAR_MAX_WIDTH or
		// so.
		if (type == RESULT_SET) {
			this.maxLength = maxLength;
		} else {
			this.maxLength = Math.min(maxLength, this.maxLength);
		}
	}
	/**
	 * isLong is assigned last because setSizeForType resets it to false. When isLong is true, the
	 * requested length replaces the type default.
	 */
	public ColumnDef(int type, int maxLength, boolean isLong, short charForm) {
		this.type = type;
		setSizeForType(type, charForm);
		// Only long columns keep the requested size unchanged.
		if (!isLong) {
			this.maxLength = Math.min(maxLength, this.maxLength);
		} else {
			this.maxLength = maxLength;
		}
		this.isLong = isLong;
	}
	public ColumnDef(int type, short charForm) {
		this.type = type;
		setSizeForType(type, charForm);
	}
	/**
	 * Names are padded with a space on each side; any unlisted code returns the "Type is not set"
	 * text.
	 */
	public static String typeName(int type) {
		switch (type) {
		case CHAR:
			return " CHAR ";
		case VARCHAR:
			return " VARCHAR ";
		case RAW:
			return " RAW ";
		case LONG_RAW:
			return " LONG_RAW ";
		case LONG:
			return " LONG ";
		case NUMBER:
			return " NUMBER ";
		case VARNUM:
			return " VARNUM ";
		case DATE:
			return " DATE ";
		case CHAR_FIXED_CHAR:
			return " FIXED_CHAR ";
		case RESULT_SET:
			return " RESULT_SET ";
		case ROWID:
			return " ROWID ";
		case NAMED_TYPE:
			return " NAMED_TYPE ";
		case REF_TYPE:
			return " REF_TYPE ";
		case CLOB:
			return " CLOB ";
		case BLOB:
			return " BLOB ";
		case BFILE:
			return " BFILE ";
		default:
			return " Type is not set ";
		}
	}
	/**
	 * isLong is cleared first, so only LONG and LONG_RAW end up long. A type code outside the
	 * switch leaves maxLength unchanged. RESULT_SET gets 0, which is why the first constructor
	 * keeps the requested length for it.
	 */
	public void setSizeForType(int type, short charForm) {
		isLong = false;
		switch (type) {
		case BLOB:
		case CLOB:
			maxLength = 86;
			break;
		case BFILE:
			maxLength = 530;
			break;
		case VARCHAR:
			if (charForm >= 8000) {
				maxLength = 4000;
			} else {
				maxLength = 2000;
			}
			break;
		case RAW:
			if (charForm >= 8000) {
				maxLength = 2000;
			} else {
				maxLength = 255;
			}
			break;
		case LONG_RAW:
			maxLength = Integer.MAX_VALUE;
			isLong = true;
			break;
		case LONG:
			maxLength = Integer.MAX_VALUE;
			isLong = true;
			break;
		case NUMBER:
		case VARNUM:
			maxLength = 22;
			break;
		case CHAR:
		case CHAR_FIXED_CHAR:
			if (charForm >= 8000) {
				maxLength = 2000;
			} else {
				maxLength = 255;
			}
			break;
		case DATE:
			maxLength = 7;
			break;
		case RESULT_SET:
			maxLength = 0;
			break;
		case ROWID:
			maxLength = 128;
			break;
		case NAMED_TYPE:
			maxLength = Integer.MAX_VALUE;
			break;
		case REF_TYPE:
			maxLength = 4000;
			break;
		}
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
