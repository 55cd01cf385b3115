/*
 * Reads big-endian primitives and modified UTF-8 strings from an in-memory byte array through a
 * DataInputStream, as the InputReader implementation. The stream starts as null, so setStream must
 * be called before any read. close releases the stream and sets it back to null, so reading again
 * needs another setStream.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataReader implements InputReader {

    private DataInputStream input = null;

    public void setStream(ByteArrayInputStream str) {
        input = new DataInputStream(str);


    }

    /**
     * Counts of zero or less leave the stream untouched.
     */
    public void skipBytes(int value) throws IOException {
        if (value > 0) {
            input.skipBytes(value);
        }
    }

    public void skipRemaining(int value) throws IOException {
        if (value > 0) {
            input.skipBytes(value);
        }
    }

    /**
     * Fills the whole given array and returns that same array; if fewer bytes remain, readFully
     * throws EOFException.
     */
    public byte[] readBytes(byte[] val) throws IOException {
        input.readFully(val);
        return val;
    }

    public boolean readBoolean() throws IOException {
        return input.readBoolean();
    }

    public float readFloat() throws IOException {
        return input.readFloat();
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public short readShort() throws IOException {
        return input.readShort();
    }

    public byte readByte() throws IOException {
        return input.readByte();
    }

    public long readLong() throws IOException {
        return input.readLong();
    }

    public String readUTF() throws IOException {
        return input.readUTF();
    }

    public int available() throws IOException {
        return input.available();
    }

    public void close() throws IOException {
        input.close();
        input = null;
    }

}
