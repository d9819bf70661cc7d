/*
 * Runs the game under MicroEmulator's headless host and checks each job through GameScreen's
 * fields. Most tests build their own screen and drive it with frames, press and untilState, which
 * follow run's order of painting and then clearing keys without the wait, so results do not depend
 * on timing. Only the tests that need the MIDlet's own screen poll with waitUntil. Tests set
 * fields such as state, playerState or timeBarWidth directly to reach a case in one frame.
 * GameScreen.powerUps and GameUtil's fields are static, so each test sets what it relies on.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** One test for each job of the game, run in MicroEmulator as GameMIDlet is started there. */
public class GameTest
{
    /**
     * These are raw key codes: -6, -7 and -5 are the codes keyBits maps to bits 17, 18 and 19, and
     * the tests use -1 to -4 as the four arrows.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static GameMIDlet midlet;
    Image image;

    @Before
    public void startHost()
    {
        // Started once; again after a test has ended the MIDlet.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet))
        {
            // Memory record storage keeps saved tables in memory. The system class loader lets the
            // MIDlet share classes, and so static fields, with the test.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // soundOn is static and outlives a test, so each test starts with sound off.
        GameUtil.soundOn = false;
        // An off-screen image the size of the game's display, to paint into.
        image = Image.createImage(176, 220);
    }

    /** One pass of GameCanvas.run, without its wait. */
    void frames(GameScreen screen, int count)
    {
        for (int i = 0; i < count; i++)
        {
            GameUtil.frameCounter++;
            screen.paint(image.getGraphics());
            screen.updateInput();
        }
    }

    void press(GameScreen screen, int keyCode)
    {
        // The key is down for exactly one frame and is not held afterwards.
        screen.keyPressed(keyCode);
        frames(screen, 1);
        screen.keyReleased(keyCode);
    }

    void untilState(GameScreen screen, int state)
    {
        // Gives up after 300 frames; the assertion then reports the state that was reached.
        for (int i = 0; i < 300 && screen.state != state; i++)
        {
            frames(screen, 1);
        }
        assertEquals(state, screen.state);
    }

    GameScreen screenIn(int state)
    {
        GameScreen screen = new GameScreen(midlet);
        // This skips changeState; a new screen has no keys to clear anyway.
        screen.state = (byte)state;
        return screen;
    }

    /** A new run from the menu up to the first frame of level 1, items and time decay kept out. */
    GameScreen playing()
    {
        GameScreen screen = screenIn(6);
        untilState(screen, 4);
        // An interval of Integer.MAX_VALUE frames keeps the bar from shrinking, and a count of 0
        // places no items.
        screen.decayInterval = Integer.MAX_VALUE;
        screen.powerUpCount = 0;
        return screen;
    }

    /** Puts the train at (x, y) heading dir and runs one game frame. */
    void runTrain(GameScreen screen, int dir, int x, int y)
    {
        screen.playerState[0][0] = dir;
        screen.playerState[0][1] = x;
        screen.playerState[0][2] = y;
        // Speed 5 gives a 5 px step per frame, the size that STEP and the expected positions
        // assume.
        screen.moveSpeed = 5;
        frames(screen, 1);
    }

    void assertTrain(GameScreen screen, int dir, int x, int y)
    {
        assertEquals("direction", dir, screen.playerState[0][0]);
        assertEquals("x", x, screen.playerState[0][1]);
        assertEquals("y", y, screen.playerState[0][2]);
    }

