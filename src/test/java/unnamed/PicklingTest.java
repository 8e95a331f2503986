package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class PicklingTest {

    private static ArrayType raw(int maxLength) {
        ArrayType t = new ArrayType();
        t.maxLength = maxLength;
        return t;
    }

    private static SubAdtType varray(String name, int maxElements) throws SQLException {
        SubAdtType t = new SubAdtType(name, null);
        t.kind = SubAdtType.KIND_VARRAY;
        t.maxElements = maxElements;
        t.elementType = raw(10);
        new ObjectTypeDescriptor(name, t, new byte[] { 1 });
        return t;
    }

    private static byte[] pickle(SqlType type, Datum value) throws SQLException {
        PickleContext ctx = new PickleContext();
        int size = type.calcSize81(ctx, value);
        ctx.resetOutput(size);
        type.calcPickleSize(ctx, value);
        byte[] image = ctx.toByteArray();
        assertEquals(size, image.length);
        return image;
    }

    @Test
    void collectionsAndObjectsRoundTripThroughTheirImages() throws SQLException {
        SubAdtType codes = varray("SCOTT.CODES", 5);
        StructImpl value = new StructImpl(ObjectTypeDescriptor.lookup("SCOTT.CODES", null), null,
                new Object[] { new byte[] { 1, 2 }, null, "AB" });
        StructImpl back = (StructImpl) codes.unpickle812(new PickleContext(pickle(codes, value)));
        assertEquals(3, back.getElements().length);
        assertArrayEquals(new byte[] { 1, 2 }, back.getElements()[0].getBytes());
        assertNull(back.getElements()[1]);
        assertEquals("4142", back.getElements()[2].stringValue());

        UptType upt = new UptType("SCOTT.CODES", null);
        upt.typCode = UptType.CODE_COLLECTION;
        upt.subtype = codes;
        StructImpl viaUpt = (StructImpl) upt.readDatum(new PickleContext(pickle(upt, value)));
        assertEquals("4142", viaUpt.getElements()[2].stringValue());

        AdtType person = new AdtType("SCOTT.PERSON", null);
        person.attributes = new SqlType[] { raw(4), codes };
        RefDescriptor personType = new RefDescriptor("SCOTT.PERSON", person, new byte[] { 2 });
        StructDatum p = new StructDatum(personType, (DbConnection) null, new Object[] { new byte[] { 9 }, value });
        byte[] image = p.getImage();
        StructDatum q = (StructDatum) person.unpickle812(new PickleContext(image));
        assertArrayEquals(new byte[] { 9 }, q.getAttributes()[0].getBytes());
        assertEquals(3, ((StructImpl) q.getAttributes()[1]).getElements().length);
    }

    @Test
    void valuesBeyondTheirTypesLimitsAreRefused() throws SQLException {
        SubAdtType small = varray("SCOTT.PAIR", 2);
        StructImpl three = new StructImpl(ObjectTypeDescriptor.lookup("SCOTT.PAIR", null), null,
                new Object[] { "A", "B", "C" });
        assertEquals(71, assertThrows(SQLException.class, () -> pickle(small, three)).getErrorCode());
        StructImpl tooLong = new StructImpl(ObjectTypeDescriptor.lookup("SCOTT.PAIR", null), null,
                new Object[] { "ABCDEFGHIJKL" });
        assertEquals(72, assertThrows(SQLException.class, () -> pickle(small, tooLong)).getErrorCode());
        assertEquals(52, assertThrows(SQLException.class, () -> ObjectTypeDescriptor.lookup("SCOTT.NONE", null)).getErrorCode());
    }

    /** The out-of-line collection image: reference, payload, then the inline elements. */
    private static byte[] collectionImage(boolean cutShort) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.write(new byte[2]);
        out.writeInt(1);
        out.write(1);
        out.writeInt(0);
        out.writeInt(2);
        out.write(0);
        out.write(0);
        out.writeInt(2);
        out.write(new byte[] { 7, 8 });
        out.write(1);
        if (!cutShort)
            out.writeInt(0);
        return bytes.toByteArray();
    }

    @Test
    void aCollectionImageIsReadAndATruncatedOneRefused() throws Exception {
        SubAdtType codes = varray("SCOTT.STREAMED", 5);
        StructImpl value = (StructImpl) codes.unpickleBytes(collectionImage(false));
        assertArrayEquals(new byte[] { 7, 8 }, value.getElements()[0].getBytes());
        assertNull(value.getElements()[1]);
        assertThrows(SQLException.class, () -> codes.unpickleBytes(collectionImage(true)));
    }

    /** An empty BLOB still fills its fixed-size chunk, so the attribute after it is read whole. */
    @Test
    void anEmptyBlobInACollectionLeavesTheNextAttributeIntact() throws Exception {
        AdtType pair = new AdtType("SCOTT.LOBPAIR", null);
        pair.attributes = new SqlType[] { new BfileType(null), raw(4) };
        new RefDescriptor("SCOTT.LOBPAIR", pair, new byte[] { 3 });
        SubAdtType pairs = varray("SCOTT.LOBPAIRS", 5);
        pairs.elementType = pair;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.write(new byte[2]);
        out.writeInt(1);
        out.write(1);
        out.writeInt(0);
        out.writeInt(1);
        out.write(0);
        out.write(0);
        out.writeInt(2);
        out.write(0);
        out.write(0);
        out.writeShort(0);
        out.write(new byte[(int) BfileType.chunkLength - 2]);
        out.write(0);
        out.writeInt(2);
        out.write(new byte[] { 5, 6 });
        StructImpl value = (StructImpl) pairs.unpickleBytes(bytes.toByteArray());
        Datum[] attributes = ((StructDatum) value.getElements()[0]).getAttributes();
        assertNull(attributes[0]);
        assertArrayEquals(new byte[] { 5, 6 }, attributes[1].getBytes());
    }
}
