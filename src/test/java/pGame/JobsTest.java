/*
 * Plays each job of the game end to end through GameDriver. Every test starts its own headless
 * MIDlet, sends key presses or soft-key commands as a player would, then polls with waitFor until
 * state fields or sampled screen pixels show the expected result. Checks that need one consistent
 * frame, or that plant a situation such as a puck in a goal or a pending treasure, run inside
 * frozen, which holds the game loop between frames. Pixel checks compare one screen point with the
 * top-left colour of a resource image, so each point must fall on a flat-coloured part of that
 * picture.
 */
package pGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pGame.GameDriver.FIRE;
import static pGame.GameDriver.HELP;
import static pGame.GameDriver.LEFT;
import static pGame.GameDriver.MAIN_MENU;
import static pGame.GameDriver.PAUSE_MENU;
import static pGame.GameDriver.PLAYING;
import static pGame.GameDriver.RIGHT;
import static pGame.GameDriver.SCORED;
import static pGame.GameDriver.UP;
import static pGame.GameDriver.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, played in the emulator as a player does. */
public class JobsTest {

    @Test
    public void introPlaysThenTheMainMenuShowsWithItsSoftKeys() throws Exception {
        // false skips the wait for the main menu, so polling starts while the intro is still
        // running.
        final GameDriver g = new GameDriver(false);
        // The slogan wipes in under the first logo, then the second logo slides in beside its box.
        String[] art = { "logo/monternet", "logo/slogan", "logo/bbox50", "logo/logo" };
        // Screen points matching art entry by entry, each compared with that picture's colour.
        int[][] at = { { 40, 50 }, { 30, 130 }, { 10, 30 }, { 160, 125 } };
        // Holds the poll pass on which each picture was first seen, with -1 until then.
        int[] firstSeen = { -1, -1, -1, -1 };
        // Polls about every 2 ms for at most 5000 passes and ends early once the main menu state
        // is reached, so a picture never seen keeps -1.
        for (int pass = 0; g.state() != MAIN_MENU && pass < 5000; pass++) {
            for (int i = 0; i < art.length; i++) {
                if (firstSeen[i] < 0 && g.shows("/images/" + art[i] + ".png", at[i][0], at[i][1])) {
                    firstSeen[i] = pass;
                }
            }
            Thread.sleep(2);
        }
        // Both early pictures must be seen, and both before the earlier of the two late ones;
        // firstSeen {3, 10, 40, 55} passes, while {3, 10, -1, 55} fails because the minimum of the
        // late pair is then -1.
        assertTrue(Arrays.toString(firstSeen), Math.min(firstSeen[0], firstSeen[1]) >= 0
                && Math.max(firstSeen[0], firstSeen[1]) < Math.min(firstSeen[2], firstSeen[3]));
        // 88, 145 is where the current menu item is sampled throughout these tests, and start is
        // the item shown first.
        waitFor("the menu", () -> g.shows("/images/menu/bk.png", 5, 5) && g.shows("/images/menu/start.png", 88, 145));
        // An exact set, so the menu must carry these two soft keys and no other.
        waitFor("the soft keys", () -> g.softKeys().equals(new HashSet<String>(Arrays.asList("返回", "选择"))));
    }

    @Test
    public void mainMenuWrapsAtBothEndsAndRunsItsItem() throws Exception {
        final GameDriver g = new GameDriver();
        // From the first item, LEFT wraps round to the last one, exit.
        g.press(LEFT);
        waitFor("exit, wrapped from start", () -> g.shows("/images/menu/exit.png", 88, 145));
        g.press(RIGHT);
        waitFor("start, wrapped from exit", () -> g.shows("/images/menu/start.png", 88, 145));
        // KEY_NUM6 steps forward like RIGHT, from start to continue to help.
        g.press(Canvas.KEY_NUM6);
        waitFor("continue", () -> g.shows("/images/menu/continue.png", 88, 145));
        g.press(Canvas.KEY_NUM6);
        waitFor("help", () -> g.shows("/images/menu/help.png", 88, 145));
        g.press(FIRE);
        // Asserted without waiting, so the key handler is expected to switch state within the call
        // itself.
        assertEquals(HELP, g.state());
        g.soft("返回");
        // After 返回 the cursor is still on help, and KEY_NUM5 opens it as FIRE did.
        g.press(Canvas.KEY_NUM5);
        assertEquals(HELP, g.state());
        g.soft("返回");
        // soft throws if the label is missing, so the test first waits for the menu to put 选择
        // back.
        waitFor("the menu's soft keys", () -> g.softKeys().contains("选择"));
        g.soft("选择");
        // 选择 on the help item opens help as well.
        assertEquals(HELP, g.state());
    }

