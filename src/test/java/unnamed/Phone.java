package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Starts the MIDlet suite in MicroEmulator's headless host on the 240x320 device, the way the
 * phone starts it, and drives it with key presses. The game's classes live in the host's MIDlet
 * class loader, so their state is read and their methods are called by reflection.
 */
public final class Phone {

    // Device key codes of MicroEmulator's J2SE devices.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    public static final int STAR = '*', POUND = '#';

    private static boolean started;

    // Counts the frames the host paints: the game advances one step per paint.
    private static volatile int painted;

    private static final Object FRAMES = new Object();

    /** Starts the host with the MIDlet, once per JVM, and waits for the MIDlet to run. */
    public static void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                    "main.MainMIDlet"});
            Object context = get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
            ((org.microemu.EmulatorContext) context).getDisplayComponent().addDisplayRepaintListener(
                    new DisplayRepaintListener() {
                        public void repaintInvoked(MutableImage image) {
                            synchronized (FRAMES) {
                                painted++;
                                FRAMES.notifyAll();
                            }
                        }
                    });
        }
        until("the MIDlet starts", 20000, new Check() {
            public boolean ok() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && m.getClass().getName().equals("main.MainMIDlet");
            }
        });
    }

    /** Starts the host and waits until the title menu, after the splash and the logos, takes keys. */
    public static void startToMenu() {
        start();
        until("the title menu", 30000, new Check() {
            public boolean ok() {
                return num("GameCanvas", "requestedScreen") == 1 && get(canvas(), "menuScene") != null
                        && bool(get(canvas(), "menuScene"), "showStart");
            }
        });
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to timeout milliseconds for the check to hold, or fails with what was awaited. */
    public static void until(String what, long timeout, Check check) {
        long end = System.currentTimeMillis() + timeout;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Throwable e) {
                last = e;
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the game paint n more frames (each paint is one game step). */
    public static void frames(int n) {
        long end = System.currentTimeMillis() + 10000 + n * 200L;
        synchronized (FRAMES) {
            int target = painted + n;
            while (painted < target) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("the game stopped painting");
                }
                try {
                    FRAMES.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** The game canvas (unnamed.GameCanvasView) once it is shown. */
    public static Object canvas() {
        Displayable d = current();
        return d != null && d.getClass().getName().equals("unnamed.GameCanvasView") ? d : null;
    }

    /** Presses and releases a key, giving the game a few frames after each. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        frames(2);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Holds a key down for n frames. */
    public static void hold(int keyCode, int n) {
        display().keyPressed(keyCode);
        frames(n);
        display().keyReleased(keyCode);
        frames(2);
    }

    public static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    // ---- reflection on the game's classes, as loaded by the host ----

    public static Class type(String simpleName) {
        try {
            String name = simpleName.indexOf('.') < 0 ? "unnamed." + simpleName : simpleName;
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class c, String name) {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name + " in " + c.getName());
    }

    /** A field of an object, or a static field when target is a class name. */
    public static Object get(Object target, String name) {
        try {
            if (target instanceof String) {
                return field(type((String) target), name).get(null);
            }
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            if (target instanceof String) {
                field(type((String) target), name).set(null, value);
            } else {
                field(target.getClass(), name).set(target, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static boolean bool(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    public static Object at(Object array, int i) {
        return Array.get(array, i);
    }

    public static int at(Object array, int i, int j) {
        return ((Number) Array.get(Array.get(array, i), j)).intValue();
    }

    /** Calls a method of an object, or a static method when target is a class name. */
    public static Object call(Object target, String name, Object[] args) {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Method[] ms = k.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    try {
                        ms[i].setAccessible(true);
                        return ms[i].invoke(target instanceof String ? null : target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name + " in " + c.getName());
    }

    public static Object call(Object target, String name) {
        return call(target, name, new Object[0]);
    }

    public static Object call(Object target, String name, int arg) {
        return call(target, name, new Object[] {Integer.valueOf(arg)});
    }

    public static Object call(Object target, String name, int a, int b) {
        return call(target, name, new Object[] {Integer.valueOf(a), Integer.valueOf(b)});
    }
    /** From the title prompt: opens the menu, finishes its slide-in and picks item index. */
    public static void menuItem(int index) {
        press(FIRE);
        press(FIRE);
        press(DOWN, index);
        press(FIRE);
    }

    /** The scene a GameCanvasView field holds, e.g. "cityScene" for the city map. */
    public static Object scene(String name) {
        return get(canvas(), name);
    }

    /** Waits until the screen is requestedScreen and its scene, held in the named canvas field, is built. */
    public static Object screen(final int requestedScreen, final String sceneField) {
        until("screen " + requestedScreen, 10000, new Check() {
            public boolean ok() {
                return num("GameCanvas", "requestedScreen") == requestedScreen && scene(sceneField) != null;
            }
        });
        return scene(sceneField);
    }

    /** Starts a new game from power-on, skips the story and waits for the loaded city map. */
    public static Object newGameToMap() {
        startToMenu();
        menuItem(0);
        screen(16, "introScene");
        press(LSK);
        return map();
    }

    /** Waits for the city map screen and its loading, and returns the CityScreen. */
    public static Object map() {
        final Object city = screen(23, "cityScene");
        until("the city map to load", 10000, new Check() {
            public boolean ok() {
                return bool(city, "loaded");
            }
        });
        return city;
    }

}
