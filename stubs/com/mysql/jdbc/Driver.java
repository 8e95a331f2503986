package com.mysql.jdbc;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the MySQL driver class that the servers load by name: it hands every call on to
 * MariaDB's JDBC driver (org.mariadb.jdbc.Driver, from Maven Central).
 */
public class Driver implements java.sql.Driver {
	private final java.sql.Driver target = new org.mariadb.jdbc.Driver();

	public Connection connect(String url, Properties info) throws SQLException { return target.connect(url, info); }
	public boolean acceptsURL(String url) throws SQLException { return target.acceptsURL(url); }
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException { return target.getPropertyInfo(url, info); }
	public int getMajorVersion() { return target.getMajorVersion(); }
	public int getMinorVersion() { return target.getMinorVersion(); }
	public boolean jdbcCompliant() { return target.jdbcCompliant(); }
	public Logger getParentLogger() throws SQLFeatureNotSupportedException { return target.getParentLogger(); }
}
