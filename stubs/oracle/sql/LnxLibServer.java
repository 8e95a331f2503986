/*
 * Stand-in for oracle.sql.LnxLibServer, the NUMBER arithmetic that the database's own Java VM
 * runs natively (OracleNumber picks it when the oracle.jserver.version property is set). Outside
 * that VM there is no native library, so it does the same work with the pure-Java engine.
 */
package oracle.sql;

import unnamed.DefaultNumericEngine;

public class LnxLibServer extends DefaultNumericEngine {
}
