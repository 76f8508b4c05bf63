package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Drives the system menu (MainMenu) on the city map: open it with LSK, pick a grid cell, close it.
 * Also records exceptions that the game's own code throws while it paints (the host prints and
 * drops them, so the frame is lost but frames keep coming).
 */
final class SysMenu {

    /** The cell fields of MainMenu and the flag each sub-panel raises once it has slid in. */
    static final String[][] PANELS = {
        {"equipScreen", "opened"}, {"bagScreen", "opened"}, {"statusScreen", "slideDone"},
        {"skillScreen", "slideDone"}, {"taskScreen", "openDone"}, {"settingsScreen", "slideDone"}};

    private static final StringBuffer ERRORS = new StringBuffer();
    private static boolean watching;

    /** The loaded city map of the running game. */
    static Object city() {
        return Phone.map();
    }

    /** From the idle map, LSK opens the system menu; waits until its grid takes keys. */
    static Object open() {
        watchErrors();
        final Object city = city();
        Phone.until("the map to be idle", 10000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(city, "leaving") && !Phone.bool(city, "deploying")
                        && Phone.scene("overlayScene") == null;
            }
        });
        Phone.press(Phone.LSK);
        Phone.until("the system menu", 10000, new Phone.Check() {
            public boolean ok() {
                Object menu = Phone.scene("overlayScene");
                return menu != null && Phone.bool(menu, "opened") && Phone.bool(menu, "menuSlideDone");
            }
        });
        return Phone.scene("overlayScene");
    }

    /** From the idle map, OK opens the command column at the cursor city; waits until it takes keys. */
    static Object column() {
        Object city = city();
        City.column();
        return city;
    }

    /** BACK retracts the command column; waits for the idle map. */
    static void closeColumn() {
        city();
        City.leaveColumn();
    }

    /** Moves the grid cursor from 装备 (cell 0) to cell i (column i / 3, row i % 3). */
    static void moveTo(int i) {
        Phone.press(Phone.DOWN, i % 3);
        Phone.press(Phone.RIGHT, i / 3);
    }

    /** Opens the system menu, picks cell 0..5 with OK and waits until its sub-panel has slid in. */
    static Object panel(int i) {
        final Object menu = open();
        moveTo(i);
        Phone.press(Phone.FIRE);
        final String[] p = PANELS[i];
        Phone.until("sub-panel " + p[0], 10000, new Phone.Check() {
            public boolean ok() {
                Object panel = Phone.get(menu, p[0]);
                return panel != null && Phone.bool(panel, p[1]);
            }
        });
        return Phone.get(menu, p[0]);
    }

    /** BACK until the sub-panel is gone and the menu closed, then waits for the idle map. */
    static void closeAll() {
        final Object city = city();
        for (int i = 0; i < 6 && Phone.bool(city, "leaving"); i++) {
            Phone.press(Phone.RSK);
            Phone.frames(12);
        }
        Phone.until("the system menu to close", 10000, new Phone.Check() {
            public boolean ok() {
                return !Phone.bool(city, "leaving") && Phone.scene("overlayScene") == null;
            }
        });
    }

    /** Exceptions thrown from the game's code (top frame in package unnamed) since the start. */
    static String errors() {
        synchronized (ERRORS) {
            return ERRORS.toString();
        }
    }

    private static void watchErrors() {
        if (watching) {
            return;
        }
        watching = true;
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            private final StringBuffer line = new StringBuffer();
            private String header;

            public void write(int b) {
                err.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                String s = line.toString().trim();
                line.setLength(0);
                if (s.startsWith("at unnamed.") && header != null) {
                    synchronized (ERRORS) {
                        ERRORS.append(header).append(" ").append(s).append('\n');
                    }
                }
                header = s.startsWith("at ") ? null : s;
            }
        }, true));
    }
}
