/*
 * Loads sprite sheets and images through a shared PartedResource. parseSpriteSheet reads a header
 * with two bit masks and a field table, and works out from the masks which of ten per-sprite
 * fields are present and whether each takes one or two bytes. It then creates the frames and their
 * images and decodes each sprite's ten values from the table. All calls share the static buffers
 * and offset, so one parse or patch must finish before the next begins.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SpriteLoader {
    private static final PartedResource resources = new PartedResource();
    static boolean[] flags;
    static byte[] modes;
    static short[] values;
    private static char sheetId;
    private static int offset;

    private SpriteLoader() {
    }

    public static SpriteFrame[] loadSprites(int id) {
        return loadSpriteSheet(id, null);
    }

    public static SpriteFrame[] loadSpriteSheet(int id, byte[] palette) {
        return parseSpriteSheet(id, palette, openStream(id), null);
    }

    private static SpriteFrame[] parseSpriteSheet(int id, byte[] palette, DataInputStream dataStream, DataInputStream stream) {
        SpriteFrame[] sprites;
        try {
            // ORs the top six bits of id (mask 64512) into the stored 16-bit sheet id.
            sheetId = (char) (dataStream.readChar() | (id & 64512));
            dataStream.readByte();
            byte[] fieldData = new byte[(dataStream.readShort() - 4)];
            char layoutBits = dataStream.readChar();
            char countBits = dataStream.readChar();
            dataStream.readFully(fieldData);
            if (flags == null) {
                flush();
                flags = new boolean[20];
                modes = new byte[10];
                values = new short[10];
            }
            int mask = 32768;
            for (int i = 0; i < 4; i++) {
                flags[16 + i] = (countBits & mask) != 0;
                mask >>= 1;
            }
            // The low 12 bits give the sprite count, at most 4095.
            int spriteCount = countBits & 4095;
            for (int i2 = 0; i2 < 16; i2++) {
                // A clear layout bit sets its flag. Flags 0 to 2 say whether each field group is
                // present, and flags from 5 on pick, in turn, the width of each present field.
                flags[i2] = ((layoutBits >> i2) & 1) == 0;
            }
            int byteIndex = 5;
            int j = 0;
            for (int i3 = 0; i3 < 3; i3++) {
                // Group 0 has two fields and groups 1 and 2 have four each. A width flag is used
                // only by a present field, so with groups 0 and 1 present, flags 5 to 10 are read.
                for (int i4 = 0; i4 < (i3 == 0 ? 2 : 4); i4++) {
                    // 0 = field absent, 1 = one byte, 2 = two bytes
                    modes[j] = flags[i3] ? flags[byteIndex++] ? (byte) 2 : (byte) 1 : (byte) 0;
                    j++;
                }
            }
            j = 0;
            flush();
            sprites = new SpriteFrame[spriteCount];
            for (int i5 = 0; i5 < spriteCount; i5++) {
                sprites[i5] = new SpriteFrame();
            }
            SpriteFrame.loadImages(sprites, sheetId, palette, stream);
            int fieldStart = 0;
            for (int spriteIndex = 0; spriteIndex < spriteCount; spriteIndex++) {
                fieldStart = 0;
                for (int valueIndex = 0; valueIndex < values.length; valueIndex++) {
                    byteIndex = 0;
                    int pow = modes[valueIndex] - 1;
                    if (pow >= 0) {
                        // Fields are stored column by column: each present field is a block of
                        // spriteCount entries of 1 << pow bytes. For example, with 3 sprites and a
                        // two-byte field, sprite 1 reads fieldStart+2 and +3, and the next field
                        // starts at fieldStart+6.
                        int index = fieldStart + (spriteIndex << pow);
                        if (pow == 0) {
                            byteIndex = fieldData[index];
                            // One-byte values stay signed for fields 0, 1, 6 and 7 and read as 0
                            // to 255 for the others. Two-byte values are big-endian, and any above
                            // 32767 turn negative in the short array.
                            if (!(valueIndex <= 1 || valueIndex == 6 || valueIndex == 7)) {
                                byteIndex &= 255;
                            }
                        } else {
                            byteIndex = ((fieldData[index] & 255) << 8) | (fieldData[index + 1] & 255);
                        }
                        fieldStart = index + ((spriteCount - spriteIndex) << pow);
                    }
                    values[valueIndex] = (short) byteIndex;
                }
                sprites[spriteIndex].loadFromArray(values);
            }
            byteIndex = 0;
        } catch (Exception e) {
            Log.error("SpriteLoader " + id + " " + e.toString());
            sprites = null;
        }
        return sprites;
    }

    public static Image createImage(byte[] data, int offset, int length) {
        flush();
        Image img = Image.createImage(data, offset, length);
        flush();
        return img;
    }

    public static Image getImage(int id) {
        return loadImage(id, null);
    }

    public static Image loadImage(int ref, byte[] palette) {
        return resources.createImage(ref, palette);
    }

    /**
     * Swapping rather than copying leaves the replaced bytes in patch, so a second call with the
     * same array restores src. Nothing changes if the IDAT type is met first or a read fails.
     */
    public static void patchData(byte[] src, int srcStart, byte[] patch) {
        if (patch != null) {
            int i;
            DataInputStream in = openByteStream(src, srcStart, src.length - srcStart);
            try {
                if (findChunk(in) != -1) {
                    i = 0;
                    int index = srcStart + offset;
                    while (i < patch.length) {
                        byte swapped = src[index];
                        src[index] = patch[i];
                        patch[i] = swapped;
                        i++;
                        index++;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips the 8-byte signature, then walks chunks made of a length, a type, the data and a
     * 4-byte CRC. It leaves offset at the start of the matched chunk's data, counted from the
     * stream start.
     */
    private static int findChunk(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        offset = 8;
        int size = -1;
        while (true) {
            size = stream.readInt();
            int chunkType = stream.readInt();
            offset += 8;
            // PNG chunk types: PLTE and IDAT
            if (1347179589 == chunkType) {
                return size;
            }
            if (1229278788 == chunkType) {
                return -1;
            }
            stream.skipBytes(size + 4);
            offset += size + 4;
        }
    }

    public static byte[] getBytes(int id) {
        return resources.readBytes(id);
    }

    public static DataInputStream openStream(int id) {
        DataInputStream in = resources.openStream(id);
        if (in.markSupported()) {
            in.mark(0);
        }
        return in;
    }

    public static byte getByteValue(int id) {
        return resources.getFlag(id);
    }

    public static void flush() {
    }

    public static void releaseResources() {
        resources.clear();
    }

    public static DataInputStream openByteStream(byte[] file, int position, int size) {
        return new DataInputStream(new ByteArrayInputStream(file, position, size));
    }
}