    @Test
    public void newGameLoadsLevelOneAndDrawsTheBoard() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // Frozen so every sampled pixel comes from the same painted frame.
        g.frozen(() -> {
            assertEquals(1, g.get("level"));
            assertEquals(0, g.get("playerScore"));
            assertEquals(0, g.get("aiScore"));
            assertTrue("table", g.shows("/images/bk.png", 20, 60));
            // Paddle pixels are taken at posY + 9 across and posX + 9 down, the reverse of the
            // puck's x and y; the computer's paddle is read the same way.
            assertTrue("player's paddle", g.shows("/images/myPlate.png", g.paddle().posY + 9, g.paddle().posX + 9));
            assertTrue("computer's paddle", g.shows("/images/pcPlate.png", g.aiPaddle().posY + 9, g.aiPaddle().posX + 9));
            assertTrue("puck", g.shows("/images/ball.png", g.puck().x + 7, g.puck().y + 7));
            assertTrue("computer's goal", g.shows("/images/pcdoorNormal.png", 65, 5));
            assertTrue("player's goal", g.shows("/images/doorNormal.png", 65, 160));
            assertTrue("player's face", g.shows("/images/myFace/normal.png", 156, 121));
            assertTrue("level 1 opponent", g.shows("/images/1/1.png", 156, 53));
            assertTrue("player's score 0", g.shows("/images/0.png", 144, 156));
            assertTrue("computer's score 0", g.shows("/images/0.png", 144, 14));
        });
    }

    @Test
    public void heldKeySpeedsThePaddleUpItHitsThePuckAndTheComputerPlays() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // Pressed but not released, so the key stays held over many frames.
        g.canvas.keyPressed(UP);
        final int[] step = { 0 };
        final boolean[] aiMoved = { false };
        waitFor("the paddle to send the puck up", () -> {
            // Keeps the largest upward step seen; offset is negative while moving up, so it is
            // negated.
            step[0] = Math.max(step[0], -g.paddle().offset);
            // Any change from posY 48 counts as the computer's paddle having moved.
            aiMoved[0] |= g.aiPaddle().posY != 48;
            // hitSide 1 marks the player's paddle as the last to touch the puck, and a negative
            // speedY means the puck travels up.
            return g.get("hitSide").equals(1) && g.puck().speedY < 0;
        });
        g.canvas.keyReleased(UP);
        assertTrue("the step grows while the key is held", step[0] >= 3);
        assertTrue("the computer's paddle follows the puck", aiMoved[0]);
        // Both phase and offset must fall back to zero after release before the lag is planted.
        waitFor("the paddle to stop", () -> g.paddle().phase == 0 && g.paddle().offset == 0);
        // However many frames were caught up before, a slow frame's lag is paid off.
        g.frozen(() -> {
            g.set("skippedFrames", 20);
            g.set("lagMillis", 500);
        });
        // Reads lagMillis at a later pause of the loop and expects it cut to 50 ms or less.
        g.frozen(() -> assertTrue("the lag is paid off", (Integer) g.get("lagMillis") <= 50));
    }

    @Test
    public void treasureIsTakenByTheLastToTouchThePuckAndEndsAfterFiveSeconds() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // Backdating the last hit by just over five seconds is what lets a treasure appear.
        g.frozen(() -> g.set("lastHitTime", System.currentTimeMillis() - 5001));
        waitFor("a treasure", () -> (Boolean) g.get("treasurePending"));
        g.frozen(() -> {
            // The treasure is sampled 8 pixels right of treasureX on row 88.
            assertTrue(g.shows("/images/treasure" + g.get("treasureKind") + ".png", (Integer) g.get("treasureX") + 8, 88));
            // Forces kind 3, gives the last touch to the player and puts the puck on the
            // treasure's spot, so the next frame hands it over.
            g.set("treasureKind", 3);
            g.set("hitSide", 1);
            g.puck().x = (Integer) g.get("treasureX");
            g.puck().y = 81;
        });
        // 16 is the value kind 3 gives the taker's paddle in place of the usual 9.
        waitFor("the big paddle", () -> g.paddle().speed == 16);
        g.frozen(() -> {
            assertSame(g.get("myPlateBig"), g.paddle().image);
            assertTrue("icon", g.shows("/images/treasure3.png", 166, 159));
            assertTrue("face", g.shows("/images/myFace/getTreasure.png", 156, 121));
            // Moving lastHitTime back another 5000 ms makes the five seconds pass at the next
            // frame.
            g.set("lastHitTime", (Long) g.get("lastHitTime") - 5000);
        });
        // treasureOnMyside goes back to null when the effect ends.
        waitFor("the effect to end", () -> g.paddle().speed == 9 && g.get("treasureOnMyside") == null);
    }

    @Test
    public void goalScoresShowsTheRoundAndTheComputerServes() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // A slow frame leaves catch-up updates owed; the goal ends them, so it counts once.
        g.frozen(() -> {
            g.set("lagMillis", 1000);
            g.set("skippedFrames", 0);
            // true puts the puck in the computer's goal, so the point goes to the player.
            g.placePuckInGoal(true);
        });
        waitFor("the goal", () -> g.state() == SCORED);
        // Exactly 1, so the owed catch-up updates must not score the same puck twice.
        assertEquals(1, g.get("playerScore"));
        // Score digit 1, the winning face and picture 3 of the level 1 opponent make up the round
        // result.
        waitFor("the round result", () -> g.shows("/images/1.png", 144, 156) && g.shows("/images/myFace/win.png", 156, 121)
                && g.shows("/images/1/3.png", 156, 53));
        // The reset puts the puck at y 39 in the computer's half, and hitSide -1 then marks the
        // computer's serve.
        waitFor("the reset", () -> g.state() == PLAYING && g.puck().y == 39);
        waitFor("the computer's serve", () -> g.get("hitSide").equals(-1) && g.puck().speedY != 0);
    }

    @Test
    public void wonMatchShowsTheBannersAndSavesTheNextLevel() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // With 4 points, the single goal that follows ends the match for the player.
        g.set("playerScore", 4);
        g.puckInGoal(true);
        // The win banner is seen at x 20 and then at x 110 as it moves across.
        waitFor("the win banner on the left", () -> g.shows("/images/win.png", 20, 88));
        waitFor("the win banner in the centre", () -> g.shows("/images/win.png", 110, 88));
        // the.png, the digit 2 and level.png, sampled left to right, announce the next level.
        waitFor("the level banner", () -> g.shows("/images/the.png", 37, 88) && g.shows("/images/2.png", 70, 88)
                && g.shows("/images/level.png", 110, 88));
        // The level goes up by one, the player's score restarts at 0, and the record store must
        // hold level 2 as its only record.
        waitFor("level 2", () -> g.state() == PLAYING && g.get("level").equals(2));
        assertEquals(0, g.get("playerScore"));
        assertEquals(2, GameDriver.savedLevel());
    }

    @Test
    public void continueStartsTheSavedLevel() throws Exception {
        final GameDriver g = new GameDriver();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One big-endian int of 4 bytes, the format savedLevel reads back with readInt.
        new DataOutputStream(bytes).writeInt(7);
        // Written once the driver has reached the menu, so the record is in place before continue
        // reads it.
        RecordStore store = RecordStore.openRecordStore("pGameSaver", true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
        // RIGHT moves the cursor from start to continue.
        g.press(RIGHT);
        g.press(FIRE);
        waitFor("play", () -> g.state() == PLAYING);
        assertEquals(7, g.get("level"));
        waitFor("the level 7 opponent", () -> g.shows("/images/7/1.png", 156, 53));
    }

    @Test
    public void helpTurnsFourPagesBothWaysAndGoesBackToTheMenu() throws Exception {
        final GameDriver g = new GameDriver();
        // Two LEFTs from start wrap to exit and then reach help.
        g.press(LEFT);
        g.press(LEFT);
        g.press(FIRE);
        waitFor("help with its arrows", () -> g.softKeys().contains("返回") && g.shows("/images/arrow_l.png", 4, 96)
                && g.shows("/images/arrow_r.png", 171, 96));
        // Pages wrap: LEFT on page 1 goes to 4, and RIGHT on 4 goes back to 1.
        g.press(LEFT);
        assertEquals(4, g.get("pageIndex"));
        g.press(RIGHT);
        assertEquals(1, g.get("pageIndex"));
        // Three steps forward take page 1 to page 4.
        g.press(Canvas.KEY_NUM6);
        g.press(Canvas.KEY_NUM6);
        g.press(Canvas.KEY_NUM6);
        assertEquals(4, g.get("pageIndex"));
        Thread.sleep(150);
        g.soft("返回");
        assertEquals(MAIN_MENU, g.state());
        // Leaving help resets the page to 1, and the menu cursor stays on help.
        assertEquals(1, g.get("pageIndex"));
        waitFor("the menu", () -> g.shows("/images/menu/help.png", 88, 145));
    }

    @Test
    public void pauseMenuFreezesTheBoardResumesAndLeadsBackToTheMainMenu() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        // The pause checks below also require the table to stay drawn behind the pause menu.
        g.soft("菜单");
        waitFor("the pause menu", () -> g.state() == PAUSE_MENU && g.softKeys().contains("选择")
                && g.shows("/images/menu/continue.png", 88, 145) && g.shows("/images/bk.png", 20, 60));
        // Sets an upward speed while frozen; if the pause still ran updates, y would change during
        // the 200 ms wait.
        g.frozen(() -> g.puck().speedY = -3);
        int y = g.puck().y;
        Thread.sleep(200);
        assertEquals("the puck stands still", y, g.puck().y);
        // 返回 leaves the pause menu, and play resumes.
        g.soft("返回");
        waitFor("the puck to move again", () -> g.state() == PLAYING && g.puck().y != y);
        // Left in the computer's retreat and clearing move, the match hands neither to the next.
        g.frozen(() -> {
            g.set("bounceAssist", true);
            g.set("clearing", true);
            g.set("stallCount", 150);
        });
        // The raw key code -7 also opens the pause menu; it is held until the menu shows, then
        // released.
        g.canvas.keyPressed(-7);
        waitFor("the pause menu", () -> g.state() == PAUSE_MENU);
        g.canvas.keyReleased(-7);
        // Two steps right from continue reach the item that returns to the main menu.
        g.press(RIGHT);
        g.press(RIGHT);
        waitFor("back to the main menu", () -> g.shows("/images/menu/back.png", 88, 145));
        g.press(FIRE);
        assertEquals(MAIN_MENU, g.state());
        // Moves the main menu cursor back so that newGame's FIRE lands on start.
        g.press(LEFT);
        g.press(LEFT);
        g.newGame();
        g.frozen(() -> {
            // Each flag planted before leaving, and pauseCounter as well, must start cleared in
            // the new match.
            assertEquals(false, g.get("bounceAssist"));
            assertEquals(0, g.get("pauseCounter"));
            assertEquals(false, g.get("clearing"));
            assertEquals(0, g.get("stallCount"));
        });
    }

    @Test
    public void exitItemAndBackOnTheMainMenuEndTheMidlet() throws Exception {
        final GameDriver g = new GameDriver();
        // LEFT from start wraps to exit, and FIRE on it ends the MIDlet.
        g.press(LEFT);
        g.press(FIRE);
        // The MIDlet counts as ended once the bridge no longer returns it.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
        // A second game checks the other way out, 返回 on the main menu.
        final GameDriver h = new GameDriver();
        h.soft("返回");
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != h.midlet);
    }
}
