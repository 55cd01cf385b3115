/*
 * Loads numbered entries from bundled resources split into parts: an index's bits above the low 10
 * (index >> 10) pick the part and the low 10 bits pick the entry inside it. loadPart reads a
 * part's header into per-entry sizes, flags and, when hasOptional is set, one data block holding
 * every entry back to back. The other public methods call loadPart first and then either slice
 * that block using offsetOf or, when inMemory is false, read the entry's own resource file. The
 * loaded part number is a static field, so every instance sees the same value.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PartedResource {

    private static StringBuffer nameBuffer = new StringBuffer(8);
    /**
     * Part whose header is loaded; -1 means none is loaded. Being static, it is shared by all
     * instances, while sizes, flags and data belong to each instance.
     */
    protected static int currentPart = -1;
    protected int[] sizes;
    protected byte[] flags;
    protected byte[] data;
    protected boolean inMemory;
    protected boolean hasOptional;

    public PartedResource() {
    }

    /**
     * patchData runs with the same arguments before and after the image is decoded. In memory
     * mode, data is the shared part block, so the second call acts on the buffer that later reads
     * also use.
     */
    public Image createImage(int index, byte[] palette) {
        loadPart(index);
        index &= 0x3ff;
        byte[] data = getData(index);
        int offset = offsetOf(index);
        SpriteLoader.patchData(data, offset, palette);
        Image image = SpriteLoader.createImage(data, offset, sizes[index]);
        SpriteLoader.patchData(data, offset, palette);
        return image;
    }

    public byte[] readBytes(int index) {
        loadPart(index);
        index &= 0x3ff;
        SpriteLoader.flush();
        byte[] read = new byte[sizes[index]];
        if (inMemory) {
            System.arraycopy(data, offsetOf(index), read, 0, read.length);
        } else {
            readInto(index, read);
        }
        return read;
    }

    /**
     * Reads the entry's own resource file, named from the loaded part and the entry number, into
     * the whole buffer. A short or failed read becomes a RuntimeException, and the stream is
     * closed either way.
     */
    protected void readInto(int index, byte[] buffer) {
        DataInputStream is = openResource(getPath(currentPart, index));
        try {
            try {
                is.readFully(buffer, 0, buffer.length);
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        } finally {
            try {
                is.close();
            } catch (Exception ee) {
            }
        }
    }

    public DataInputStream openStream(int index) {
        loadPart(index);
        index &= 0x3ff;
        return SpriteLoader.openByteStream(getData(index), offsetOf(index), sizes[index]);
    }

    /**
     * Entries lie back to back, so the offset is the sum of the earlier sizes: with sizes {10, 20,
     * 5}, entry 2 starts at 30. When not in memory, getData returns an array holding only that
     * entry, so the offset stays 0.
     */
    public int offsetOf(int index) {
        loadPart(index);
        index &= 0x3ff;
        int o = 0;

        if (inMemory) {
            while (--index >= 0) {
                o += sizes[index];
            }
        }

        return o;
    }

    public byte getFlag(int index) {
        loadPart(index);
        return flags[index & 0x3ff];
    }

    public byte[] getData(int index) {
        loadPart(index);

        if (inMemory) {
            return data;
        } else {
            return readBytes(index);
        }
    }

    /**
     * Part 0 and the part already loaded need no work. Any other part clears state first. A
     * negative part stays cleared with currentPart -1, while a positive part is opened and its
     * header is read.
     */
    public void loadPart(int index) {
        int part = index >> 10;
        if ((part == 0) || (part == currentPart)) {
            return;
        }

        clear();

        if (part > 0) {
            try {
                SpriteLoader.flush();
                DataInputStream is = openPart(part);

                if (is != null) {
                    readHeader(is);
                    is.close();
                    is = null;
                }

                SpriteLoader.flush();
                SpriteLoader.flush();
            } catch (Exception ex) {
            }

            // Set even when opening or reading failed, because those errors are swallowed above,
            // so the same part is not tried again on the next call.
            currentPart = part;
        }
    }

    void onReset() {
    }

    /**
     * Header layout: one byte whose low bit selects 2- or 4-byte size entries, an unsigned 16-bit
     * count, the big-endian sizes, one flag byte per entry, and then, only if hasOptional is set,
     * an int length followed by the data block.
     */
    public boolean readHeader(DataInputStream in) {
        clear();
        // Marks the part as unnumbered; loadPart stores the real part number after this returns.
        currentPart = 0;

        try {
            int i = 0;
            // Each size entry is 2 or 4 bytes wide
            int entryWidth = (1 + (in.read() & 1)) << 1;

            // entryWidth is (1 + low bit) << 1, so low bit 0 gives 2 and low bit 1 gives 4.
            int nParts = in.readChar();
            byte[] sizeBytes = new byte[entryWidth * nParts];
            in.readFully(sizeBytes);

            sizes = new int[nParts];

            int o = 0;
            int dataSize = 0;
            for (i = 0; i < nParts; i++) {
                // Assembles each size big-endian: with width 2, the bytes 0x01 0x2C give (0x01 <<
                // 8) | 0x2C = 300.
                for (int k = entryWidth - 1; k >= 0; k--) {
                    sizes[i] |= (0xff & sizeBytes[o++]) << (k << 3);
                }
                dataSize += sizes[i];
            }

            flags = new byte[nParts];
            in.readFully(flags);

            if (hasOptional) {
                data = new byte[in.readInt()];
                in.readFully(data);
            }

            return true;
        } catch (Exception e) {
            clear();
            return false;
        }
    }

    public void clear() {
        sizes = null;
        flags = null;
        data = null;
        currentPart = -1;
        onReset();
        SpriteLoader.flush();
    }

    public DataInputStream openResource(String rname) {
        InputStream is = getClass().getResourceAsStream(rname);
        if (is != null) {
            return new DataInputStream(is);
        } else {
            return null;
        }
    }

    /**
     * Sets both modes before opening, so readHeader reads the data block and later reads slice it
     * in memory.
     */
    public DataInputStream openPart(int part) {
        inMemory = true;
        hasOptional = true;
        return openResource(getPath(part, -1));
    }

    protected String getPath(int part, int index) {
        return buildPath(part, index, null);
    }

    /**
     * Builds the path in a static buffer shared by all instances and returns a new String.
     * Example: part 3, index -1 and a null ext give '/RP', then 3 as written by
     * BaseCanvas.appendNumber, then '.rp'.
     */
    protected String buildPath(int part, int index, String ext) {
        nameBuffer.setLength(0);
        nameBuffer.append('/');
        nameBuffer.append("RP");
        BaseCanvas.appendNumber(nameBuffer, part);

        if (index != -1) {
            nameBuffer.append("part");
            BaseCanvas.appendNumber(nameBuffer, index);
        }

        nameBuffer.append('.');

        if (ext == null) {
            ext = "rp";
        }

        nameBuffer.append(ext);
        return nameBuffer.toString();
    }
}
