/*
 * Starts the MIDlet in a new headless host for each test and drives the game canvas with key codes
 * through Phone. Results are checked in the canvas's private fields, the board array and the
 * record store. Most tests first call play(), which waits out the logos, the title and the opening
 * drop. They then clear the board and place balls by hand, so the outcome of each move is fixed.
 * The @After hook closes whatever MIDlet the test left running.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/**
 * One test for each job a player does, through WZLZMIDlet as MicroEmulator's host starts it.
 */
public class JobsTest {

    /**
     * Stays null when Phone.start throws, which is why exit checks it.
     */
    private Phone p;

    @After
    public void exit() {
        if (p != null) {
            p.exit();
        }
    }

    @Test
    public void startShowsLogosAndTitleThenDropsFiveBallsWithInputOff() {
        p = Phone.start();
        Phone.waitFor(() -> p.get("logoMonternet") != null);
        Phone.waitFor(() -> p.get("logoBbx") != null);
        // gameState 1 is the title; its frame count passing 12 while balls() is still 0 shows the
        // title keeps the board empty.
        Phone.waitFor(() -> (Integer) p.get("gameState") == 1);
        TitleScreen title = (TitleScreen) p.get("splash");
        assertNotNull(Phone.get(title, "logo1"));
        assertNotNull(Phone.get(title, "logo2"));
        Phone.waitFor(() -> (Integer) Phone.get(title, "frame") > 12);
        assertEquals(0, p.balls());

        // Fire (-5) closes the title at once, and the five balls then arrive over several frames.
        p.key(-5);
        assertFalse((Boolean) p.get("splashActive"));
        Phone.waitFor(() -> p.balls() > 0);
        // A right press (-4) during the drop is ignored: once all five are placed the cursor is
        // still at its start column, 4.
        p.key(-4);
        assertTrue(p.balls() < 5);
        Phone.waitFor(() -> (Integer) p.get("pendingBalls") == 0);
        assertEquals(5, p.balls());
        assertEquals(4, p.get("cursorCol"));
    }

    @Test
    public void cursorMovesWithArrowAndNumberKeysAndStopsAtTheEdges() {
        p = Phone.start().play();
        // Left (-3) and 4 (52) both move left; from column 4 only four steps are needed, so the
        // fifth press checks that the cursor stops at 0.
        p.key(-3, 52, -3, 52, -3);
        assertEquals(0, p.get("cursorCol"));
        // Nine presses for the eight steps from 0 to 8; the spare one checks the right edge, and
        // the row keys below are checked the same way.
        p.key(-4, 54, -4, 54, -4, 54, -4, 54, -4);
        assertEquals(8, p.get("cursorCol"));
        p.key(-1, 50, -1, 50, -1);
        assertEquals(0, p.get("cursorRow"));
        p.key(-2, 56, -2, 56, -2, 56, -2, 56, -2);
        assertEquals(8, p.get("cursorRow"));
    }

    @Test
    public void selectTakesABallAndTheClearKeyDropsIt() {
        p = Phone.start().play();
        p.clear();
        // Index is row*9+col; (1,1) holds type 0, (5,5) type 2 and (3,3) stays empty.
        p.put(1, 1, 0);
        p.put(5, 5, 2);
        p.cursor(3, 3);
        // Fire on an empty cell with nothing held selects nothing.
        p.key(-5);
        assertFalse((Boolean) p.get("ballSelected"));

        p.cursor(1, 1);
        // The left soft key (-6) selects like fire.
        p.key(-6);
        assertTrue((Boolean) p.get("ballSelected"));
        p.cursor(5, 5);
        // With a ball held, 5 (53) on another ball moves the selection to that ball.
        p.key(53);
        assertEquals(5, p.get("selectedCol"));
        assertEquals(5, p.get("selectedRow"));
        // Clear (-8) drops the selection.
        p.key(-8);
        assertFalse((Boolean) p.get("ballSelected"));
    }

