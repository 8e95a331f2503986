package unnamed;

import java.sql.SQLException;

public class QualifiedName {

	public static boolean DEBUG = false;

	
	public String fullName;

	
	public boolean isCached;

	
	public String schema;

	
	public String simpleName;

	
	public int openMode;

	
	/**
	 * Quotes are stripped, so "Ab"."Cd" gives schema Ab, simple name Cd and full name Ab.Cd.
	 * openMode starts at 2 and isCached at false.
	 */
	public QualifiedName(String fullName, DbConnection c) throws SQLException {
		parseName(fullName, c);   
		this.openMode = 2;
		this.isCached = false;
	}

	
	public String getFullName() throws SQLException{
		return fullName;
	}

	
	public String getSchema() throws SQLException {        
		return schema;
	}

	
	public String getSimpleName() throws SQLException {
		return simpleName;
	}

	
	public int getOpenMode() throws SQLException {
		return openMode;
	}
	
	
	private void parseName(String name, DbConnection c) throws SQLException {
		String[] schemaBuf = new String[1];
		String[] nameBuf = new String[1];

		if(splitQualifiedName(name,schemaBuf, nameBuf)) {
			schema = schemaBuf[0];
			simpleName = nameBuf[0];
		} else {
			// With no schema in the name, the connection's default schema is used.
			schema = c.getDefaultSchema();
			simpleName = nameBuf[0];
		}
		
		if (DEBUG)
		    System.out.println("schema = " + schema + " simple = " + simpleName);

		fullName = schema + "." + simpleName;
	}
		
	
	/**
	 * Returns true only when a schema was found; name[0] is set on every non-null path. A null
	 * name returns false and leaves both arrays untouched.
	 */
	public static boolean splitQualifiedName(String sql_name, String[] schema, String[] name) throws SQLException {
		if (sql_name == null) { 
			return false;
		}

		if (schema == null || schema.length < 1 || name == null || name.length < 1) {
			DbError.raiseErrorCode(68);
		}

		if (DEBUG)
			System.out.println("sql_name = "+ sql_name);

		int len = sql_name.length();
		int index1 = sql_name.indexOf("\"");
		int index2 = sql_name.indexOf("\"", index1+1);
		int index3 = -1;

		if (index1 < 0) {
			// the whole name is unquoted
			int index = sql_name.indexOf(".");

			if (index < 0) {
				// no schema name was specified
				name[0] = sql_name;
				return false;
			} else {
				// schema name and simple name are separated by a dot
				schema[0] = sql_name.substring(0, index);
				name[0] = sql_name.substring(index+1);
				return true;
			}
		} else if (index1 == 0) {
			// the first name is quoted
			if (index2 == len-1) {
				// the quoted name ends at the end of the string
				name[0] = sql_name.substring(index1+1, index2);
				return false;        // unqualified name
			} else {
				// a dot comes after the closing quote
				index3 = sql_name.indexOf(".", index2);
				schema[0] = sql_name.substring(index1+1, index2);
			} 
		} else {
			// the first name is not quoted
			schema[0] = sql_name.substring(0, sql_name.indexOf("."));
			name[0] = sql_name.substring(index1+1, index2);
			return true;
		}
		
		// figure out where the simple name begins
		int index4 = sql_name.indexOf("\"", index3);
		int index5 = sql_name.indexOf("\"", index4+1);

		if (index4 < 0) {
		      name[0] = sql_name.substring(index3+1);
		} else {
		      name[0] = sql_name.substring(index4+1, index5);
		}

		return true;
	}
}
