package pGame;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts HideFastGame in MicroEmulator's headless mode, as its host does, and plays it: keys go
 * to the canvas's keyPressed and keyReleased, soft keys to commandAction with the canvas's own
 * commands, and the game loop does the work.
 */
class GameDriver {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int PLAYING = 1;
    static final int SCORED = 3;
    static final int MAIN_MENU = 4;
    static final int PAUSE_MENU = 5;
    static final int HELP = 8;

    final HideFastGame midlet;
    final GameCanvas canvas;
    private final Thread loop;
    /** The colour of each flat picture, read once, since the tests poll the screen against it. */
    private static final Map<String, Integer> ART_COLOURS = new HashMap<String, Integer>();

    /** Starts the game and, when waitForMenu is set, waits until the intro has given way to the main menu. */
    GameDriver(boolean waitForMenu) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "pGame.HideFastGame" });
        midlet = (HideFastGame) MIDletBridge.getCurrentMIDlet();
        final AtomicReference<Displayable> current = new AtomicReference<Displayable>();
        waitFor("the canvas", () -> {
            current.set(Display.getDisplay(midlet).getCurrent());
            return current.get() instanceof GameCanvas;
        });
        canvas = (GameCanvas) current.get();
        final AtomicReference<Thread> found = new AtomicReference<Thread>();
        waitFor("the game loop", () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (!before.contains(t) && e.getClassName().equals("pGame.GameCanvas") && e.getMethodName().equals("run")) {
                        found.set(t);
                    }
                }
            }
            return found.get() != null;
        });
        loop = found.get();
        if (waitForMenu) {
            waitFor("the main menu", () -> state() == MAIN_MENU && softKeys().contains("选择"));
        }
    }

    GameDriver() throws Exception {
        this(true);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Presses the soft key that carries this label, which must be on the canvas now. */
    void soft(String label) {
        for (Object c : commands()) {
            if (((Command) c).getLabel().equals(label)) {
                canvas.commandAction((Command) c, canvas);
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " in " + softKeys());
    }

    Set<String> softKeys() {
        Set<String> labels = new HashSet<String>();
        for (Object c : commands()) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    private Vector<?> commands() {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return new Vector<Object>((Vector<?>) m.invoke(canvas));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    int state() {
        return (Integer) get("gameState");
    }

    Plate paddle() {
        return (Plate) get("playerPaddle");
    }

    Plate aiPaddle() {
        return (Plate) get("aiPaddle");
    }

    PlateSprite puck() {
        return (PlateSprite) get("puck");
    }

    Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    Object call(String name) {
        try {
            Method m = GameCanvas.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The colour on the game's screen buffer at x, y. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) get("offscreenImage")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** True when the screen at x, y has the colour of the flat art in this resource. */
    boolean shows(String art, int x, int y) {
        Integer colour = ART_COLOURS.get(art);
        if (colour == null) {
            try {
                int[] rgb = new int[1];
                Image.createImage(art).getRGB(rgb, 0, 1, 0, 0, 1, 1);
                colour = rgb[0];
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            ART_COLOURS.put(art, colour);
        }
        return pixel(x, y) == colour;
    }

    /**
     * Runs body on the host's event thread once the game loop waits there for its next frame to
     * be painted, so the game stands still while body reads or sets it up; the loop goes on after.
     */
    void frozen(final Body body) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                waitFor("the game loop to wait for its paint", () -> loop.getState() == Thread.State.WAITING);
                body.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the body");
        }
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        }
        if (failure.get() != null) {
            throw (Error) failure.get();
        }
    }

    interface Body {
        void run() throws Exception;
    }

    /**
     * Puts the puck at rest in the computer's goal, or in the player's, with both paddles clear
     * of it, so that the next frame scores.
     */
    void puckInGoal(final boolean computersGoal) throws Exception {
        frozen(() -> placePuckInGoal(computersGoal));
    }

    /** The same, from inside a frozen body. */
    void placePuckInGoal(boolean computersGoal) {
        aiPaddle().posY = 100;
        aiPaddle().posX = 40;
        paddle().posY = 100;
        paddle().posX = 120;
        puck().x = 50;
        puck().y = computersGoal ? 5 : 158;
        puck().speedX = 0;
        puck().speedY = 0;
    }

    /** The level in the game's record store, which must hold one record. */
    static int savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("pGameSaver", false);
        assertEquals("records", 1, store.getNumRecords());
        int level = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord())).readInt();
        store.closeRecordStore();
        return level;
    }

    /** Starts a new game from the main menu's first item. */
    void newGame() throws Exception {
        press(FIRE);
        waitFor("play", () -> state() == PLAYING && softKeys().contains("菜单"));
    }
}
