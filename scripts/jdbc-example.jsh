// The JDBC subset without a database server (README, "JDBC driver subset"):
//   jshell --class-path target/classes scripts/jdbc-example.jsh
import unnamed.*;
OracleNumber a = new OracleNumber(new java.math.BigDecimal("12.5")), b = new OracleNumber(-4);
System.out.println("12.5 + -4 = " + a.add(b).toDecimalString() + ", 12.5 * -4 = " + a.multiply(b).toDecimalString() + ", 12.5 / -4 = " + a.divide(b).toDecimalString());
String text = "Gr\u00fc\u00dfe, \u20ac5";
CharsetConverter utf8 = CharsetConverter.forId(871);
byte[] bytes = utf8.toBytes(text);
String back = utf8.toStringStrict(bytes, 0, bytes.length);
System.out.println("charset 871: " + bytes.length + " bytes, back: " + back + " (same text: " + back.equals(text) + ")");
System.out.println("RAW as hex: " + new RawValue(bytes).stringValue());
/exit