    @Test
    public void moveNeedsAFreePathExceptForTheWildcardAndDropsThePreviewedBalls() {
        p = Phone.start().play();
        p.clear();
        p.put(0, 0, 0);
        // Copied before the move, so that Arrays.sort below does not reorder the game's own
        // preview array, and a refill after the drop cannot change what is compared.
        int[] next = ((int[]) p.get("nextBallTypes")).clone();
        p.cursor(0, 0);
        p.key(-5);
        p.cursor(8, 8);
        p.key(-5);
        // Index 80 is (8,8): on an empty board the ball travels from one corner to the other.
        assertEquals(-1, p.board()[0]);
        assertEquals(0, p.board()[80]);
        Phone.waitFor(() -> (Integer) p.get("pendingBalls") == 0);
        List<Integer> dropped = new ArrayList<>();
        // Stops before index 80, so the moved ball is left out; sorting both lists compares the
        // types without regard to where or in which order they landed.
        for (int i = 0; i < 80; i++) {
            if (p.board()[i] >= 0) {
                dropped.add(p.board()[i]);
            }
        }
        dropped.sort(null);
        Arrays.sort(next, 0, 3);
        assertEquals(Arrays.asList(next[0], next[1], next[2]), dropped);

        p.clear();
        // (1,0) and (0,1) wall in the corner ball while (1,1) stays empty, so the failed move also
        // shows that diagonal steps are not used.
        p.put(0, 0, 1);
        p.put(1, 0, 2);
        p.put(0, 1, 3);
        p.cursor(0, 0);
        p.key(-5);
        p.cursor(8, 8);
        p.key(-5);
        // After a failed move both cells are unchanged and the ball stays held for another try.
        assertEquals(1, p.board()[0]);
        assertEquals(-1, p.board()[80]);
        assertTrue((Boolean) p.get("ballSelected"));

        // Type 7 is written under the cell that is still selected, and the same fire at (8,8) now
        // moves it past the wall.
        p.put(0, 0, 7);
        p.key(-5);
        assertEquals(-1, p.board()[0]);
        assertEquals(7, p.board()[80]);
    }

    @Test
    public void aMoveThatCompletesALineClearsItScoresAndGivesAFreeTurn() {
        p = Phone.start().play();
        p.clear();
        // Four type 1 balls fill row 4, columns 0 to 3; the fifth comes up the empty column 4 into
        // (4,4).
        for (int col = 0; col < 4; col++) {
            p.put(col, 4, 1);
        }
        p.put(4, 8, 1);
        p.cursor(4, 8);
        p.key(-5);
        p.cursor(4, 4);
        p.key(-5);
        // Five in a line gives 10 points, empties the board, and pendingBalls 0 means no balls
        // were dropped after the clear.
        assertEquals(10, p.get("score"));
        assertEquals(0, p.balls());
        assertEquals(0, p.get("pendingBalls"));
    }

    @Test
    public void aFullBoardEndsTheGameAndARankingScoreAsksForTheName() {
        p = Phone.start().play();
        fillBoardAndMove(0);
        // Game over with a score of 0 does not rank: the canvas stays on screen, a new board of
        // five balls is laid and the top entry is still 250.
        Phone.waitFor(() -> (Integer) p.get("pendingBalls") == 0 && p.balls() == 5);
        assertSame(p.canvas, p.current());
        assertEquals(250, p.canvas.scores[0].score);

        // 300 beats the top entry of 250, so the name box is shown.
        fillBoardAndMove(300);
        Phone.waitFor(() -> p.current() == p.midlet.nameBox);
        p.midlet.nameBox.setString("Tester");
        // Calls the handler directly with the private OK command, as the host does when OK is
        // pressed.
        p.midlet.commandAction((Command) Phone.get(p.midlet, "okCommand"), p.midlet.nameBox);
        Phone.waitFor(() -> p.current() == p.canvas);
        assertTrue((Boolean) p.get("showRankingPanel"));
        assertEquals(0, p.get("score"));
        PlayerRecord[] stored = Phone.records();
        // A new ScoreStore reads the store back: the new entry comes first and the old 250 moves
        // down one place.
        new ScoreStore().load(stored);
        assertEquals("Tester", stored[0].name);
        assertEquals(300, stored[0].score);
        assertEquals(250, stored[1].score);
    }

    /** Leaves two cells free, sets the score and moves a ball, so the drops fill the board. */
    private void fillBoardAndMove(int score) {
        // After the move from (8,7) to (8,8) only (7,8) and (8,7) are free, and the moved ball
        // completes no line on this pattern.
        p.fillNoLines();
        p.put(7, 8, -1);
        p.put(8, 8, -1);
        p.set("score", score);
        p.cursor(8, 7);
        p.key(-5);
        p.cursor(8, 8);
        p.key(-5);
    }

    @Test
    public void theRankingIsSeededWith250AndSurvivesARestart() {
        p = Phone.start().play();
        PlayerRecord[] stored = Phone.records();
        // On a new in-memory store all five entries hold 250 and the same name, and targetScore
        // follows the top entry.
        new ScoreStore().load(stored);
        for (int i = 0; i < 5; i++) {
            assertEquals(250, stored[i].score);
            assertEquals("万能王", stored[i].name);
        }
        assertEquals(250, p.get("targetScore"));

        p.canvas.scores[0].name = "Best";
        p.canvas.scores[0].score = 900;
        // Saved straight through ScoreStore; restart keeps the host and its memory store, so the
        // new canvas reads 900 back.
        new ScoreStore().save(p.canvas.scores);
        p = p.restart();
        assertEquals(900, p.get("targetScore"));
        assertEquals("Best", p.canvas.scores[0].name);
    }

