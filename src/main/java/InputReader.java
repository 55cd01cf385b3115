import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Typed reads from a byte stream (DataReader implements it).
 */
public interface InputReader {

	void setStream(ByteArrayInputStream str);

	void skipBytes(int value) throws IOException;

	void skipRemaining(int value) throws IOException;

	byte[] readBytes(byte[] val) throws IOException;

	boolean readBoolean() throws IOException;

	float readFloat() throws IOException;

	int readInt() throws IOException;

	short readShort() throws IOException;

	byte readByte() throws IOException;

	long readLong() throws IOException;

	String readUTF() throws IOException;

	int available() throws IOException;

	void close() throws IOException;
}
