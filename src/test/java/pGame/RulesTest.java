/*
 * Checks the rules that the whole-game tests rest on, one method call at a time: goal widths, wall
 * bounces and friction, paddle hits, paddle movement limits, treasure effects, level settings,
 * match outcomes and the computer's moves. Most tests plant fields by reflection inside a frozen
 * body, call a GameCanvas method directly on the event thread, and assert the fields it changed,
 * while the game loop waits for its paint. Bodies that leave the board in an odd state end by
 * moving the puck away from both goals or clearing planted flags before the loop takes over again.
 * A few tests instead play through menus and goals with waitFor, as JobsTest does.
 */
package pGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pGame.GameDriver.DOWN;
import static pGame.GameDriver.FIRE;
import static pGame.GameDriver.HELP;
import static pGame.GameDriver.LEFT;
import static pGame.GameDriver.PAUSE_MENU;
import static pGame.GameDriver.PLAYING;
import static pGame.GameDriver.RIGHT;
import static pGame.GameDriver.UP;
import static pGame.GameDriver.waitFor;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

/** The rules that the jobs rest on, with the game stood still between its frames. */
public class RulesTest {

    @Test
    public void goalRangesOfTheThreeGoalSizes() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            // Each pair names the computer's and the player's goal image of one size; they are
            // read from the canvas's own fields and swapped in.
            String[][] doors = { { "pcDoorNormal", "doorNormal" }, { "pcDoorSmall", "doorSmall" }, { "pcDoorBig", "doorBig" } };
            // The inclusive x range that scores for each size: normal 45 to 71, small 55 to 61,
            // big 25 to 91.
            int[][] scoring = { { 45, 71 }, { 55, 61 }, { 25, 91 } };
            for (int d = 0; d < doors.length; d++) {
                for (int side = 0; side < 2; side++) {
                    g.set("aiDoor", g.get(doors[d][0]));
                    g.set("playerDoor", g.get(doors[d][1]));
                    // Probes each edge and one step past it; for the normal goal xs is {44, 45,
                    // 71, 72}, and only 45 and 71 may score.
                    int[] xs = { scoring[d][0] - 1, scoring[d][0], scoring[d][1], scoring[d][1] + 1 };
                    for (int i = 0; i < xs.length; i++) {
                        // Both scores are reset for every probe, so a goal shows as exactly 1.
                        g.set("playerScore", 0);
                        g.set("aiScore", 0);
                        g.puck().x = xs[i];
                        // y 5 lies in the computer's goal, which counts for the player; y 158 lies
                        // in the player's goal, which counts for the computer.
                        g.puck().y = side == 0 ? 5 : 158;
                        g.canvas.checkDoorHit();
                        int goals = (Integer) g.get(side == 0 ? "playerScore" : "aiScore");
                        assertEquals(doors[d][side] + " at x " + xs[i], i == 1 || i == 2 ? 1 : 0, goals);
                    }
                }
            }
            // Puts the game back in play with the puck mid-table, so the loop resumes without a
            // goal.
            g.set("gameState", PLAYING);
            g.puck().y = 60;
        });
    }

    @Test
    public void wallsBounceThePuckAndFrictionSlowsOnlyFastPucks() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            PlateSprite puck = g.puck();
            // x 6 at speed -15 passes the left limit whether the move uses -15 or the slowed -12,
            // so x is clamped to 5 and the speed reversed to 12.
            puck.x = 6;
            puck.y = 60;
            puck.speedX = -15;
            g.canvas.updatePlayerPuck();
            assertEquals(5, puck.x);
            assertEquals("slowed by a fifth, then reversed", 12, puck.speedX);
            // 115 + 9 = 124 passes the right limit of 118; below 10 no friction applies, so only
            // the sign flips.
            puck.x = 115;
            puck.speedX = 9;
            g.canvas.updatePlayerPuck();
            assertEquals(118, puck.x);
            assertEquals("under 10 keeps its speed", -9, puck.speedX);
            // The vertical limits are 5 and 158: 8 - 4 clamps to 5 and 155 + 4 clamps to 158, and
            // each reverses speedY.
            puck.speedX = 0;
            puck.y = 8;
            puck.speedY = -4;
            g.canvas.updatePlayerPuck();
            assertEquals(5, puck.y);
            assertEquals(4, puck.speedY);
            puck.y = 155;
            g.canvas.updatePlayerPuck();
            assertEquals(158, puck.y);
            assertEquals(-4, puck.speedY);
            // Leaves the puck still before the loop resumes.
            puck.speedY = 0;
        });
    }

    @Test
    public void paddlesHitThePuckAlongTheLineOfCentres() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            Plate paddle = g.paddle();
            PlateSprite puck = g.puck();
            // Paddle posY 48 and puck x 50 put the puck straight above the paddle, so the hit acts
            // along y only.
            paddle.posY = 48;
            paddle.posX = 134;
            puck.x = 50;
            puck.y = 119;
            puck.speedX = 0;
            puck.speedY = 3;
            g.canvas.updatePlayerPuck();
            assertEquals("a still paddle reflects the puck", -3, puck.speedY);
            // hitSide 1 records the player's paddle as the last to touch.
            assertEquals(1, g.get("hitSide"));
            // offset -3 is a paddle moving up 3 per frame; the puck, at rest, then leaves at -6.
            paddle.offset = -3;
            puck.y = 119;
            puck.speedY = 0;
            g.canvas.updatePlayerPuck();
            assertEquals("a moving paddle drives it at twice its step", -6, puck.speedY);
            Plate ai = g.aiPaddle();
            ai.posY = 48;
            ai.posX = 14;
            ai.phase = 0;
            ai.offset = 3;
            puck.x = 50;
            puck.y = 33;
            puck.speedX = 0;
            puck.speedY = 0;
            // bouncePuck is called directly for the computer's paddle, which sits above the puck
            // and is moving down 3 per frame.
            g.canvas.bouncePuck(ai, puck);
            assertEquals("the computer's paddle gives it its own step", 3, puck.speedY);
            assertEquals(-1, g.get("hitSide"));
            assertEquals("the computer's paddle stops on the hit", 0, ai.offset);
        });
    }

    @Test
    public void paddleSpeedsUpToItsCapSlowsAfterReleaseAndStaysInItsHalf() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            Plate paddle = g.paddle();
            // The puck is set well away from the paddle's range, so the paddle can run without a
            // hit.
            g.puck().x = 100;
            g.puck().y = 20;
            paddle.posY = 20;
            paddle.posX = 120;
            // While RIGHT is held, phase rises by one per update and then stays at 5.
            g.canvas.keyPressed(RIGHT);
            int[] held = { 1, 2, 3, 4, 5, 5, 5 };
            for (int step : held) {
                g.canvas.updatePlayerPaddle();
                assertEquals(step, paddle.phase);
            }
            g.canvas.keyReleased(RIGHT);
            // After release, phase falls by one per update and then stays at 0.
            int[] released = { 4, 3, 2, 1, 0, 0 };
            for (int step : released) {
                g.canvas.updatePlayerPaddle();
                assertEquals(step, paddle.phase);
            }
            // Each entry holds a key and the posY and posX where 40 updates leave the paddle: LEFT
            // and RIGHT move posY between 5 and 113, UP and DOWN move posX between 88 and 153.
            // Each run starts where the previous one stopped.
            int[][] ends = { { LEFT, 5, 120 }, { RIGHT, 113, 120 }, { UP, 113, 88 }, { DOWN, 113, 153 } };
            for (int[] end : ends) {
                g.canvas.keyPressed(end[0]);
                for (int i = 0; i < 40; i++) {
                    g.canvas.updatePlayerPaddle();
                }
                g.canvas.keyReleased(end[0]);
                assertEquals(end[1], paddle.posY);
                assertEquals(end[2], paddle.posX);
            }
            // With count raised to 8, ten held updates must bring the offset to -8.
            paddle.count = 8;
            g.canvas.keyPressed(UP);
            for (int i = 0; i < 10; i++) {
                g.canvas.updatePlayerPaddle();
            }
            g.canvas.keyReleased(UP);
            assertEquals("the speed treasure's cap", -8, paddle.offset);
        });
    }

    @Test
    public void eachTreasureChangesTheTakersSideUntilFiveSecondsHavePassed() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            // kind, side, player radius, computer radius, player step cap, computer speed, player goal, computer goal
            Object[][] effects = {
                { 1, 1, 9, 9, 8, 2, "doorNormal", "pcDoorNormal" }, { 1, -1, 9, 9, 5, 4, "doorNormal", "pcDoorNormal" },
                { 2, 1, 9, 9, 3, 2, "doorNormal", "pcDoorNormal" }, { 2, -1, 9, 9, 5, 1, "doorNormal", "pcDoorNormal" },
                { 3, 1, 16, 9, 5, 2, "doorNormal", "pcDoorNormal" }, { 3, -1, 9, 16, 5, 2, "doorNormal", "pcDoorNormal" },
                { 4, 1, 4, 9, 5, 2, "doorNormal", "pcDoorNormal" }, { 4, -1, 9, 4, 5, 2, "doorNormal", "pcDoorNormal" },
                { 5, 1, 9, 9, 5, 2, "doorBig", "pcDoorNormal" }, { 5, -1, 9, 9, 5, 2, "doorNormal", "pcDoorBig" },
                { 6, 1, 9, 9, 5, 2, "doorSmall", "pcDoorNormal" }, { 6, -1, 9, 9, 5, 2, "doorNormal", "pcDoorSmall" } };
            // The plate image is chosen by speed / 8, where speed holds the radius: 4 gives 0
            // (PlateSmall), 9 gives 1 (Plate) and 16 gives 2 (PlateBig).
            String[] plates = { "PlateSmall", "Plate", "PlateBig" };
            for (Object[] e : effects) {
                String what = "treasure " + e[0] + " taken by side " + e[1];
                // Plants a pending treasure at x 50 and puts the puck on it at y 81, last touched
                // by the side under test, so a single updateTreasure call hands it over.
                g.set("treasurePending", true);
                g.set("treasureKind", e[0]);
                g.set("treasureX", 50);
                g.set("hitSide", e[1]);
                g.puck().x = 50;
                g.puck().y = 81;
                g.canvas.updateTreasure();
                assertEquals(what, false, g.get("treasurePending"));
                // The treasure's image goes into the taker's slot, treasureOnMyside for side 1 and
                // treasureOnPc for -1.
                assertSame(what, g.get("treasure" + e[0]), g.get((Integer) e[1] == 1 ? "treasureOnMyside" : "treasureOnPc"));
                // bannerKind is 3 when the player takes it and 4 when the computer does.
                assertEquals(what, (Integer) e[1] == 1 ? 3 : 4, g.get("bannerKind"));
                assertEquals(what, e[2], g.paddle().speed);
                assertEquals(what, e[3], g.aiPaddle().speed);
                assertSame(what, g.get("my" + plates[g.paddle().speed / 8]), g.paddle().image);
                assertSame(what, g.get("pc" + plates[g.aiPaddle().speed / 8]), g.aiPaddle().image);
                // count is the player's step cap, 5 with no effect; currentSpeed is the
                // computer's, 2 with no effect.
                assertEquals(what, e[4], g.paddle().count);
                assertEquals(what, e[5], g.get("currentSpeed"));
                assertSame(what, g.get((String) e[6]), g.get("playerDoor"));
                assertSame(what, g.get((String) e[7]), g.get("aiDoor"));
                // 4900 ms since the last hit is still inside the five seconds, so the effect must
                // hold.
                g.set("lastHitTime", System.currentTimeMillis() - 4900);
                g.canvas.updateTreasure();
                assertEquals(what + " lasts 5 s", e[2], g.paddle().speed);
                assertEquals(what + " lasts 5 s", e[5], g.get("currentSpeed"));
                g.puck().y = 140;
                // 5001 ms is just past five seconds, so this call ends the effect and restores
                // every default checked below.
                g.set("lastHitTime", System.currentTimeMillis() - 5001);
                g.canvas.updateTreasure();
                assertEquals(what + " ends", 9, g.paddle().speed);
                assertEquals(what + " ends", 9, g.aiPaddle().speed);
                assertSame(what + " ends", g.get("myPlate"), g.paddle().image);
                assertEquals(what + " ends", 5, g.paddle().count);
                assertEquals(what + " ends", 2, g.get("currentSpeed"));
                assertSame(what + " ends", g.get("doorNormal"), g.get("playerDoor"));
                assertSame(what + " ends", g.get("pcDoorNormal"), g.get("aiDoor"));
                assertEquals(what + " ends", null, g.get("treasureOnMyside"));
                assertEquals(what + " ends", null, g.get("treasureOnPc"));
                // Ending one treasure makes the next one pending, so each later case starts with
                // the flag already set.
                assertEquals("the next treasure", true, g.get("treasurePending"));
            }
            // Clears the pending treasure and moves the puck before the loop resumes.
            g.set("treasurePending", false);
            g.puck().y = 109;
        });
    }

    @Test
    public void eachLevelSetsTheComputersSpeedsAndOpponent() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            // maxBounce, levelSpeed, levelBoost, levelHasWall (1 or 0), for levels 1 to 10
            int[][] levels = { { 4, 2, 1, 1 }, { 4, 3, 1, 1 }, { 4, 2, 1, 0 }, { 5, 4, 2, 1 }, { 4, 3, 1, 0 },
                { 6, 5, 2, 1 }, { 5, 4, 2, 0 }, { 7, 5, 3, 1 }, { 6, 5, 2, 0 }, { 7, 5, 3, 0 } };
            for (int level = 1; level <= 10; level++) {
                int[] s = levels[level - 1];
                // Sets the level and reloads through the private loader, which sets the four
                // values checked below.
                g.set("level", level);
                g.call("loadLevelImages");
                assertEquals("level " + level, s[0], g.get("maxBounce"));
                assertEquals("level " + level, s[1], g.get("levelSpeed"));
                assertEquals("level " + level, s[2], g.get("levelBoost"));
                // The table's 1 or 0 stands for the boolean field's true or false.
                assertEquals("level " + level, s[3] == 1, g.get("levelHasWall"));
                // Draws with the level's first background, so the opponent's picture can be
                // sampled at 156, 53.
                g.set("bgImage2", g.get("levelBg1"));
                g.canvas.drawBoard();
                assertTrue("level " + level + " opponent", g.shows("/images/" + level + "/1.png", 156, 53));
                // The computer chases a puck that rises in its half at the level's speed.
                g.aiPaddle().posY = 48;
                g.aiPaddle().posX = 14;
                g.puck().x = 50;
                g.puck().y = 70;
                g.puck().speedY = -1;
                g.canvas.updateAi();
                // One updateAi moves posX toward the puck by levelSpeed; for level 4 that gives 14
                // + 4 = 18.
                assertEquals("level " + level + " chase step", 14 + s[1], g.aiPaddle().posX);
            }
            g.puck().speedY = 0;
        });
    }

    @Test
    public void lostMatchReplaysTheLevelAndAWinAfterLevelTenWrapsToOne() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            // The level and score are planted in one frozen step, and the goal is placed in a
            // second.
            g.set("level", 10);
            g.set("playerScore", 4);
        });
        g.puckInGoal(true);
        // A white pixel at 60, 60 marks the congratulation screen after the tenth level.
        waitFor("the congratulation", () -> g.pixel(60, 60) == 0xffffffff);
        // Winning level 10 wraps to level 1, and level 1 is what gets saved.
        waitFor("level 1", () -> g.state() == PLAYING && g.get("level").equals(1));
        assertEquals(1, GameDriver.savedLevel());
        g.frozen(() -> {
            g.set("level", 6);
            g.set("aiScore", 4);
        });
        // false puts the puck in the player's goal, so the computer reaches 5 and wins.
        g.puckInGoal(false);
        waitFor("the lose banner at the top", () -> g.shows("/images/lose.png", 88, 30));
        waitFor("the lose banner in the centre", () -> g.shows("/images/lose.png", 88, 100));
        waitFor("the level banner", () -> g.shows("/images/6.png", 70, 88));
        // A lost match replays the same level with the scores reset, and the save is rewritten to
        // that level as its only record.
        waitFor("the replay", () -> g.state() == PLAYING && g.get("aiScore").equals(0));
        assertEquals(6, g.get("level"));
        assertEquals("the save is overwritten", 6, GameDriver.savedLevel());
    }

    @Test
    public void continueWithNoSaveStartsTheCurrentLevel() throws Exception {
        final GameDriver g = new GameDriver();
        // Set before this test writes any record, so continue has only the current level to start.
        g.set("level", 3);
        g.press(RIGHT);
        // 选择 picks the item just as FIRE does.
        g.soft("选择");
        waitFor("play", () -> g.state() == PLAYING);
        assertEquals(3, g.get("level"));
        // Loading must end with the record store closed, even though no record was found.
        assertSaveClosed(g);
        // A second game checks the same through FIRE, with the canvas's own starting level.
        final GameDriver h = new GameDriver();
        h.press(RIGHT);
        h.press(FIRE);
        waitFor("play", () -> h.state() == PLAYING);
        assertSaveClosed(h);
    }

    /**
     * Any call on a closed RecordStore throws RecordStoreNotOpenException, so catching it is the
     * passing case.
     */
    private static void assertSaveClosed(GameDriver g) {
        try {
            ((RecordStore) g.get("saveStore")).getNumRecords();
            fail("the record store is left open");
        } catch (RecordStoreNotOpenException e) {
        }
    }

    @Test
    public void helpOpenedFromThePauseMenuGoesBackToPlay() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.soft("菜单");
        waitFor("the pause menu", () -> g.state() == PAUSE_MENU && g.softKeys().contains("选择"));
        // In the pause menu, one step right reaches help.
        g.press(RIGHT);
        g.soft("选择");
        assertEquals(HELP, g.state());
        g.soft("返回");
        // Help opened from the pause menu returns straight to play, not to either menu.
        assertEquals(PLAYING, g.state());
    }

    @Test
    public void computerRetreatsToItsRestAfterFreeingACorneredPuck() throws Exception {
        final GameDriver g = new GameDriver();
        g.newGame();
        g.frozen(() -> {
            // Plants the state in which the computer retreats after freeing a cornered puck.
            g.set("bounceAssist", true);
            g.aiPaddle().posY = 48;
            g.aiPaddle().posX = 70;
            // The puck sits deep in the player's half, away from the computer's paddle.
            g.puck().x = 100;
            g.puck().y = 140;
            for (int i = 0; i < 20; i++) {
                g.canvas.updateAi();
            }
            // Twenty updates must be enough to bring the paddle to rest at posY 48, posX 58.
            assertEquals(48, g.aiPaddle().posY);
            assertEquals(58, g.aiPaddle().posX);
            // Moves the puck to y 109 before the loop resumes.
            g.puck().y = 109;
        });
    }
}