    @Test
    public void theMenuRunsEachItem() {
        p = Phone.start().play();
        Menu menu = (Menu) p.get("menu");
        p.key(-7);
        assertTrue(menu.isVisible());
        // Paints the open menu off screen and looks for a yellowish pixel, with red above 0xc0 and
        // blue below 0x40.
        Image screen = Image.createImage(p.canvas.getWidth(), p.canvas.getHeight());
        menu.paint(screen.getGraphics());
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        assertTrue("the highlighted label is yellow",
                Arrays.stream(pixels).anyMatch(rgb -> (rgb >> 16 & 0xff) > 0xc0 && (rgb & 0xff) < 0x40));
        p.key(-2);
        assertEquals(1, menu.getSelectedIndex());
        // Up twice from item 1 wraps past item 0 to item 6, the last of seven.
        p.key(-1, -1);
        assertEquals(6, menu.getSelectedIndex());
        p.key(-8);
        assertFalse(menu.isVisible());

        // Item 2 toggles hints; each run flips both the flag and the label, so two runs restore
        // both, and item 3 does the same for sound.
        p.menu(2);
        assertFalse((Boolean) p.get("hintVisible"));
        assertEquals("显示提示", menu.getItem(2).getLabel());
        p.menu(2);
        assertEquals("隐藏提示", menu.getItem(2).getLabel());
        p.menu(3);
        assertFalse((Boolean) p.get("soundOn"));
        assertEquals("打开音效", menu.getItem(3).getLabel());
        p.menu(3);
        assertEquals("关闭音效", menu.getItem(3).getLabel());

        p.menu(4);
        assertTrue((Boolean) p.get("showRankingPanel"));
        p.key(-5);
        assertFalse((Boolean) p.get("showRankingPanel"));

        p.menu(5);
        assertTrue((Boolean) p.get("showHelpPanel"));
        // Up on the first help page keeps page 0; the five forward presses that follow end on page
        // 4.
        p.key(-1);
        assertEquals(0, p.get("helpPage"));
        p.key(-2, -4, -2, -4, -2);
        assertEquals(4, p.get("helpPage"));
        p.key(-5);
        assertFalse((Boolean) p.get("showHelpPanel"));

        p.set("score", 30);
        // Item 1 only closes the menu and keeps the score, while item 0 starts again at 0 with
        // balls pending.
        p.menu(1);
        assertFalse(menu.isVisible());
        assertEquals(30, p.get("score"));
        p.menu(0);
        assertEquals(0, p.get("score"));
        assertTrue((Integer) p.get("pendingBalls") > 0);

        Phone.waitFor(() -> (Integer) p.get("pendingBalls") == 0 && (Boolean) p.get("inputEnabled"));
        p.menu(6);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void theDropSoundPlaysOnlyWhileSoundIsOn() {
        p = Phone.start().play();
        // The three shared sounds hold data, and a new SoundPlayer can still load the drop
        // resource afterwards.
        for (SoundPlayer sound : new SoundPlayer[] { BallGameCanvas.startSound, BallGameCanvas.dropSound,
                BallGameCanvas.clearSound }) {
            assertNotNull(Phone.get(sound, "data"));
        }
        SoundPlayer later = new SoundPlayer();
        later.load("/images/drop.res", "audio/tone");
        assertNotNull(Phone.get(later, "data"));
        // With sound off, fire selects the ball at (0,0), which is the step that plays the drop
        // sound.
        p.menu(3);
        p.clear();
        p.put(0, 0, 0);
        p.cursor(0, 0);
        p.key(-5);
        assertEquals(Sound.SOUND_STOPPED, dropSoundState());
        assertEquals(SoundPlayer.STATE_PAUSED, BallGameCanvas.dropSound.getState());

        // Clear lets go of the ball so the next fire selects it again, now with sound back on.
        p.key(-8);
        p.menu(3);
        p.key(-5);
        // Sound here holds the playing state until stop or release, so this check cannot race the
        // end of playback.
        assertEquals(Sound.SOUND_PLAYING, dropSoundState());
        assertEquals(SoundPlayer.STATE_PLAYING, BallGameCanvas.dropSound.getState());
    }

    private static int dropSoundState() {
        // The drop SoundPlayer keeps its Nokia Sound in the private field player.
        return ((Sound) Phone.get(BallGameCanvas.dropSound, "player")).getState();
    }
}
