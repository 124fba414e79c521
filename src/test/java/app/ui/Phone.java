/*
 * Each start builds a new headless host whose record store lives in memory, and the constructor
 * waits for the canvas before a test may use it. Keys go straight to the canvas's keyPressed on
 * the test thread. The board, cursor, score and flags are read and written in place by reflection,
 * so a test can set up any position between two key presses.
 */
package app.ui;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts WZLZMIDlet in MicroEmulator's headless host, as the phone does, and drives
 * its game canvas with key presses. The game's fields are private, so they are read by reflection.
 */
class Phone {

    WZLZMIDlet midlet;
    BallGameCanvas canvas;

    /** A new host, with an empty record store, starts the MIDlet. */
    static Phone start() {
        // With the system class loader the MIDlet's classes are the test's own, so the casts to
        // WZLZMIDlet and BallGameCanvas and the static sounds match.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "app.ui.WZLZMIDlet" });
        return new Phone();
    }

    private Phone() {
        midlet = (WZLZMIDlet) MIDletBridge.getCurrentMIDlet();
        // The canvas becomes current only once startup is done; casting earlier could meet another
        // Displayable or null.
        waitFor(() -> current() instanceof BallGameCanvas);
        canvas = (BallGameCanvas) current();
    }

    /** The MIDlet exits, and the same host, with the same record store, starts it again. */
    Phone restart() {
        midlet.exit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    void exit() {
        // A test may already have ended this MIDlet through the menu, or replaced it with restart.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.exit();
        }
    }

    /** Waits out the logos, ends the title with fire and waits until the opening balls are placed. */
    Phone play() {
        waitFor(() -> (Integer) get("gameState") == 1);
        key(-5);
        waitFor(() -> (Integer) get("pendingBalls") == 0 && (Boolean) get("inputEnabled"));
        return this;
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    void key(int... codes) {
        for (int code : codes) {
            // Called directly rather than queued through the host.
            canvas.keyPressed(code);
        }
    }

    /** Opens the menu, moves the highlight down to the item and runs it with fire. */
    void menu(int item) {
        key(-7);
        Menu menu = (Menu) get("menu");
        // At most seven down presses, one per item, so an index that never comes up cannot loop
        // forever; the highlight starts wherever the menu opens.
        for (int i = 0; i < 7 && menu.getSelectedIndex() != item; i++) {
            key(-2);
        }
        key(-5);
    }

    int[] board() {
        // The game's live array, so put, clear and fillNoLines change the game itself; -1 marks an
        // empty cell.
        return (int[]) get("boardCells");
    }

    void put(int col, int row, int type) {
        // Row-major, nine to a row: (4,8) is index 76.
        board()[row * 9 + col] = type;
    }

    void clear() {
        java.util.Arrays.fill(board(), -1);
    }

    /** Fills the board so that no two neighbours in any direction share a colour. */
    void fillNoLines() {
        for (int i = 0; i < 81; i++) {
            // (col + 3·row) mod 7: neighbours differ by 1 across, 3 down and 2 or 4 on the
            // diagonals, never by a multiple of 7; for example (2,1) is 5, (3,1) is 6 and (2,2) is
            // 1.
            board()[i] = (i % 9 + 3 * (i / 9)) % 7;
        }
    }

    int balls() {
        int n = 0;
        for (int cell : board()) {
            n += cell >= 0 ? 1 : 0;
        }
        return n;
    }

    /** Five new ranking entries, for ScoreStore to load into. */
    static PlayerRecord[] records() {
        PlayerRecord[] records = new PlayerRecord[5];
        for (int i = 0; i < 5; i++) {
            records[i] = new PlayerRecord();
        }
        return records;
    }

    void cursor(int col, int row) {
        set("cursorCol", col);
        set("cursorRow", row);
    }

    Object get(String name) {
        return get(canvas, name);
    }

    void set(String name, Object value) {
        try {
            field(canvas.getClass(), name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so inherited fields are not found;
            // a missing field becomes an AssertionError that fails the test.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ten seconds for the condition. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms and fails with "timed out" once ten seconds pass without the condition
        // holding.
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
