/*
 * One host and one canvas serve the whole class: the MIDlet starts once, its game loop is halted,
 * and each test begins on an empty board with a score of 0. Tests call the canvas's line, drop and
 * path methods directly, as well as Menu, Button and ScoreStore, and place balls through Phone.
 * Each result therefore depends only on the position the test set up.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the game canvas that the host's WZLZMIDlet built. Its game loop
 * is stopped, so only the test changes the board.
 */
public class RulesTest {

    private static Phone p;
    /**
     * Shared by every test, so a test that changes the menu must undo it.
     */
    private static BallGameCanvas game;

    @BeforeClass
    public static void start() {
        p = Phone.start();
        game = p.canvas;
        // Without this the loop's drops would change the board under the tests.
        game.stopGame();
    }

    @AfterClass
    public static void exit() {
        p.exit();
    }

    @Before
    public void emptyBoard() {
        p.clear();
        p.set("score", 0);
    }

    @Test
    public void aLineOfFiveIsFoundInEachDirection() {
        // Across, down and both diagonals; five type 3 balls start at (2,4) and the scan starts
        // from the middle one, so for (1,-1) the line runs from (2,4) to (6,0) and is scanned at
        // (4,2).
        int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
        for (int[] d : directions) {
            p.clear();
            p.set("score", 0);
            for (int i = 0; i < 5; i++) {
                p.put(2 + i * d[0], 4 + i * d[1], 3);
            }
            assertTrue(game.findAndClearLines(2 + 2 * d[0], 4 + 2 * d[1], false));
            assertEquals(10, p.get("score"));
            assertEquals(0, p.balls());
        }
    }

    @Test
    public void theWildcardLinksItsNeighbours() {
        // The wildcard 7 in the middle joins the two pairs of type 0 into one line of five.
        int[] row = { 0, 0, 7, 0, 0 };
        for (int col = 0; col < 5; col++) {
            p.put(col, 0, row[col]);
        }
        assertTrue(game.findAndClearLines(2, 0, false));
        assertEquals(0, p.balls());
    }

    @Test
    public void aRunElsewhereOnTheScannedLineIsCleared() {
        for (int col = 0; col < 5; col++) {
            p.put(col, 0, 2);
        }
        // The lone type 4 at (7,0) is the scan point; the run in columns 0 to 4 is still cleared,
        // and only that one ball is left.
        p.put(7, 0, 4);
        assertTrue(game.findAndClearLines(7, 0, false));
        assertEquals(1, p.balls());
    }

    @Test
    public void longerLinesScoreMore() {
        // Points for runs of 5 to 8; the table fits 10 + 2·(length − 5)², for example 8 gives 10 +
        // 18 = 28.
        int[] points = { 10, 12, 18, 28 };
        for (int length = 5; length <= 8; length++) {
            p.set("score", 0);
            for (int col = 0; col < length; col++) {
                p.put(col, 6, 5);
            }
            // A different type at (8,6) ends the run, so its length is exactly the loop's.
            p.put(8, 6, 1);
            assertTrue(game.findAndClearLines(0, 6, false));
            assertEquals(points[length - 5], p.get("score"));
        }
    }

    @Test
    public void aLineCompletedByADroppedBallIsClearedWithoutPoints() {
        p.fillNoLines();
        for (int col = 0; col < 4; col++) {
            p.put(col, 8, 5);
        }
        // The only free cell, (4,8), finishes four type 5 balls on the bottom row, and the next
        // preview is type 5 with one ball owed.
        p.put(4, 8, -1);
        ((int[]) p.get("nextBallTypes"))[0] = 5;
        p.set("pendingBalls", 1);
        p.set("totalBalls", 1);
        game.spawnBall();
        // The drop fills the 81st cell and the five on row 8 go, leaving 76 balls and no points.
        assertEquals(81 - 5, p.balls());
        assertEquals(0, p.get("score"));
        assertTrue((Boolean) p.get("lineRemoved"));
    }

