/*
 * Builds a byte array in memory by writing big-endian primitives and modified UTF-8 strings
 * through a DataOutputStream over a ByteArrayOutputStream. Callers write fields in a fixed order,
 * take the bytes with toByteArray and then close. Every write except writeUTF swallows its
 * exception, so a failed write simply leaves that field out.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataWriter {
    DataOutputStream out = null;
    ByteArrayOutputStream buffer = null;

    public DataWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.buffer);
    }

    public void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (Exception e) {
        }
    }

    /**
     * Only the low 16 bits of value are written, so 65536 is stored as 0 and 65535 as two 0xFF
     * bytes.
     */
    public void writeShort(int value) {
        try {
            this.out.writeShort(value);
        } catch (Exception e) {
        }
    }

    public void writeShortValue(short value) {
        try {
            this.out.writeShort(value);
        } catch (Exception e) {
        }
    }

    public void writeUTF(String value) {
        try {
            this.out.writeUTF(value);
        } catch (Exception e) {
            // a null or too long string: fail here, not leave it out of the data
            throw new RuntimeException(e.toString());
        }
    }

    public void writeSignedByte(byte value) {
        try {
            this.out.writeByte(value);
        } catch (Exception e) {
        }
    }

    /**
     * Only the low 8 bits are written, so 256 becomes 0.
     */
    public void writeByte(int value) {
        try {
            this.out.writeByte(value);
        } catch (Exception e) {
        }
    }

    public void write(byte[] value) {
        try {
            this.out.write(value);
        } catch (Exception e) {
        }
    }

    public void writeBoolean(boolean value) {
        try {
            this.out.writeBoolean(value);
        } catch (Exception e) {
        }
    }

    public void writeLong(long value) {
        try {
            this.out.writeLong(value);
        } catch (Exception e) {
        }
    }

    /**
     * Must be called before close, because close sets buffer to null.
     */
    public byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    public void close() {
        try {
            this.buffer.close();
            this.buffer = null;
            this.out.close();
            this.out = null;
        } catch (Exception e) {
        }
    }
}
