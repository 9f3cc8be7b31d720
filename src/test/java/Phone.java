/*
 * Boots the ABJ MIDlet inside MicroEmulator with a display component that shows nothing and an
 * in-memory record store, then lets tests press keys, wait for the emulator's event thread, grab
 * painted frames and read or write private fields by reflection. start must run first: it resets
 * ABJ's static game state, builds the emulator context, starts the MIDlet and records the
 * direction key codes that keys later sends. Every wait queues a callSerially task and blocks
 * until the event thread runs it, so anything queued before that task has already been handled.
 */
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs ABJ in MicroEmulator headless, set up as org.microemu.app.Headless does, and presses its
 * keys through the emulator's event queue.
 */
final class Phone {
    /**
     * Fixed codes for the centre and soft keys; the direction codes are looked up from the device
     * in start instead.
     */
    static final int SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Set by start from the current canvas's getKeyCode, so they match the emulated device.
     */
    static int up, down, left, right;

    static ABJ midlet;

    /**
     * Replaced on each start; the context below and frame both read the current one from this
     * field.
     */
    static DisplayComponent screen;

    /** Starts a new ABJ with an empty record store and the statics of a new process. */
    static ABJ start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // ABJ keeps its game state in statics that outlive one MIDlet run, so each start zeroes
        // them and gives fresh arrays of 4 stats, 4 skills and 6 items.
        ABJ.money = ABJ.level = ABJ.exp = ABJ.lastexp = ABJ.skillpoints = 0;
        ABJ.stats = new int[4];
        ABJ.skills = new int[4];
        ABJ.items = new int[6];
        // Sends the MIDlet down its first-run path, which StartTest expects to give 500, level 1
        // and 3 points.
        GameStorage.firstRun = true;
        screen = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources are looked up through the running MIDlet's class, so files packaged beside
            // ABJ resolve.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
        };
        Common emulator = new Common(context);
        // The system class loader keeps ABJ in the tests' own loader, which the cast to ABJ below
        // relies on; memory makes the record store live only in this process.
        emulator.initParams(new ArrayList(Arrays.asList("--usesystemclassloader", "--rms", "memory", "ABJ")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = (ABJ) MIDletBridge.getCurrentMIDlet();
        // Waits out startup events so the first canvas is current before its key codes are read.
        sync();
        Canvas menu = (Canvas) current();
        up = menu.getKeyCode(Canvas.UP);
        down = menu.getKeyCode(Canvas.DOWN);
        left = menu.getKeyCode(Canvas.LEFT);
        right = menu.getKeyCode(Canvas.RIGHT);
        return midlet;
    }

    /** Starts the game and sits down at the home table (Дома). */
    static Displayable table() throws Exception {
        start();
        // Three SELECTs: the career from the main menu, the venue list, then its first venue.
        keys(SELECT, SELECT, SELECT);
        return current();
    }

    /** A Random whose every draw is the same, so randomRange(min, max) is min + (value / 2) % (max - min). */
    static Random fixed(final int value) {
        // Only nextInt is overridden; draws made through any other Random method still follow the
        // normal sequence.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** A copy of the emulator's last painted frame, taken between two events */
    static BufferedImage frame() throws Exception {
        Canvas canvas = (Canvas) current();
        // Forces a paint now so the copy reflects the current state rather than an older frame.
        canvas.repaint();
        canvas.serviceRepaints();
        final BufferedImage[] copy = new BufferedImage[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The copy is made on the event thread, so no paint runs while the pixels are copied; the
        // latch hands the result back to the test thread.
        Display.getDisplay(midlet).callSerially(() -> {
            BufferedImage painted = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
            copy[0] = new BufferedImage(painted.getWidth(), painted.getHeight(), BufferedImage.TYPE_INT_RGB);
            copy[0].getGraphics().drawImage(painted, 0, 0, null);
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        return copy[0];
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases each key in turn, waiting for the canvas to take it. */
    static void keys(int... codes) throws Exception {
        // Each code is pressed and released as the device would send it, and the sync after it
        // means the next key acts on the screen the previous one produced.
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int code : codes) {
            access.keyPressed(code);
            access.keyReleased(code);
            sync();
        }
    }

    /**
     * Waits until the emulator has handled every event queued so far, and then the screen changes
     * that those events queued.
     */
    static void sync() throws Exception {
        // The first pass drains events already queued; the second drains work those handlers
        // queued with callSerially, such as a screen switch. A pass that hasn't run within 10
        // seconds fails the test.
        for (int pass = 0; pass < 2; pass++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(done::countDown);
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the emulator's event queue is stuck");
            }
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms, at most 500 times (about five seconds), and doesn't fail if the
        // condition stays false, leaving that to the caller's next assertion; the final sync lets
        // events raised alongside the change finish.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        sync();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and
        // setAccessible reaches private fields.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
