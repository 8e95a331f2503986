/*
 * Holds the raw bytes of an SQL REF together with the descriptor of its target type. getObject and
 * getObject(Map) dereference it by running a query that binds this REF and reads back the target
 * StructDatum. setObject turns a Java object into a StructDatum and writes it through the REF with
 * a PL/SQL pickler call. Both paths take their connection from the descriptor, not from the
 * connection field.
 */
package unnamed;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * A SQL REF value. The target object is read and updated through the
 * connection of the associated descriptor.
 */

public class RefValue extends Datum implements Ref
{
    public static final boolean DEBUG = false;

    /**
     * conn must be a non-null DbConnection. A null conn is passed to DbError.raise with code 8,
     * and any other Connection type fails the cast.
     */
    public RefValue (RefDescriptor descriptor, Connection conn, byte[] value) throws SQLException
    {
        super(value);

        if (conn != null)
          this.connection = (DbConnection) conn;
        else
          DbError.raise(8, "Connection is null");

        this.descriptor = descriptor;
        this.connection = (DbConnection)conn;
    }

    /**
     * Ref method
     */

    public String getBaseTypeName() throws SQLException
    {
        if (descriptor != null)
            return descriptor.getTypeName();
        else
            return null;
    }

    public DbConnection getConnection()
    {
        // Returns the descriptor's connection, which need not be the one passed to the
        // constructor.
        if (descriptor != null)
            return descriptor.getConnection();
        else
            return null;
    }

    public RefDescriptor getDescriptor() throws SQLException
    {
        return descriptor;
    }

    /**
     * Executes 'select deref(?) from dual' to get the target object
     */

    public StructDatum loadDereferenced() throws SQLException
    {
        StructDatum returnValue;

        // Dereferencing needs the descriptor's connection, so a missing descriptor raises code 52.
        if (descriptor == null)
          DbError.raise(52, "no descriptor");

        byte [] ref = getRawBytes();
        // A REF with no bytes dereferences to null, and no query is run.
        if (ref == null)
          return null;

	DbConnection conn = descriptor.getConnection();

        PreparedStatement st=null;
        ResultSet rset=null;

        // The REF is bound as a REF-typed parameter 1, and the single selected column holds the
        // target object.
        st = conn.prepareStatement("select deref(?) from dual");
	((StatementBinder)st).bindRefType(1);
	((StatementBinder)st).bindValue(1, this);

	rset = st.executeQuery();
	rset.next();
        returnValue = ((ResultSetBase)rset).getRowIdValue(1);
        rset.close();
        rset = null;
        st.close();
        st = null;

        return returnValue;
    }

    public Object getObject() throws SQLException
    {
        // A null dereference result gives null instead of a Java object.
        StructDatum structDatum = this.loadDereferenced();
        if (structDatum != null)
          return structDatum.toJavaObject();
        else
          return null;
    }

    public Object getObject(Map map) throws SQLException
    {
        StructDatum structDatum = this.loadDereferenced();
        if (structDatum != null)
          return structDatum.toJavaObject(map);
        else
          return null;
    }

    public boolean isSupportedClass(Class csClass)
    {
        // Always false, whatever class is asked about.
        return false;
    }

    public Object newArray(int size)
    {
        return new RefValue[size];
    }

    /**
     * Setting the value of a RefValue always involves updating the database.
     */

    public void setObject(Object object) throws SQLException
    {
        // use Dbms_Pickler

        if (descriptor == null)
          DbError.raise(52, "no descriptor");

	DbConnection conn = descriptor.getConnection();

        // A datum built without a type takes this REF's descriptor, so its image and the TDO
        // describe the same type.
        StructDatum datum = StructDatum.fromObject(object, conn);
        if (datum.getDescriptor() == null)
          datum.setDescriptor(this.descriptor);

        byte [] val = datum.getImage();
        byte [] tdo = descriptor.getTdo().getImage();

        CallableStatement stmt = null;

        try
          {
            stmt = conn.prepareCall
              (" begin ? := dbms_pickler.update_through_ref (?, ?, ?, ?); end; ");

            // Parameter 1 is the procedure's status, read back as an int; java.sql.Types value 2
            // is NUMERIC.
            stmt.registerOutParameter (1, 2);
            stmt.setBytes (2, this.getBytes());
            stmt.setInt (3, 0);
            stmt.setBytes (4, tdo);
            stmt.setBytes (5, val);
            stmt.execute();

            int err=0;
            // A nonzero status raises code 77 with the text "ORA-" plus the number; for example,
            // 1403 gives "ORA-1403".
            if ((err = stmt.getInt(1)) != 0)
              DbError.raiseWithMessage(77, new StringBuffer("ORA-").append(err).toString());
          }
        finally
          {
            // Runs whether execute or the status check throws, so the statement is closed on each
            // path.
            if (stmt != null)
              stmt.close();
            stmt = null;
          }
    }

    /**
     * The Java value of a REF is the RefValue itself.
     */
    public Object toJavaObject() throws SQLException
    {
        // A REF maps to itself, not to its target object; getObject dereferences it.
        return this;
    }

    /**
     * The descriptor for the REF.  It may be null.
     */

    public RefDescriptor descriptor;

    /**
     * Set only by the constructor; getConnection reads the descriptor's connection instead.
     */
    public DbConnection connection;
}
