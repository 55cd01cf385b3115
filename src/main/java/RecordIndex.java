/**
 * Keeps two 16-bit counters per group in RecordStorage, stored under the group's normalized name.
 * updateCounters reads the pair, adds one to the first counter when increment is true and to the
 * second otherwise, and writes the pair back. A group with no stored record starts at (1, 0) or
 * (0, 1). release closes any reader or writer left open.
 */
public class RecordIndex {
    private ByteStreamReader reader = null;
    private DataWriter writer = null;

    public void updateCounters(String group, boolean increment) {
        String key = Config.normalize(group);
        byte[] data = RecordStorage.read(key);
        this.writer = new DataWriter();
        if (data != null) {
            this.reader = new ByteStreamReader(data);
            if (increment) {
                // Only the low 16 bits of the sum are written, so a counter at 65535 wraps to 0.
                this.writer.writeShort(this.reader.readShort() + 1);
                this.writer.writeShortValue(this.reader.readShort());
            } else {
                this.writer.writeShortValue(this.reader.readShort());
                this.writer.writeShort(this.reader.readShort() + 1);
            }
            this.reader.close();
            this.reader = null;
        } else if (increment) {
            this.writer.writeShort(1);
            this.writer.writeShort(0);
        } else {
            this.writer.writeShort(0);
            this.writer.writeShort(1);
        }
        byte[] updated = this.writer.toByteArray();
        this.writer.close();
        this.writer = null;
        RecordStorage.write(key, updated);
    }

    public void release() {
        if (this.reader != null) {
            this.reader.close();
            this.reader = null;
        }
        if (this.writer != null) {
            this.writer.close();
            this.writer = null;
        }
    }
}
