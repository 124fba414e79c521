/*
 * Gives subclasses an empty MIDlet lifecycle and a set of static helpers that other classes in the
 * package share for drawing, loading images, random numbers and sound control. Each helper accepts
 * a null argument or a failed load without throwing.
 */
package app.ui;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 该游戏的基类
 */
public class BaseMidlet extends MIDlet {

    /**
     * Shared by every randomInt and randomLong call, so all their values come from one sequence.
     */
    private static final Random random = new Random();

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    // 以下是供其他类共用的静态辅助方法
    static void drawImage(Graphics g, Image i, int x, int y, int anchor) {
        if (g != null && i != null) {
            g.drawImage(i, x, y, anchor);
        }
    }

    /**
     * Returns null when the image cannot be created, after printing the resource path to standard
     * output.
     */
    static Image loadImage(String resource) {
        Image i = null;
        try {
            i = Image.createImage(resource);
        } catch (Exception e) {
           System.out.println(resource);
        }
        return i;
    }

    static Image createImage(int width, int height) {
        Image i = null;
        try {
            i = Image.createImage(width, height);
        } catch (Exception e) {
        }
        return i;
    }

    static int randomInt(int n) {
        // Any n below 2, including zero and negatives, gives 0 without drawing a number, which
        // also avoids a modulo by zero.
        if (n < 2) {
            return 0;
        }
        // Shifting left and then unsigned right by one clears the sign bit, so the remainder falls
        // in 0..n-1. For example, nextInt -7 becomes 2147483641 before the modulo.
        return (random.nextInt() << 1 >>> 1) % n;
    }

    static int randomLong(long l) {
        // The cast keeps only the low 32 bits of the long.
        return randomInt((int) l);
    }

    static void playSound(SoundPlayer p, int number) {
        if (p != null) {
            // Stopping first makes a sound that is already playing start over. Volume is forced to
            // the maximum of 255 on every call, and a negative count is passed as 0.
            p.stop();
            p.setVolume(255);
            p.play((number < 0) ? 0 : number);
        }
    }

    static void stopSound(SoundPlayer p) {
        if (p != null) {
            p.stop();
        }
    }

    static void releaseSound(SoundPlayer p) {
        if (p != null) {
            p.release();
        }
    }

    static SoundPlayer createSound(Object o, String resource, String mediaType) {
        return new SoundPlayer(resource, mediaType);
    }
}
