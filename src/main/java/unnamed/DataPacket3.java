package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One instruction read back from a received packet: the instruction header (magic, command id),
 * its type code, the id of the connection that sent the packet, and the value in the field of its
 * type. Written by the InstructionReaders writers.
 */
public class DataPacket3
{
	private int magic;
	private int commandId;
	private int packetNumber;
	private int sessionId;

	public boolean enabled;
	public byte byteValue;
	public short shortValue;
	public int intValue;
	public long longValue;
	public float floatValue;
	public double doubleValue;
	public String text;
	public boolean[] boolArray;
	public byte[] byteArray;
	public short[] shortArray;
	public int[] intArray;
	public long[] longArray;
	public float[] floatArray;
	public double[] doubleArray;
	public String[] stringArray;

	public int getMagic()
	{
		return magic;
	}

	public int getCommandId()
	{
		return commandId;
	}

	/** The type code of the value. */
	public int getPacketNumber()
	{
		return packetNumber;
	}

	/** The connection id the packet came from. */
	public int getSessionId()
	{
		return sessionId;
	}

	/** Reads one instruction: int header, byte command id, byte type code, then the value. */
	public static DataPacket3 read(DataInputStream dis, int sessionId) throws IOException
	{
		DataPacket3 p = new DataPacket3();
		p.sessionId = sessionId;
		p.magic = dis.readInt();
		p.commandId = dis.readUnsignedByte();
		p.packetNumber = dis.readUnsignedByte();
		int n;
		switch (p.packetNumber)
		{
			case 0: p.enabled = dis.readBoolean(); break;
			case 1: p.byteValue = dis.readByte(); break;
			case 2: p.shortValue = dis.readShort(); break;
			case 3: p.intValue = dis.readInt(); break;
			case 4: p.longValue = dis.readLong(); break;
			case 8: p.floatValue = dis.readFloat(); break;
			case 9: p.doubleValue = dis.readDouble(); break;
			case 10: p.text = dis.readUTF(); break;
			case 67: p.intArray = new int[] { dis.readInt(), dis.readInt() }; break;
			case 16:
				if ((n = dis.readInt()) < 0) break;
				p.boolArray = new boolean[n];
				for (int i = 0; i < n; i++) p.boolArray[i] = dis.readBoolean();
				break;
			case 17:
				if ((n = dis.readInt()) < 0) break;
				p.byteArray = new byte[n];
				dis.readFully(p.byteArray);
				break;
			case 18:
				if ((n = dis.readInt()) < 0) break;
				p.shortArray = new short[n];
				for (int i = 0; i < n; i++) p.shortArray[i] = dis.readShort();
				break;
			case 19:
				if ((n = dis.readInt()) < 0) break;
				p.intArray = new int[n];
				for (int i = 0; i < n; i++) p.intArray[i] = dis.readInt();
				break;
			case 20:
				if ((n = dis.readInt()) < 0) break;
				p.longArray = new long[n];
				for (int i = 0; i < n; i++) p.longArray[i] = dis.readLong();
				break;
			case 24:
				if ((n = dis.readInt()) < 0) break;
				p.floatArray = new float[n];
				for (int i = 0; i < n; i++) p.floatArray[i] = dis.readFloat();
				break;
			case 25:
				if ((n = dis.readInt()) < 0) break;
				p.doubleArray = new double[n];
				for (int i = 0; i < n; i++) p.doubleArray[i] = dis.readDouble();
				break;
			case 26:
				if ((n = dis.readInt()) < 0) break;
				p.stringArray = new String[n];
				for (int i = 0; i < n; i++) p.stringArray[i] = dis.readUTF();
				break;
			default:
				throw new IOException("Unknown instruction type " + p.packetNumber);
		}
		return p;
	}
}
