/*
 * Base class for character set converters, each identified by a numeric charset id, plus static
 * UTF-8 helpers shared by subclasses and callers. Subclasses supply the actual byte/string
 * conversions (toBytes, toStringReplacing, convert, readChar, writeChar). The base builds encode,
 * decode, decodeChecked and convertCopy on top of those. Instances come from forId, which
 * delegates to a replaceable static factory, and two instances compare equal by charset id alone.
 * The UTF-8 helpers work in two passes: first they measure the output and size the array exactly,
 * then they fill it.
 */
package unnamed;

import java.sql.SQLException;

public abstract class CharsetConverter {
	/**
	 * Charset id constants. The values 1, 31, 870 and 871 each appear twice, once under an _ALT
	 * name, so a pair of twins cannot both be case labels in one switch.
	 */
	public static final short CHARSET_ID_MINUS_1 = -1;
	public static final short CHARSET_ID_1 = 1;
	public static final short CHARSET_ID_31 = 31;
	public static final short CHARSET_ID_870 = 870;
	public static final short CHARSET_ID_1_ALT = 1;
	public static final short CHARSET_ID_2 = 2;
	public static final short CHARSET_ID_3 = 3;
	public static final short CHARSET_ID_4 = 4;
	public static final short CHARSET_ID_5 = 5;
	public static final short CHARSET_ID_6 = 6;
	public static final short CHARSET_ID_8 = 8;
	public static final short CHARSET_ID_10 = 10;
	public static final short CHARSET_ID_11 = 11;
	public static final short CHARSET_ID_12 = 12;
	public static final short CHARSET_ID_13 = 13;
	public static final short CHARSET_ID_14 = 14;
	public static final short CHARSET_ID_15 = 15;
	public static final short CHARSET_ID_16 = 16;
	public static final short CHARSET_ID_17 = 17;
	public static final short CHARSET_ID_18 = 18;
	public static final short CHARSET_ID_19 = 19;
	public static final short CHARSET_ID_20 = 20;
	public static final short CHARSET_ID_21 = 21;
	public static final short CHARSET_ID_22 = 22;
	public static final short CHARSET_ID_23 = 23;
	public static final short CHARSET_ID_25 = 25;
	public static final short CHARSET_ID_31_ALT = 31;
	public static final short CHARSET_ID_32 = 32;
	public static final short CHARSET_ID_33 = 33;
	public static final short CHARSET_ID_34 = 34;
	public static final short CHARSET_ID_35 = 35;
	public static final short CHARSET_ID_36 = 36;
	public static final short CHARSET_ID_37 = 37;
	public static final short CHARSET_ID_38 = 38;
	public static final short CHARSET_ID_39 = 39;
	public static final short CHARSET_ID_40 = 40;
	public static final short CHARSET_ID_41 = 41;
	public static final short CHARSET_ID_42 = 42;
	public static final short CHARSET_ID_43 = 43;
	public static final short CHARSET_ID_44 = 44;
	public static final short CHARSET_ID_45 = 45;
	public static final short CHARSET_ID_50 = 50;
	public static final short CHARSET_ID_61 = 61;
	public static final short CHARSET_ID_70 = 70;
	public static final short CHARSET_ID_72 = 72;
	public static final short CHARSET_ID_81 = 81;
	public static final short CHARSET_ID_82 = 82;
	public static final short CHARSET_ID_90 = 90;
	public static final short CHARSET_ID_91 = 91;
	public static final short CHARSET_ID_92 = 92;
	public static final short CHARSET_ID_93 = 93;
	public static final short CHARSET_ID_94 = 94;
	public static final short CHARSET_ID_95 = 95;
	public static final short CHARSET_ID_96 = 96;
	public static final short CHARSET_ID_110 = 110;
	public static final short CHARSET_ID_113 = 113;
	public static final short CHARSET_ID_114 = 114;
	public static final short CHARSET_ID_140 = 140;
	public static final short CHARSET_ID_150 = 150;
	public static final short CHARSET_ID_152 = 152;
	public static final short CHARSET_ID_153 = 153;
	public static final short CHARSET_ID_154 = 154;
	public static final short CHARSET_ID_155 = 155;
	public static final short CHARSET_ID_156 = 156;
	public static final short CHARSET_ID_158 = 158;
	public static final short CHARSET_ID_159 = 159;
	public static final short CHARSET_ID_160 = 160;
	public static final short CHARSET_ID_161 = 161;
	public static final short CHARSET_ID_162 = 162;
	public static final short CHARSET_ID_163 = 163;
	public static final short CHARSET_ID_164 = 164;
	public static final short CHARSET_ID_165 = 165;
	public static final short CHARSET_ID_166 = 166;
	public static final short CHARSET_ID_167 = 167;
	public static final short CHARSET_ID_170 = 170;
	public static final short CHARSET_ID_171 = 171;
	public static final short CHARSET_ID_172 = 172;
	public static final short CHARSET_ID_173 = 173;
	public static final short CHARSET_ID_174 = 174;
	public static final short CHARSET_ID_175 = 175;
	public static final short CHARSET_ID_176 = 176;
	public static final short CHARSET_ID_177 = 177;
	public static final short CHARSET_ID_178 = 178;
	public static final short CHARSET_ID_179 = 179;
	public static final short CHARSET_ID_180 = 180;
	public static final short CHARSET_ID_181 = 181;
	public static final short CHARSET_ID_182 = 182;
	public static final short CHARSET_ID_183 = 183;
	public static final short CHARSET_ID_184 = 184;
	public static final short CHARSET_ID_185 = 185;
	public static final short CHARSET_ID_186 = 186;
	public static final short CHARSET_ID_187 = 187;
	public static final short CHARSET_ID_188 = 188;
	public static final short CHARSET_ID_190 = 190;
	public static final short CHARSET_ID_191 = 191;
	public static final short CHARSET_ID_192 = 192;
	public static final short CHARSET_ID_193 = 193;
	public static final short CHARSET_ID_194 = 194;
	public static final short CHARSET_ID_195 = 195;
	public static final short CHARSET_ID_196 = 196;
	public static final short CHARSET_ID_197 = 197;
	public static final short CHARSET_ID_201 = 201;
	public static final short CHARSET_ID_202 = 202;
	public static final short CHARSET_ID_203 = 203;
	public static final short CHARSET_ID_204 = 204;
	public static final short CHARSET_ID_205 = 205;
	public static final short CHARSET_ID_206 = 206;
	public static final short CHARSET_ID_207 = 207;
	public static final short CHARSET_ID_210 = 210;
	public static final short CHARSET_ID_211 = 211;
	public static final short CHARSET_ID_221 = 221;
	public static final short CHARSET_ID_222 = 222;
	public static final short CHARSET_ID_223 = 223;
	public static final short CHARSET_ID_224 = 224;
	public static final short CHARSET_ID_225 = 225;
	public static final short CHARSET_ID_226 = 226;
	public static final short CHARSET_ID_231 = 231;
	public static final short CHARSET_ID_235 = 235;
	public static final short CHARSET_ID_239 = 239;
	public static final short CHARSET_ID_241 = 241;
	public static final short CHARSET_ID_251 = 251;
	public static final short CHARSET_ID_261 = 261;
	public static final short CHARSET_ID_262 = 262;
	public static final short CHARSET_ID_263 = 263;
	public static final short CHARSET_ID_264 = 264;
	public static final short CHARSET_ID_265 = 265;
	public static final short CHARSET_ID_266 = 266;
	public static final short CHARSET_ID_267 = 267;
	public static final short CHARSET_ID_277 = 277;
	public static final short CHARSET_ID_278 = 278;
	public static final short CHARSET_ID_279 = 279;
	public static final short CHARSET_ID_351 = 351;
	public static final short CHARSET_ID_352 = 352;
	public static final short CHARSET_ID_353 = 353;
	public static final short CHARSET_ID_354 = 354;
	public static final short CHARSET_ID_368 = 368;
	public static final short CHARSET_ID_380 = 380;
	public static final short CHARSET_ID_381 = 381;
	public static final short CHARSET_ID_382 = 382;
	public static final short CHARSET_ID_383 = 383;
	public static final short CHARSET_ID_384 = 384;
	public static final short CHARSET_ID_385 = 385;
	public static final short CHARSET_ID_386 = 386;
	public static final short CHARSET_ID_390 = 390;
	public static final short CHARSET_ID_401 = 401;
	public static final short CHARSET_ID_500 = 500;
	public static final short CHARSET_ID_504 = 504;
	public static final short CHARSET_ID_505 = 505;
	public static final short CHARSET_ID_506 = 506;
	public static final short CHARSET_ID_507 = 507;
	public static final short CHARSET_ID_508 = 508;
	public static final short CHARSET_ID_509 = 509;
	public static final short CHARSET_ID_511 = 511;
	public static final short CHARSET_ID_514 = 514;
	public static final short CHARSET_ID_554 = 554;
	public static final short CHARSET_ID_555 = 555;
	public static final short CHARSET_ID_556 = 556;
	public static final short CHARSET_ID_557 = 557;
	public static final short CHARSET_ID_558 = 558;
	public static final short CHARSET_ID_559 = 559;
	public static final short CHARSET_ID_560 = 560;
	public static final short CHARSET_ID_561 = 561;
	public static final short CHARSET_ID_563 = 563;
	public static final short CHARSET_ID_565 = 565;
	public static final short CHARSET_ID_566 = 566;
	public static final short CHARSET_ID_567 = 567;
	public static final short CHARSET_ID_590 = 590;
	public static final short CHARSET_ID_797 = 797;
	public static final short CHARSET_ID_798 = 798;
	public static final short CHARSET_ID_829 = 829;
	public static final short CHARSET_ID_830 = 830;
	public static final short CHARSET_ID_831 = 831;
	public static final short CHARSET_ID_832 = 832;
	public static final short CHARSET_ID_833 = 833;
	public static final short CHARSET_ID_834 = 834;
	public static final short CHARSET_ID_835 = 835;
	public static final short CHARSET_ID_836 = 836;
	public static final short CHARSET_ID_840 = 840;
	public static final short CHARSET_ID_842 = 842;
	public static final short CHARSET_ID_845 = 845;
	public static final short CHARSET_ID_846 = 846;
	public static final short CHARSET_ID_850 = 850;
	public static final short CHARSET_ID_851 = 851;
	public static final short CHARSET_ID_852 = 852;
	public static final short CHARSET_ID_853 = 853;
	public static final short CHARSET_ID_860 = 860;
	public static final short CHARSET_ID_861 = 861;
	public static final short CHARSET_ID_862 = 862;
	public static final short CHARSET_ID_863 = 863;
	public static final short CHARSET_ID_864 = 864;
	public static final short CHARSET_ID_865 = 865;
	public static final short CHARSET_ID_866 = 866;
	public static final short CHARSET_ID_867 = 867;
	public static final short CHARSET_ID_870_ALT = 870;
	public static final short CHARSET_ID_871 = 871;
	public static final short CHARSET_ID_996 = 996;
	public static final short CHARSET_ID_997 = 997;
	public static final short CHARSET_ID_998 = 998;
	public static final short CHARSET_ID_1001 = 1001;
	public static final short CHARSET_ID_1830 = 1830;
	public static final short CHARSET_ID_1832 = 1832;
	public static final short CHARSET_ID_1833 = 1833;
	public static final short CHARSET_ID_1840 = 1840;
	public static final short CHARSET_ID_1842 = 1842;
	public static final short CHARSET_ID_1850 = 1850;
	public static final short CHARSET_ID_1852 = 1852;
	public static final short CHARSET_ID_1853 = 1853;
	public static final short CHARSET_ID_1860 = 1860;
	public static final short CHARSET_ID_1863 = 1863;
	public static final short CHARSET_ID_1864 = 1864;
	public static final short CHARSET_ID_1865 = 1865;
	public static final short CHARSET_ID_871_ALT = 871;
	/**
	 * The only state that defines identity: equals, hashCode and toString all read it.
	 */
	protected int charsetId;
	public int form;
	/**
	 * The base constructor leaves this at 0; getMaxCharSize returns whatever was stored here.
	 */
	public int maxCharSize;
	/**
	 * Public and mutable, so assigning another CharsetFactory changes what every later forId call
	 * returns.
	 */
	public static CharsetFactory factory = new DefaultItemFactory();
	public CharsetConverter(int charsetId) {
		this.charsetId = charsetId;
	}
	/**
	 * Counts characters from the high nibble of each lead byte and never checks the continuation
	 * bytes. Nibbles 0-7 advance one byte, 12-13 two and 14 three; every other nibble advances
	 * one. For 41 C3 A9 E2 82 AC the steps are 1, 2 and 3, giving 3. A multi-byte lead near the
	 * end can step past offset+length, which simply ends the loop.
	 */
	public static int countUtf8Chars(byte[] bytes, int offset, int length) {
		int count = 0;
		int pos = offset;
		while (pos < offset + length) {
			// Masking before the shift turns a negative (sign-extended) byte into a nibble from 8
			// to 15 instead of a negative number.
			switch ((bytes[pos] & 0xF0) >> 4) {
			case 0: // fall through
			case 1: // fall through
			case 2: // fall through
			case 3: // fall through
			case 4: // fall through
			case 5: // fall through
			case 6: // fall through
			case 7:
				pos += 1;
				break;

			case 8:      // fall through
			case 9:     // fall through
			case 10:  // fall through
				case 11:    // fall through
				default:
					pos += 1;
					break;

			case 12: // fall through
			case 13:
				pos += 2;
				break;
			case 14:
				pos += 3;
				break;
			}
			// Counted once per sequence, so for well-formed input the result equals the number of
			// chars decodeUtf8 writes.
			++count;
		}
		return count;
	}
	/**
	 * Decodes UTF-8 sequences of one to three bytes into chars. A lead byte whose high nibble is
	 * 15 (a four-byte lead) falls into the default case and raises the conversion error, just as a
	 * stray continuation byte does.
	 */
	public static char[] decodeUtf8(byte[] bytes, int offset, int length)
			throws SQLException {
		char[] chars;
		int pos = offset;
		int end = offset + length;
		int len;
		// Clamps the end, so a length that runs past the array decodes only the bytes that exist.
		if (end > bytes.length) {
			end = bytes.length;
		}
		// The first pass sizes the result exactly; len is then reused as the write index.
		len = countUtf8Chars(bytes, offset, end - offset);
		chars = new char[len];
		len = 0;
		while (pos < end) {
			byte b = bytes[pos++];
			int n = (b & 0xF0) / 16;
			switch (n) {
			case 12: // fall through
			case 13: {
				byte b2;
				if (pos >= end) {
					throwUtfConversionError();
				}
				b2 = bytes[pos++];
				// A continuation byte must have the form 10xxxxxx, that is (b2 & 0xC0) == 0x80.
				if ((b2 & 0xC0) != 128) {
					throwUtfConversionError();
				}
				// Joins 5 bits from the lead byte with 6 from the continuation byte: C3 A9 gives
				// (3 << 6) | 0x29 = 0xE9, which is 'é'.
				chars[len++] = (char) (((b & 0x1F) << 6) | (b2 & 0x3F));
				break;
			}
			case 14: {
				byte b2;
				byte b3;
				// Two more bytes are needed, so both pos and pos+1 must lie before end.
				if (pos + 1 >= end) {
					throwUtfConversionError();
				}
				b2 = bytes[pos++];
				b3 = bytes[pos++];
				if ((b2 & 0xC0) != 128 || (b3 & 0xC0) != 128) {
					throwUtfConversionError();
				}
				// Joins 4 + 6 + 6 bits: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
				chars[len++] = (char) (((b & 0xF) << 12) | ((b2 & 0x3F) << 6)
						| (b3 & 0x3F));
				break;
			}
			case 0: // fall through
			case 1: // fall through
			case 2: // fall through
			case 3: // fall through
			case 4: // fall through
			case 5: // fall through
			case 6: // fall through
			case 7:
				// Bytes 0x00-0x7F are ASCII and map to the same char value.
				chars[len++] = (char) b;
				break;

			// Reached for a continuation byte with no lead before it, or for a lead byte from F0
			// to FF.
			case 8:      // fall through
			case 9:     // fall through
			case 10:  // fall through
				case 11:    // fall through
				default:
					throwUtfConversionError();
			}
		}
		return chars;
	}
	/**
	 * Delegates to the subclass's toBytes; decodeChecked re-encodes through this method.
	 */
	public byte[] encode(String string) throws SQLException {
		return toBytes(string);
	}
	public abstract byte[] convert(CharsetConverter target, byte[] bytes,
			int offset, int length) throws SQLException;
	/**
	 * Gives the caller an array distinct from the input. When convert hands back the input array
	 * itself, a new array of the same size is allocated and filled from it.
	 */
	public byte[] convertCopy(CharsetConverter target, byte[] bytes,
			int offset, int length) throws SQLException {
		byte[] convertedBytes = convert(target, bytes, offset, length);
		if (convertedBytes == bytes) {
			convertedBytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, convertedBytes, 0, length);
		}
		return convertedBytes;
	}
	public abstract byte[] toBytes(String cad) throws SQLException;
	public abstract byte[] toBytesReplacing(String s);
	public abstract int readChar(ByteCursor string) throws SQLException;
	public abstract void writeChar(OutputBuffer string, int i) throws SQLException;
	/**
	 * Two converters are equal when their charset ids match, whatever their subclass. hashCode
	 * returns that same id, so equal converters hash alike.
	 */
	public boolean equals(Object object) {
		return object instanceof CharsetConverter
				&& charsetId == ((CharsetConverter) object).charsetId;
	}
	/**
	 * decodeChecked calls this when its round trip fails; the converter itself is passed to
	 * DbError.raise together with the error code.
	 */
	public static void throwIncompatibleCharset(CharsetConverter converter)
			throws SQLException {
		DbError.raise(55, converter);
	}
	public static void throwUtfConversionError() throws SQLException {
		DbError.raise(37, "failUTFConversion");
	}
	public int getCharsetId() {
		return charsetId;
	}
	public int getConversionRatio(CharsetConverter c) {
		throw new Error("oracle.sql.CharacterSet.getRationTo Not Implemented");
	}
	public int getMaxCharSize() {
		return maxCharSize;
	}
	public int hashCode() {
		return charsetId;
	}
	public abstract boolean isCompatibleForm(CharsetConverter c);
	public abstract boolean isIncompatibleForm(CharsetConverter c);
	/**
	 * The base answer is true for any input; subclasses can override it to validate.
	 */
	public boolean isValidSubset(byte[] bytes, int offset, int length) {
		return true;
	}
	/**
	 * Encodes chars as UTF-8 into bytes starting at index o and returns the number of bytes
	 * written. Out-of-range offset, length and o are clamped rather than rejected. Each char is
	 * encoded on its own: up to 0x7F takes one byte, up to 0x7FF two, anything higher three, so a
	 * surrogate pair becomes two three-byte groups.
	 */
	public static int encodeJavaChars(char[] chars, int offset, int length,
			byte[] bytes, int o) throws SQLException {
		int start = offset;
		int end = offset + length;
		int outLength = 0;
		int len;
		if (start < 0) {
			start = 0;
		}
		if (end > chars.length) {
			end = chars.length;
		}
		if (o < 0) {
			o = 0;
		}
		len = 0;
		// The first pass measures the output so the capacity check comes before any byte is
		// written.
		for (int i = start; i < end; i += 1) {
			int charval = chars[i];
			if (charval >= 0 && charval <= 127) {
				len += 1;
			} else if (charval > 0x7FF) {
				len += 3;
			} else {
				len += 2;
			}
		}
		if (len + o > bytes.length) {
			DbError.raise(38, "JavaCharsToCHARBytes");
		}
		outLength = o;
		for (int i = start; i < end; i += 1) {
			int charval = chars[i];
			if (charval >= 0 && charval <= 127) {
				bytes[outLength++] = (byte) charval;
			} else if (charval > 0x7FF) {
				// For example '€' (0x20AC) yields E2, 82, AC.
				bytes[outLength++] = (byte) (0xE0 | ((charval >> 12) & 0xF));
				bytes[outLength++] = (byte) (0x80 | ((charval >> 6) & 0x3F));
				bytes[outLength++] = (byte) (0x80 | ((charval >> 0) & 0x3F));
			} else {
				// For example 'é' (0xE9) yields 0xC0 | 3 = C3 and 0x80 | 0x29 = A9.
				bytes[outLength++] = (byte) (0xC0 | ((charval >> 6) & 0x1F));
				bytes[outLength++] = (byte) (0x80 | ((charval >> 0) & 0x3F));
			}
		}
		// outLength started at o, so subtracting o gives the count of bytes written rather than
		// the end index.
		return outLength - o;
	}
	public static CharsetConverter forId(int charsetId) {
		return factory.create(charsetId);
	}
	/**
	 * Grows buffer.buffer by doubling from its current length until count + length fits, then
	 * copies the first count bytes across. With an array of 16, count 10 and 20 more bytes needed,
	 * 30 bytes are required and the new array holds 32. A new array is made on every call, even
	 * when the old one already fits.
	 */
	public static void ensureCapacity(OutputBuffer buffer, int length) {
		int capacity = buffer.buffer.length;
		int requiredLength = length + buffer.count;
		while (capacity > 0 && capacity < requiredLength) {
			capacity *= 2;
		}
		byte[] oldBuffer = buffer.buffer;
		buffer.buffer = new byte[capacity];
		System.arraycopy(oldBuffer, 0, buffer.buffer, 0, buffer.count);
	}
	/**
	 * Sizes the array with utf8Length, which applies the same one/two/three-byte rule as
	 * encodeJavaChars. The array is therefore filled exactly, and the capacity check inside
	 * encodeJavaChars passes.
	 */
	public static byte[] toUtf8Bytes(String s) {
		int length = s.length();
		byte[] bytes;
		char[] chars;
		bytes = new byte[utf8Length(s)];
		chars = new char[length];
		s.getChars(0, length, chars, 0);
		try {
			encodeJavaChars(chars, 0, length, bytes, 0);
		} catch (SQLException ex) {
		}
		return bytes;
	}
	/**
	 * Must stay in step with the measuring loop in encodeJavaChars, or toUtf8Bytes would allocate
	 * the wrong size. For "aé€" the result is 1 + 2 + 3 = 6.
	 */
	public static int utf8Length(String s) {
		int len = 0;
		int slen = s.length();
		for (int i = 0; i < slen; i += 1) {
			char c = s.charAt(i);
			if (c >= 0 && c <= 127) {
				len += 1;
			} else if (c > 0x7FF) {
				len += 3;
			} else {
				len += 2;
			}
		}
		return len;
	}
	/**
	 * The name is a fixed prefix followed by the numeric id.
	 */
	public String toString() {
		return new StringBuffer("oracle-character-set-").append(charsetId).toString();
	}
	/**
	 * Strict decoding by round trip. The bytes are decoded leniently, re-encoded through encode,
	 * and rejected unless the result matches the input exactly in length and in every byte. This
	 * catches bytes that the lenient decode could only replace, as long as the replacement does
	 * not encode back to those same bytes.
	 */
	public String decodeChecked(byte[] bytes, int offset, int length)
			throws SQLException {
		String s = decode(bytes, offset, length);
		byte[] convertedBytes;
		int i;
		convertedBytes = encode(s);
		if (length != convertedBytes.length) {
			throwIncompatibleCharset(this);
		}
		for (i = 0; i < length; i += 1) {
			if (convertedBytes[i] != bytes[offset + i]) {
				throwIncompatibleCharset(this);
			}
		}
		return s;
	}
	/**
	 * Decodes leniently: bytes that map to no character give the replacement character.
	 */
	public String decode(byte[] data, int offset, int length) {
		return toStringReplacing(data, offset, length);
	}
	public abstract String toStringStrict(byte[] bytes, int offset, int count) throws SQLException;
	public abstract String toStringReplacing(byte[] bytes, int offset, int count);
	/**
	 * Returns the input array itself when it already is exactly the requested range, and otherwise
	 * a copy, so callers must not assume a fresh array.
	 */
	public static byte[] trimBytes(byte[] bytes, int offset, int length) {
		byte[] trimmed;
		if (bytes.length == length && offset == 0) {
			trimmed = bytes;
		} else {
			trimmed = new byte[length];
			System.arraycopy(bytes, offset, trimmed, 0, length);
		}
		return trimmed;
	}
}
