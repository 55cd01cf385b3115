import java.io.ByteArrayInputStream;

/**
 * Reads typed values from a byte buffer. Read errors are swallowed and the
 * read methods then return their default value.
 */
public class ByteStreamReader {
    InputReader dataStream = null;
    ByteArrayInputStream byteStream = null;
    /**
     * Decremented before each read, so it drops even when the read fails and can go below zero.
     */
    int remaining = 0;

    public ByteStreamReader(byte[] bytes) {
        this.byteStream = new ByteArrayInputStream(bytes);
        this.dataStream = new DataReader();
        this.dataStream.setStream(this.byteStream);
        // Starts at the full array length, e.g. 10 bytes gives 10.
        this.remaining = bytes.length;
    }

    /**
     * Streams stay null here, so every read fails inside its own catch and returns its default
     * value.
     */
    public ByteStreamReader() {
    }

    /**
     * Only an exact zero counts as empty, so a negative count after over-reading still reports
     * data.
     */
    public boolean hasData() {
        if (this.remaining == 0) {
            return false;
        }
        return true;
    }

    // Returns true if the record could not be loaded.
    public boolean loadData(String name) {
        // Starts true so that both a null record and an exception report failure.
        boolean failed = true;
        try {
            byte[] bytes = RecordStorage.read(name);
            if (bytes != null) {
                this.byteStream = new ByteArrayInputStream(bytes);
                this.dataStream = new DataReader();
                this.dataStream.setStream(this.byteStream);
                // Unlike the byte-array constructor, the count comes from the reader's
                // available().
                this.remaining = this.dataStream.available();
                failed = false;
            }
        }
        catch (Exception e) {
            // The count keeps its earlier value even though the streams are cleared.
            this.byteStream = null;
            this.dataStream = null;
        }
        return failed;
    }

    public byte[] readInto(byte[] bytes) {
        try {
            this.remaining -= bytes.length;
            this.dataStream.readBytes(bytes);
        }
        catch (Exception e) {
        }
        return bytes;
    }

    public void skipBytes(int n) {
        try {
            this.remaining -= n;
            this.dataStream.skipBytes(n);
        }
        catch (Exception e) {
        }
    }

    public void discardBytes(int n) {
        try {
            this.remaining -= n;
            this.dataStream.skipRemaining(n);
        }
        catch (Exception e) {
        }
    }

    public int readInt() {
        int n = 0;
        try {
            this.remaining -= 4;
            n = this.dataStream.readInt();
        }
        catch (Exception e) {
        }
        return n;
    }

    public short readShort() {
        short s = 0;
        try {
            this.remaining -= 2;
            s = this.dataStream.readShort();
        }
        catch (Exception e) {
        }
        return s;
    }

    public boolean readBoolean() {
        boolean value = false;
        try {
            --this.remaining;
            value = this.dataStream.readBoolean();
        }
        catch (Exception e) {
        }
        return value;
    }

    public byte readByte() {
        byte b = 0;
        try {
            --this.remaining;
            b = this.dataStream.readByte();
        }
        catch (Exception e) {
        }
        return b;
    }

    public long readLong() {
        long l = 0L;
        try {
            this.remaining -= 8;
            l = this.dataStream.readLong();
        }
        catch (Exception e) {
        }
        return l;
    }

    /**
     * Returns null on failure, unlike the other reads. A negative n throws on allocation, but the
     * count has already risen by -n.
     */
    public byte[] readByteArray(int n) {
        byte[] bytes = null;
        try {
            this.remaining -= n;
            bytes = new byte[n];
            this.dataStream.readBytes(bytes);
        }
        catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }

    public String readUTF() {
        String string = "";
        try {
            string = this.dataStream.readUTF();
            // A UTF string's length is not known before reading, so the count is reset from
            // available() instead of subtracted.
            this.remaining = this.dataStream.available();
        }
        catch (Exception e) {
        }
        return string;
    }

    public float readFloat() {
        float f = 0.0f;
        try {
            this.remaining -= 4;
            f = this.dataStream.readFloat();
        }
        catch (Exception e) {
        }
        return f;
    }

    public void close() {
        try {
            // Zeroed first so hasData() is false even if a close below throws, e.g. on null
            // streams.
            this.remaining = 0;
            this.byteStream.close();
            this.dataStream.close();
            this.byteStream = null;
            this.dataStream = null;
        }
        catch (Exception e) {
        }
    }
}
