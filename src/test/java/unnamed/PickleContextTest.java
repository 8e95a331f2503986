package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class PickleContextTest {

    @Test
    void lengthsAndBytesReadBackAsWritten() {
        PickleContext out = new PickleContext();
        out.resetOutput(16);
        byte[] longValue = new byte[300];
        longValue[299] = 7;
        int size = out.writeLength(3) + out.writeRaw(new byte[] { 1, 2, 3 }) + out.writeNullFlag()
                + out.writeLength(longValue.length) + out.writeRaw(longValue);
        byte[] image = out.toByteArray();
        assertEquals(image.length, size);
        assertEquals(1 + 3 + 1 + 5 + 300, size);

        PickleContext in = new PickleContext(image);
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readNullableBytes());
        assertNull(in.readNullableBytes());
        assertArrayEquals(longValue, in.readNullableBytes());
    }

    @Test
    void aTruncatedImageIsRefused() {
        PickleContext out = new PickleContext();
        out.resetOutput(16);
        out.writeLength(10);
        out.writeRaw(new byte[] { 1, 2, 3, 4 });
        PickleContext in = new PickleContext(out.toByteArray());
        assertThrows(Error.class, in::readNullableBytes);
    }

    @Test
    void twoByteValuesReadUnsigned() throws Exception {
        UnpickleStream in = new UnpickleStream(new ByteArrayInputStream(new byte[] { (byte) 0x80, 1, (byte) 0xff, (byte) 0xff }), null, null, true);
        assertEquals(32769, in.readUInt16());
        assertEquals(65535, in.readUInt16());
        assertEquals(4, in.bytesRead);
    }
}
