package unnamed;

import java.sql.SQLException;

/**
 * The arithmetic of NUMBER values in their byte form, for OracleNumber. Each call takes and
 * gives the stored byte form.
 */
public interface NumericEngine {
    byte[] lnxabs(byte[] n) throws SQLException;
    byte[] lnxacos(byte[] n) throws SQLException;
    byte[] lnxadd(byte[] a, byte[] b) throws SQLException;
    byte[] lnxasin(byte[] n) throws SQLException;
    byte[] lnxatan(byte[] n) throws SQLException;
    byte[] lnxatan2(byte[] a, byte[] b) throws SQLException;
    byte[] lnxbex(byte[] a, byte[] b) throws SQLException;
    byte[] lnxcos(byte[] n) throws SQLException;
    byte[] lnxcsh(byte[] n) throws SQLException;
    byte[] lnxdec(byte[] n) throws SQLException;
    byte[] lnxdiv(byte[] a, byte[] b) throws SQLException;
    byte[] lnxexp(byte[] n) throws SQLException;
    byte[] lnxflo(byte[] n) throws SQLException;
    byte[] lnxceil(byte[] n) throws SQLException;
    byte[] lnxfpr(byte[] n, int precision) throws SQLException;
    byte[] lnxinc(byte[] n) throws SQLException;
    byte[] lnxln(byte[] n) throws SQLException;
    byte[] lnxlog(byte[] n, byte[] base) throws SQLException;
    byte[] lnxmod(byte[] a, byte[] b) throws SQLException;
    byte[] lnxmul(byte[] a, byte[] b) throws SQLException;
    byte[] lnxneg(byte[] n) throws SQLException;
    byte[] lnxpow(byte[] n, int exponent) throws SQLException;
    byte[] lnxrou(byte[] n, int places) throws SQLException;
    byte[] lnxsca(byte[] n, int precision, int scale, boolean[] rounded) throws SQLException;
    byte[] lnxshift(byte[] n, int places) throws SQLException;
    byte[] lnxsin(byte[] n) throws SQLException;
    byte[] lnxsnh(byte[] n) throws SQLException;
    byte[] lnxsqr(byte[] n) throws SQLException;
    byte[] lnxsub(byte[] a, byte[] b) throws SQLException;
    byte[] lnxtan(byte[] n) throws SQLException;
    byte[] lnxtnh(byte[] n) throws SQLException;
    byte[] lnxtru(byte[] n, int places) throws SQLException;
    byte[] lnxcpn(String sign, boolean checkInvalid, int exponent, boolean checkOverflow, int precision, String digits) throws SQLException;
    byte[] lnxfcn(String function, String input, String format) throws SQLException;
    String lnxnfn(byte[] n, String format, String language) throws SQLException;
    String lnxnuc(byte[] n, String currency) throws SQLException;
    byte[] lnxren(double value);
    double lnxnur(byte[] n);
    byte[] lnxmin(long value);
    long lnxsni(byte[] n) throws SQLException;
}
