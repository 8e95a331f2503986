package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;

class ServerFreeJdbcTest {

    @Test
    void qualifiedNamesSplitIntoSchemaAndName() throws SQLException {
        QualifiedName q = new QualifiedName("\"Scott\".\"Emp Type\"", null);
        assertEquals("Scott", q.getSchema());
        assertEquals("Emp Type", q.getSimpleName());
        assertEquals("Scott.Emp Type", q.getFullName());
        QualifiedName plain = new QualifiedName("SCOTT.EMP_T", null);
        assertEquals("SCOTT", plain.getSchema());
        assertEquals("EMP_T", plain.getSimpleName());
    }

    @Test
    void conversionsBetweenTheDatabaseAndJavaCharacters() throws Exception {
        DBConversion utf8 = new DBConversion((short) 832, (short) 871);
        String text = "A\u65e5\u672c";
        byte[] bytes = utf8.stringToCharBytes(text);
        assertArrayEquals(text.getBytes(Charset.forName("UTF-8")), bytes);
        assertEquals(text, utf8.charBytesToString(bytes, bytes.length));

        InputStream ucs2 = utf8.wrapInputStream(new ByteArrayInputStream(bytes), 1);
        assertArrayEquals(text.getBytes(Charset.forName("UTF-16BE")), ucs2.readAllBytes());
        char[] chars = new char[8];
        int n = utf8.toCharReader(new ByteArrayInputStream(bytes), 8).read(chars);
        assertEquals(text, new String(chars, 0, n));

        assertThrows(SQLException.class, () -> new DBConversion((short) 832, (short) 2));
    }

    @Test
    void aCharacterSplitAcrossReadsStillReadsToTheLimit() throws Exception {
        DBConversion utf8 = new DBConversion((short) 832, (short) 871);
        String text = "A".repeat(2047) + "\u65e5xyz";
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        InputStream ucs2 = utf8.wrapInputStreamRange(new ByteArrayInputStream(bytes), 1, bytes.length);
        assertArrayEquals(text.getBytes(Charset.forName("UTF-16BE")), ucs2.readAllBytes());
    }

    @Test
    void rowCachesAndBindSetsHoldTheirValues() throws SQLException {
        VectorRowCache cache = new VectorRowCache();
        cache.setValue(2, 3, "x");
        assertEquals("x", cache.getValue(2, 3));
        cache.removeRow(1);
        assertEquals("x", cache.getValue(1, 3));

        ParamSet binds = new ParamSet(null, 1, 0);
        binds.allocColumn(0);
        ValueAccessor a = new ValueAccessor();
        a.setData(false, new byte[] { 1 });
        ValueAccessor b = new ValueAccessor();
        b.setData(true, null);
        assertEquals(1, binds.addItem(a, 0));
        assertEquals(2, binds.addItem(b, 0));
        assertArrayEquals(new byte[] { 1 }, binds.getBytes(0, 0));
        assertTrue(binds.isItemFlagged(0, 1));
        assertEquals(89, assertThrows(SQLException.class, () -> new ParamSet(null, 1, 2).addItem(a, 0)).getErrorCode());
    }

    @Test
    void aBlobStreamWritesFromThePositionItIsAskedFor() throws Exception {
        // The session's protocol records where each chunk is written; its buffer holds 4 bytes.
        List<Long> offsets = new ArrayList<>();
        WireProtocol protocol = (WireProtocol) Enhancer.create(WireProtocol.class, (MethodInterceptor) (self, method, args, proxy) -> {
            if (method.getName().equals("writeBlobAt")) {
                offsets.add((Long) args[1]);
                return (long) ((byte[]) args[2]).length;
            }
            return method.getName().equals("getMaxBufferSize") ? 4 : null;
        });
        DbConnection connection = (DbConnection) Enhancer.create(DbConnection.class, (MethodInterceptor) (self, method, args, proxy) -> null);
        connection.protocol = protocol;
        BlobLocator blob = new BlobLocator(connection, new byte[] { 7 });
        try (OutputStream out = blob.setBinaryStream(10)) {
            out.write(new byte[] { 1, 2, 3, 4, 5, 6 });
        }
        assertEquals(List.of(10L, 14L), offsets);
        try (OutputStream out = blob.setBinaryStream(3_000_000_000L)) {
            out.write(1);
        }
        assertEquals(3_000_000_000L, offsets.get(2));
    }
}