    /** Waits for the MIDlet's own frame loop. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 250 times at 20 ms, about five seconds, because the MIDlet's loop runs on
        // its own thread.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startPassesTheSoundQuestionToTheMenu() throws InterruptedException
    {
        // The screen GameMIDlet shows, driven by its own frame loop.
        GameScreen shown = midlet.screen;
        // The shown screen reaches state 2 by itself, and the right soft key answers no. A second
        // screen driven by hand checks the left soft key.
        waitUntil(() -> shown.state == 2);
        shown.keyPressed(SOFT_RIGHT);
        shown.keyReleased(SOFT_RIGHT);
        waitUntil(() -> shown.state == 3);
        assertFalse(GameUtil.soundOn);

        GameScreen screen = screenIn(7);
        frames(screen, 1);
        assertEquals(2, screen.state);
        press(screen, SOFT_LEFT);
        assertEquals(3, screen.state);
        assertTrue(GameUtil.soundOn);
    }

    @Test
    public void menuItemsLeadToTheirScreens()
    {
        // Item n is selected after n presses of down from 0. Item 1 stays at 3 because canResume
        // is 0. Exit is left out because it would end the MIDlet.
        int[] expected = {6, 3, 5, 9, 12};
        for (int item = 0; item < expected.length; item++)
        {
            GameScreen screen = screenIn(3);
            for (int i = 0; i < item; i++)
            {
                press(screen, DOWN);
            }
            press(screen, GameScreen.KEY_NUM5);
            assertEquals(GameUtil.menuItems[item], expected[item], screen.state);
        }

        GameScreen screen = screenIn(3);
        // With canResume set, 8 moves down to continue and the centre key selects it, entering
        // state 4.
        screen.canResume = 1;
        press(screen, GameScreen.KEY_NUM8);
        press(screen, SELECT);
        assertEquals(4, screen.state);
    }

    @Test
    public void newGameLoadsThenIntroducesLevelOne()
    {
        GameScreen screen = screenIn(6);
        screen.canResume = 1;
        // One frame of state 6 gives state 1 with a blank name and canResume cleared. Loading then
        // reaches state 18, passes state 11, and plays level 1 in state 4.
        frames(screen, 1);
        assertEquals(1, screen.state);
        assertEquals("___", new String(screen.nameChars));
        assertEquals(0, screen.canResume);

        untilState(screen, 18);
        assertNotNull(screen.numberImage);
        assertNotNull(screen.playerSprites[3]);
        assertNotNull(screen.barImages[1]);
        for (int i = 0; i < 6; i++)
        {
            assertNotNull(screen.powerSprites[i]);
        }

        untilState(screen, 11);
        untilState(screen, 4);
        assertEquals(1, screen.level);
        // Level 1 uses decay interval 5, two items, and a full time bar 164 px wide.
        assertEquals(5, screen.decayInterval);
        assertEquals(2, screen.powerUpCount);
        assertEquals(164, screen.timeBarWidth);
        assertNotNull(screen.backgroundImages[1]);
        assertNotNull(screen.overlayImages[0]);
        assertNotNull(screen.switchSprites[1]);
    }

    @Test
    public void trainMovesTurnsAtCornersAndFollowsSwitches()
    {
        GameScreen screen = playing();
        runTrain(screen, 0, 67, 140);
        // Moving up 5 px from (67, 140) gives (67, 135).
        assertTrain(screen, 0, 67, 135);

        // Top-left corner: up turns right.
        runTrain(screen, 0, 27, 62);
        assertTrain(screen, 3, 32, 60);

        // Sensor 0 reached moving up: mode 1 turns right, mode 2 left.
        screen.switchPositions[0][2] = 1;
        // Starting 2 px below the sensor at (67, 60), one step carries the train past it. It turns
        // there and sits one step out: right at (72, 60) or left at (62, 60).
        runTrain(screen, 0, 67, 62);
        assertTrain(screen, 3, 72, 60);
        screen.switchPositions[0][2] = 2;
        runTrain(screen, 0, 67, 62);
        assertTrain(screen, 2, 62, 60);
    }

    @Test
    public void cursorVisitsAllEightSwitchesAndTurnsThem()
    {
        GameScreen screen = playing();
        press(screen, GameScreen.KEY_NUM2);
        // From switch 0, 2 goes to 7 and 4 then goes to 6; 8 and 6 bring it back to 0.
        assertEquals(7, screen.selectedSwitch);
        press(screen, GameScreen.KEY_NUM4);
        assertEquals(6, screen.selectedSwitch);
        press(screen, GameScreen.KEY_NUM8);
        press(screen, GameScreen.KEY_NUM6);
        assertEquals(0, screen.selectedSwitch);

        for (int i = 1; i <= 8; i++)
        {
            press(screen, GameScreen.KEY_NUM6);
            assertEquals(i % 8, screen.selectedSwitch);
        }

        // Switch 0 cycles through modes 1, 2 and back to 0. Three presses of 2 reach switch 5,
        // whose modes start at 3, so SELECT gives 4, 5, 3.
        int[] modes = {1, 2, 0};
        for (int i = 0; i < 3; i++)
        {
            press(screen, GameScreen.KEY_NUM5);
            assertEquals(modes[i], screen.switchPositions[0][2]);
        }
        press(screen, GameScreen.KEY_NUM2);
        press(screen, GameScreen.KEY_NUM2);
        press(screen, GameScreen.KEY_NUM2);
        for (int i = 0; i < 3; i++)
        {
            press(screen, SELECT);
            assertEquals(modes[i] + 3, screen.switchPositions[5][2]);
        }
    }

    @Test
    public void itemUnderTheTrainIsPickedUpWithItsEffect()
    {
        GameScreen screen = playing();
        screen.powerUpCount = 1;
        // The types, in order, are bomb, extra time, slower, faster, big and small. Each item is
        // placed where the train's next step lands.
        int[] timeBefore = {10, 160, 100, 100, 100, 100};
        // The bomb empties a bar of 10, extra time stops at the full 164, and slow and fast change
        // speed 5 by one. The score grows by each amount: 20, 20, 10, 10, 20, 10.
        int[] timeAfter = {0, 164, 100, 100, 100, 100};
        int[] speedAfter = {5, 5, 4, 6, 5, 5};
        int[] scoreAfter = {20, 40, 50, 60, 80, 90};
        for (int type = 0; type < 6; type++)
        {
            GameScreen.powerUps[0].activate((byte)type);
            GameScreen.powerUps[0].x = 67;
            GameScreen.powerUps[0].y = 135;
            screen.timeBarWidth = timeBefore[type];
            // Set back to 4 on each pass so that the next frame is a level frame even if the last
            // pickup changed the state.
            screen.state = 4;
            runTrain(screen, 0, 67, 140);
            assertEquals(0, GameScreen.powerUps[0].state);
            assertEquals(timeAfter[type], screen.timeBarWidth);
            assertEquals(speedAfter[type], screen.moveSpeed);
            assertEquals(scoreAfter[type], screen.score);
        }
    }

    @Test
    public void timeRunsOutAndLevelsFollowTheirTargets()
    {
        GameScreen screen = playing();
        // With width 1 and interval 1 the bar empties in one frame, giving state 17, then 14, then
        // name entry at 10, and the interval returns to level 1's value of 5.
        screen.timeBarWidth = 1;
        screen.decayInterval = 1;
        frames(screen, 1);
        assertEquals(17, screen.state);
        untilState(screen, 14);
        untilState(screen, 10);
        assertEquals(5, screen.decayInterval);

        screen = playing();
        // Scores of 150 and 250 finish levels 1 and 2 through state 16. Level 2 has interval 4 and
        // 3 items; level 3 has interval 3 and 5 items.
        int[] targets = {150, 250};
        int[][] difficulty = {{4, 3}, {3, 5}};
        for (int i = 0; i < 2; i++)
        {
            screen.score = targets[i];
            frames(screen, 1);
            assertEquals(16, screen.state);
            untilState(screen, 11);
            untilState(screen, 4);
            assertEquals(i + 2, screen.level);
            assertEquals(difficulty[i][0], screen.decayInterval);
            assertEquals(difficulty[i][1], screen.powerUpCount);
        }
        // 350 on level 3 leads to state 13 and then name entry, not to a level 4.
        screen.score = 350;
        frames(screen, 1);
        assertEquals(13, screen.state);
        untilState(screen, 10);
    }

    @Test
    public void pauseResumeAndContinueFromTheMenu()
    {
        GameScreen screen = playing();
        // The key that paused, still held, does not quit the pause screen.
        screen.keyPressed(SOFT_LEFT);
        frames(screen, 3);
        assertEquals(15, screen.state);
        screen.keyReleased(SOFT_LEFT);
        press(screen, SOFT_RIGHT);
        assertEquals(4, screen.state);

        // Left soft pauses, and left soft in the pause screen goes to the menu with canResume set.
        press(screen, SOFT_LEFT);
        press(screen, SOFT_LEFT);
        assertEquals(3, screen.state);
        assertEquals(1, screen.canResume);

        // Right soft in a level also goes to the menu; continue then returns to the same level.
        screen.changeState((byte)4);
        press(screen, SOFT_RIGHT);
        assertEquals(3, screen.state);
        press(screen, DOWN);
        press(screen, SELECT);
        assertEquals(4, screen.state);
        assertEquals(1, screen.level);
    }

    @Test
    public void nameEntryPicksLettersAndSavesTheScoreInItsRank()
    {
        GameScreen screen = screenIn(10);
        screen.nameChars = new char[] {'_', '_', '_'};
        screen.scoreNames = new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"};
        screen.scoreValues = new int[] {500, 400, 300, 200, 100};
        screen.score = 350;

        // Right moves from cell 0 to 1, and 5 writes cell 1 as B and advances the slot. Up from 1
        // wraps to 22 and down returns, left from 0 wraps to 27, and SELECT on 27 steps the slot
        // back without erasing. Left soft on cell 20 writes U in slot 0, and 5 on cell 26 advances
        // the slot and leaves the name unchanged.
        int[] keys = {RIGHT, GameScreen.KEY_NUM5, UP, DOWN, LEFT, LEFT, SELECT, UP, SOFT_LEFT, DOWN, LEFT, GameScreen.KEY_NUM5};
        int[] cells = {1, 1, 22, 1, 0, 27, 27, 20, 20, 27, 26, 26};
        String[] names = {"___", "B__", "B__", "B__", "B__", "B__", "B__", "B__", "U__", "U__", "U__", "U__"};
        int[] slots = {0, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 2};
        for (int i = 0; i < keys.length; i++)
        {
            press(screen, keys[i]);
            assertEquals("cell after key " + i, cells[i], screen.charIndex);
            assertEquals(names[i], new String(screen.nameChars));
            assertEquals(slots[i], screen.nameIndex);
        }

        // Confirming puts 350 between 400 and 300, clears the name buffer and the score, and goes
        // to state 9.
        press(screen, SOFT_RIGHT);
        assertEquals(9, screen.state);
        assertNull(screen.nameChars);
        assertEquals(0, screen.score);
        assertArrayEquals(new String[] {"AAA", "BBB", "U__", "CCC", "DDD"}, screen.scoreNames);
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, screen.scoreValues);
    }

    @Test
    public void savedTableIsReadBackAndListed()
    {
        GameScreen saving = new GameScreen(midlet);
        saving.scoreNames[4] = "ZED";
        saving.scoreValues[4] = 777;
        // The defaults are all 0, so 777 climbs to rank 0 and is written to the in-memory store.
        saving.saveScore();

        GameScreen screen = screenIn(7);
        // One frame of state 7 reads the record back.
        frames(screen, 1);
        assertEquals("ZED", screen.scoreNames[0]);
        assertEquals(777, screen.scoreValues[0]);
        assertEquals(saving.scoreNames[1], screen.scoreNames[1]);

        // This Graphics stub keeps each drawString text. The records screen draws six strings, and
        // the second is rank 1's row with its fields separated by blanks.
        final Vector<String> texts = new Vector<String>();
        screen.state = 5;
        screen.paint(new Graphics()
        {
            public void setFont(Font font) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawString(String text, int x, int y, int anchor) { texts.addElement(text); }
        });
        assertEquals(6, texts.size());
        assertTrue(texts.elementAt(1), texts.elementAt(1).matches("1\\s+ZED\\s+777"));
    }

    @Test
    public void helpAndAboutReturnToTheMenuAndExitEndsTheMIDlet() throws InterruptedException
    {
        // The help, about and records pages each return to menu state 3 on the left soft key.
        int[] states = {9, 12, 5};
        for (int i = 0; i < states.length; i++)
        {
            GameScreen screen = screenIn(states[i]);
            frames(screen, 1);
            press(screen, SOFT_LEFT);
            assertEquals(3, screen.state);
        }

        GameScreen shown = midlet.screen;
        // On the shown screen, up from the first item wraps to exit and 5 selects it. The host
        // then drops the MIDlet, so the next startHost starts it again.
        shown.changeState((byte)3);
        shown.keyPressed(UP);
        shown.keyReleased(UP);
        waitUntil(() -> shown.menuIndex == 5);
        shown.keyPressed(GameScreen.KEY_NUM5);
        shown.keyReleased(GameScreen.KEY_NUM5);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse(shown.running);
    }

    @Test
    public void levelMusicStartsOnlyWithSoundOn()
    {
        // Music starts on the first level frame only when soundOn is set. With it off, the player
        // is still created but never started.
        GameUtil.soundOn = true;
        GameScreen screen = playing();
        frames(screen, 1);
        assertEquals(Player.STARTED, screen.player.getState());

        GameUtil.soundOn = false;
        screen = playing();
        frames(screen, 1);
        assertNotNull(screen.player);
        assertTrue(screen.player.getState() != Player.STARTED);
    }
    // The rules the jobs rest on.

    static final int[][] STEP = {{0, -5}, {0, 5}, {-5, 0}, {5, 0}};

    @Test
    public void everySensorSendsTheTrainOnAlongEachOfItsTrackBranches()
    {
        GameScreen screen = playing();
        // For each sensor, offTrack is the heading with no track, and arrivesFrom is the heading
        // that would come in from that side, which is skipped. Headings are 0 up, 1 down, 2 left,
        // 3 right.
        int[] offTrack = {0, 0, 3, 3, 1, 1, 2, 2};
        int[] arrivesFrom = {1, 1, 2, 2, 0, 0, 3, 3};
        for (int i = 0; i < 8; i++)
        {
            int[] sensor = screen.sensorPoints[i];
            // Switches 2 to 5 use modes 3 to 5; the others use 0 to 2.
            int firstMode = i >= 2 && i <= 5 ? 3 : 0;
            for (int in = 0; in < 4; in++)
            {
                if (in == arrivesFrom[i]) continue;
                int turned = 0;
                for (int mode = firstMode; mode < firstMode + 3; mode++)
                {
                    screen.switchPositions[i][2] = mode;
                    // STEP holds one 5 px move per heading. The train starts 2 px short of the
                    // sensor, so one step passes it, and after turning it must sit one step out.
                    // For sensor (67, 60) heading up, the start is (67, 62).
                    runTrain(screen, in, sensor[0] - STEP[in][0] * 2 / 5, sensor[1] - STEP[in][1] * 2 / 5);
                    int out = screen.playerState[0][0];
                    assertTrain(screen, out, sensor[0] + STEP[out][0], sensor[1] + STEP[out][1]);
                    turned |= 1 << out;
                }
                // Across the three modes the exits must cover every branch but the missing one.
                // For sensor 0, with no track above, the mask is 15 without bit 0, which is 14.
                assertEquals("sensor " + i + " from direction " + in, 15 & ~(1 << offTrack[i]), turned);
            }
        }

        // A mode outside the switch's range routes nothing.
        screen.switchPositions[0][2] = 3;
        runTrain(screen, 0, 67, 62);
        assertTrain(screen, 0, 67, 57);
    }

    @Test
    public void cornersTurnTheTrainOntoTheTrack()
    {
        GameScreen screen = playing();
        // Each row gives a corner index, the heading in and the heading out. Corner 0 turns up
        // into right and left into down.
        int[][] turns = {{0, 0, 3}, {0, 2, 1}, {1, 0, 2}, {1, 3, 1}, {2, 1, 2}, {2, 3, 0}, {3, 1, 3}, {3, 2, 0}};
        for (int i = 0; i < turns.length; i++)
        {
            int[] corner = screen.cornerPositions[turns[i][0]];
            int in = turns[i][1], out = turns[i][2];
            runTrain(screen, in, corner[0] - STEP[in][0] * 2 / 5, corner[1] - STEP[in][1] * 2 / 5);
            assertTrain(screen, out, corner[0] + STEP[out][0], corner[1] + STEP[out][1]);
        }
    }

    @Test
    public void itemsAppearOnTheTrackAndExpire()
    {
        PowerUp item = new PowerUp();
        // Over 300 activations every spot lies on one of the four columns or four rows, within the
        // track's span.
        for (int i = 0; i < 300; i++)
        {
            item.activate((byte)(i % 6));
            boolean onColumn = (item.x == 28 || item.x == 67 || item.x == 108 || item.x == 147) && item.y >= 60 && item.y <= 181;
            boolean onRow = (item.y == 60 || item.y == 101 || item.y == 140 || item.y == 181) && item.x >= 28 && item.x <= 147;
            assertTrue(item.x + "," + item.y, onColumn || onRow);
        }

        GameScreen screen = playing();
        screen.powerUpCount = 1;
        GameScreen.powerUps[0].activate((byte)4);
        // At x -50 the train cannot reach the item, so it can only expire. It is still active
        // after 149 frames and gone on frame 150, with no score.
        GameScreen.powerUps[0].x = -50;
        frames(screen, GameScreen.powerUps[0].timeLeft - 1);
        assertEquals(1, GameScreen.powerUps[0].state);
        frames(screen, 1);
        assertEquals(0, GameScreen.powerUps[0].state);
        assertEquals(0, screen.score);
    }

    @Test
    public void scoreTableKeepsHighestFirst()
    {
        GameScreen screen = new GameScreen(midlet);
        screen.scoreNames = new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"};
        screen.scoreValues = new int[] {500, 400, 300, 200, 100};
        // 50 is not above 100, so it just replaces EEE at the bottom. 300 passes 200 but not the
        // equal 300, so it ranks below CCC. 900 replaces the bottom entry and climbs to the top.
        int[] scores = {50, 300, 900};
        String[][] names = {
            {"AAA", "BBB", "CCC", "DDD", "N0_"},
            {"AAA", "BBB", "CCC", "N1_", "DDD"},
            {"N2_", "AAA", "BBB", "CCC", "N1_"}};
        for (int i = 0; i < scores.length; i++)
        {
            screen.scoreNames[4] = "N" + i + "_";
            screen.scoreValues[4] = scores[i];
            screen.saveScore();
            assertArrayEquals(names[i], screen.scoreNames);
        }
        assertArrayEquals(new int[] {900, 500, 400, 300, 300}, screen.scoreValues);
    }

    @Test
    public void menuCursorWrapsBothWays()
    {
        GameScreen screen = screenIn(3);
        // Up from item 0 wraps to 5, and 8 (down) from 5 wraps to 0.
        press(screen, UP);
        assertEquals(5, screen.menuIndex);
        press(screen, GameScreen.KEY_NUM8);
        assertEquals(0, screen.menuIndex);
    }
}
