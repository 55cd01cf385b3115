/*
 * Draws one rectangular frame of a shared sprite-sheet image, optionally mirrored. loadFromArray
 * fills the geometry from ten shorts, and loadImages gives every frame of a set the same image.
 * draw then clips to the frame and positions the whole image so only that frame's region shows.
 * Bit 1 of flipBits mirrors vertically and bit 2 horizontally.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame cropped from a shared image, drawable with optional mirroring.
 */
public class SpriteFrame extends BaseEntity {

    public short anchorX;
    public short anchorY;
    short drawOffsetX;
    short drawOffsetY;
    public short width;
    public short height;
    public short cropX;
    public short cropY;
    public short frameNumber;
    public short duration;
    public byte flipFlag;

    Image image;

    /**
     * Unmirrored, the frame starts at anchorX; mirrored, it is reflected about x and spans
     * -(anchorX + width) to -anchorX, so anchorX 3 with width 10 gives -13.
     */
    public int getFlippedX(int flipBits) {
        return (flipBits & 2) == 0 ? anchorX : -(anchorX + width);
    }

    public int getFlippedY(int flipBits) {
        return (flipBits & 1) == 0 ? anchorY : -(anchorY + height);
    }

    public int getWidth(int flipBits) {
        return width;
    }

    public int getHeight(int flipBits) {
        return height;
    }

    public void draw(Graphics g, int x, int y, int flipBits) {
        int posX = x + ((flipBits & 2) == 0 ? anchorX : -(anchorX + width));
        int posY = y + ((flipBits & 1) == 0 ? anchorY : -(anchorY + height));

        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();

        int translateX = 0;
        int translateY = 0;
        // For mirrored draws, the current translation is moved into the coordinates and clip and
        // then restored after drawing, so DirectGraphics receives untranslated coordinates.
        if (flipBits != 0) {
            translateX = g.getTranslateX();
            translateY = g.getTranslateY();
            if (translateX != 0 || translateY != 0) {
                g.translate(-translateX, -translateY);
                posX += translateX;
                posY += translateY;
                g.setClip(origClipX + translateX, origClipY + translateY, origClipW, origClipH);
            }
        }

        g.clipRect(posX, posY, width, height);

        // The image is shifted so the frame's cell lands on the clip; when mirrored, the offset
        // counts from the image's far edge. Example: drawOffsetX 10, width 16 and image width 64
        // give posX - 10 unmirrored and posX - 38 mirrored.
        int drawX = posX + ((flipBits & 2) == 0 ? -drawOffsetX : drawOffsetX + width - image.getWidth());
        int drawY = posY + ((flipBits & 1) == 0 ? -drawOffsetY : drawOffsetY + height - image.getHeight());

        if (flipBits == 0) {
            g.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP, flipMasks[flipBits]);
        }

        if (flipBits != 0 && (translateX != 0 || translateY != 0)) {
            g.translate(translateX, translateY);
        }

        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    /**
     * Indexed by flipBits, so only values 0 to 3 are valid.
     */
    static final short[] flipMasks = {
            0,
            DirectGraphics.FLIP_VERTICAL,
            DirectGraphics.FLIP_HORIZONTAL,
            DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL
    };

    static void loadImages(SpriteFrame[] sprites, int sheetId, byte[] palette, DataInputStream in) {
        Image image = SpriteLoader.loadImage(sheetId, palette);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].image = image;
        }
    }

    /**
     * values[8] packs the frame number in its low 15 bits and a flag in the top bit. 0x8005 gives
     * frameNumber 5 and flipFlag -1, because the short is sign-extended before the unsigned shift
     * and then cut to a byte. Without the top bit, flipFlag is 0.
     */
    void loadFromArray(short[] values) {
        anchorX = values[0];
        anchorY = values[1];
        drawOffsetX = values[2];
        drawOffsetY = values[3];
        width = values[4];
        height = values[5];
        cropX = values[6];
        cropY = values[7];
        frameNumber = (short) (values[8] & 0x7FFF);
        duration = values[9];
        flipFlag = (byte) (values[8] >>> 15);
    }

    SpriteFrame() {
    }

    private static int seed = 55524;
}