    @Test
    public void aPathMustRunThroughEmptyCells() {
        // A wall down column 4, rows 0 to 7, leaves (4,8) as the only gap; closing it cuts (8,0)
        // off, while (3,7) on the same side is still reached.
        for (int row = 0; row < 8; row++) {
            p.put(4, row, 1);
        }
        p.put(0, 0, 2);
        assertTrue(game.hasPathToCursor(0, 0, 8, 0));
        p.put(4, 8, 1);
        assertFalse(game.hasPathToCursor(0, 0, 8, 0));
        assertTrue(game.hasPathToCursor(0, 0, 3, 7));
    }

    @Test
    public void theMenuWrapsAroundAndSkipsADisabledItem() {
        Menu menu = (Menu) p.get("menu");
        menu.setVisible(true);
        // Down from the last item wraps to 0; with item 1 disabled, down from 0 lands on 2.
        menu.focusItem(6);
        menu.handleKey(Canvas.DOWN);
        assertEquals(0, menu.getSelectedIndex());
        menu.setItemSelected(1, false);
        menu.handleKey(Canvas.DOWN);
        assertEquals(2, menu.getSelectedIndex());
        // Undone because the menu belongs to the shared canvas.
        menu.setItemSelected(1, true);
        menu.setVisible(false);

        Menu fresh = new Menu(game, Menu.ANCHOR_RIGHT | Menu.ANCHOR_BOTTOM, 0, 0, 80, 20);
        fresh.setCount(10);
        assertEquals(10, fresh.getCount());
    }

    @Test
    public void aButtonDrawsItsLabelInsideItselfAndInItsOwnColour() {
        Image screen = Image.createImage(80, 20);
        // Placed at x 20 and 40 wide; its label colour 0x0000ff is searched for, and textLeft
        // starts at 80, so a label that is not drawn fails the check too.
        new Button("Menu", 20, 0, 40, 20, 0, 0x00ff00, 0, 0x0000ff, 0, 0, 0, 0, 0, false)
                .paint(screen.getGraphics());
        int[] pixels = new int[80 * 20];
        screen.getRGB(pixels, 0, 80, 0, 0, 80, 20);
        int textLeft = 80;
        for (int i = 0; i < pixels.length; i++) {
            // The mask drops the alpha byte that getRGB returns.
            if ((pixels[i] & 0xffffff) == 0x0000ff) {
                textLeft = Math.min(textLeft, i % 80);
            }
        }
        assertTrue(textLeft >= 20 && textLeft < 40);

        Image back = Image.createImage(40, 20);
        Button disabled = new Button("Menu", 0, 0, 40, 20, back, 0xffffff, back, 0xffff00, true);
        disabled.setEnabled(false);
        disabled.paint(screen.getGraphics());
        screen.getRGB(pixels, 0, 80, 0, 0, 80, 20);
        assertTrue(Arrays.stream(pixels).anyMatch(rgb -> (rgb & 0xffffff) == 0xb0b0b0));
        // A null first image must paint without throwing; no assertion follows.
        new Button("Menu", 0, 0, 40, 20, null, 0xffffff, back, 0xffff00, true).paint(screen.getGraphics());
    }

    @Test
    public void theScoreStoreStartsEmptyAndKeepsWhatItSaves() throws Exception {
        RecordStore.deleteRecordStore("JIAHONGSJLRSCORE");
        PlayerRecord[] ranks = Phone.records();
        ranks[0].score = 7;
        // With no store, load leaves the passed entries as they were (the 7 is kept); the next
        // load gives defaults, 0 and a fixed name.
        new ScoreStore().load(ranks);
        assertEquals(7, ranks[0].score);
        ranks = Phone.records();
        new ScoreStore().load(ranks);
        assertEquals(0, ranks[4].score);
        assertEquals("新手", ranks[4].name);

        ranks[0].name = "";
        ranks[0].score = 300;
        ranks[1].name = "Bob";
        ranks[1].score = 200;
        new ScoreStore().save(ranks);
        PlayerRecord[] loaded = Phone.records();
        new ScoreStore().load(loaded);
        // An empty name comes back as a single space.
        assertEquals(" ", loaded[0].name);
        assertEquals(300, loaded[0].score);
        assertEquals("Bob", loaded[1].name);
        assertEquals(200, loaded[1].score);
    }
}
