package unnamed;

import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.MeasureParseException;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HexFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Access to the viewer's settings and environment.
 * <p>
 * Settings are the parameters of the applet registered with {@link #load(Applet)}, then Java
 * system properties ({@code -Dname=value}); the {@code ...Property} methods read system properties
 * only. A missing or invalid value gives the default.
 */
public final class Settings {

    /**
     * Observer which asks for updates until an image is complete or has failed.
     */
    public static final ImageObserver imageObserver =
            (img, infoflags, x, y, width, height) -> (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT | ImageObserver.ERROR)) == 0;

    /**
     * A second name for the same observer instance.
     */
    public static final ImageObserver IMAGE_OBSERVER = imageObserver;

    /**
     * volatile, so an applet registered on one thread is seen by readers on other threads.
     */
    private static volatile Applet applet;

    /** Loads the libraries added with {@link #addLibraries(URL[])}. */
    private static volatile ClassLoader libraryLoader = Settings.class.getClassLoader();

    /**
     * Created on the first handler. It is only touched inside the synchronized
     * setEventExceptionHandler.
     */
    private static ExceptionTrappingEventQueue eventQueue;

    private Settings() {
    }

    // ---- parameters

    /**
     * Use the parameters of an applet as settings.
     *
     * @param a applet
     */
    public static void load(Applet a) {
        applet = a;
    }

    public static boolean isApplet() {
        return applet != null;
    }

    /**
     * @return applet registered with {@link #load(Applet)}, or {@code null}
     */
    public static Applet getApplet() {
        return applet;
    }

    public static String getString(String name, String def) {
        // Read once into a local, so a concurrent load cannot switch the applet between the null
        // check and the lookup.
        final Applet a = applet;
        if (a != null) {
            final String value = a.getParameter(name);
            if (value != null) {
                return value;
            }
        }
        // Used when there is no applet or it lacks the parameter. def comes back only if this
        // lookup also finds nothing.
        return Utility.getStringParameter(name, def);
    }

    /**
     * @param c class
     * @return setting named by the class's name, or {@code null}
     */
    public static String get(Class<?> c) {
        return getString(c.getName(), null);
    }

    public static boolean getBoolean(String name, boolean def) {
        final String value = getString(name, null);
        if (value != null) {
            // Only true or false count, ignoring case and surrounding blanks. For example ' yes'
            // warns and gives def.
            if ("true".equalsIgnoreCase(value.trim())) return true;
            if ("false".equalsIgnoreCase(value.trim())) return false;
            Debug.warn("Parameter %0 is not a boolean: '%1'", name, value);
        }
        return def;
    }

    public static int getInt(String name, int def) {
        final String value = getString(name, null);
        if (value != null) {
            try {
                // Blanks around the number are dropped. Out-of-range values such as 3000000000
                // fail and give def.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not an integer: '%1'", name, value);
            }
        }
        return def;
    }

    public static long getLong(String name, long def) {
        final String value = getString(name, null);
        if (value != null) {
            try {
                // Accepts up to the long range, but a decimal like 1.5 still fails and gives def.
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not an integer: '%1'", name, value);
            }
        }
        return def;
    }

    public static double getDouble(String name, double def) {
        final String value = getString(name, null);
        if (value != null) {
            try {
                // Double.parseDouble also accepts forms like 1e3, NaN and Infinity.
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not a number: '%1'", name, value);
            }
        }
        return def;
    }

    /**
     * @param name setting name, the value a color like {@code #FFE0E0} or {@code 0xFFE0E0}
     * @param def  value if the setting is not set or no color
     * @return color
     */
    public static Color getColor(String name, Color def) {
        return decodeColor(name, getString(name, null), def);
    }

    /**
     * @param name setting name, the value a length like {@code 1pt}
     * @param def  value if the setting is not set or no length
     * @return length
     */
    public static Length getLength(String name, Length def) {
        final String value = getString(name, null);
        if (value != null) {
            try {
                // Locale.ROOT keeps the result from changing with the default locale of the
                // machine.
                return Length.parse(value.trim(), Locale.ROOT);
            } catch (MeasureParseException e) {
                Debug.warn("Parameter %0 is not a length: '%1'", name, value);
            }
        }
        return def;
    }

    public static String getProperty(String name, String def) {
        return Utility.getStringParameter(name, def);
    }

    public static String getStringProperty(String name, String def) {
        return Utility.getStringParameter(name, def);
    }

    public static boolean getBooleanProperty(String name, boolean def) {
        return Utility.getBooleanParameter(name, def);
    }

    public static Color getColorProperty(String name, Color def) {
        return decodeColor(name, Utility.getStringParameter(name, null), def);
    }

    private static Color decodeColor(String name, String value, Color def) {
        if (value != null) {
            try {
                // Color.decode takes #, 0x or 0X hex, and also decimal or leading-0 octal numbers.
                // Alpha is always 255.
                return Color.decode(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not a color: '%1'", name, value);
            }
        }
        return def;
    }

    /**
     * @param c   class
     * @param def value if the class's package has no version
     * @return implementation version of the class's package
     */
    public static String read(Class<?> c, String def) {
        final Package p = c.getPackage();
        // getPackage can give null, and the version is null when the package names none.
        final String version = p != null ? p.getImplementationVersion() : null;
        return version != null ? version : def;
    }

    // ---- environment

    public static boolean isMacOS() {
        // A missing os.name gives the empty string, which counts as no Mac.
        return Utility.getStringParameter("os.name", "").startsWith("Mac");
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * @return does the system itself match file names ignoring case, with drive letters (DOS-like)?
     */
    public static boolean isCaseSensitive() {
        return Utility.areWeOnDOS();
    }

    /**
     * @return are file names which differ in case different files?
     */
    public static boolean isCaseSensitiveFileSystem() {
        return !Utility.areWeOnDOS() && !isMacOS();
    }

    /**
     * Add libraries (JAR files or class directories) to the class loader of extensions.
     *
     * @param urls library locations
     */
    public static synchronized void addLibraries(URL[] urls) {
        // Each call wraps the previous loader as parent, so libraries accumulate and parents are
        // asked first. The lock keeps two calls from losing a link, and volatile lets
        // getClassLoader read without it.
        libraryLoader = new URLClassLoader(urls, libraryLoader);
    }

    /**
     * @return class loader which also loads the added libraries
     */
    public static ClassLoader getClassLoader() {
        return libraryLoader;
    }

    public static ClassLoader getExtensionLoader() {
        return libraryLoader;
    }

    /**
     * Report exceptions thrown while dispatching events to a handler.
     *
     * @param handler handler
     */
    public static synchronized void setEventExceptionHandler(EventExceptionHandler handler) {
        // One queue serves every handler. Later calls only add listeners to it.
        if (eventQueue == null) {
            eventQueue = new ExceptionTrappingEventQueue();
        }
        eventQueue.addListener(handler);
    }

    public static void logError(Throwable t) {
        Debug.error(t);
    }

    // ---- resources

    public static URL getResource(String path) {
        return Settings.class.getResource(path);
    }

    /**
     * @param path absolute resource path
     * @return text of the resource, empty if it is missing
     */
    public static String readResource(String path) {
        return Utility.loadText(path);
    }

    /**
     * @param path absolute resource path
     * @return image, or {@code null} if the resource is missing or no image
     */
    public static Image loadImage(String path) {
        final URL url = getResource(path);
        if (url == null) {
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            Debug.error(e);
            return null;
        }
    }

    // ---- images and graphics

    public static BufferedImage createImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * @param width        width
     * @param height       height
     * @param transparency a {@link Transparency} constant
     * @return image fit for the screen, if there is one
     */
    public static BufferedImage createImage(int width, int height, int transparency) {
        if (isHeadless()) {
            // Without a screen, OPAQUE gives an RGB image and any other transparency gives ARGB.
            return transparency == Transparency.OPAQUE
                    ? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                    : createImage(width, height);
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleImage(width, height, transparency);
    }

    /**
     * @return image fit for the screen, {@code null} without a screen
     */
    public static Image createAcceleratedImage(int width, int height) {
        // Headless environments give null, so callers must handle that.
        return isHeadless() ? null : createImage(width, height, Transparency.OPAQUE);
    }

    /**
     * @param c component
     * @return image of the component as painted, {@code null} if it has no size
     */
    public static BufferedImage createScreenshot(Component c) {
        // BufferedImage rejects a zero or negative size, so such a component returns null first.
        if (c.getWidth() <= 0 || c.getHeight() <= 0) {
            return null;
        }
        final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        try {
            c.printAll(g);
        } finally {
            // Runs even if painting throws.
            g.dispose();
        }
        return image;
    }

    public static FontMetrics getMetrics(Font font) {
        return Utility.getFontMetrics(font);
    }

    /**
     * @return brightness between 0 (black) and 1 (white) as the eye perceives it
     */
    public static double brightness(Color color) {
        return Utility.getPhysiologicalBrightness(color);
    }

    public static float getBrightness(Color color) {
        return (float) brightness(color);
    }

    public static Cursor createCursor(Icon icon, Color color, String name, Cursor fallback) {
        return createCursor(icon, color, null, name, fallback);
    }

    /**
     * Create a cursor showing a cross hair at the hot spot and an icon beside it.
     *
     * @param icon     icon drawn right below the hot spot
     * @param color    color of the cross hair
     * @param hotSpot  hot spot, {@code null} for the centre
     * @param name     cursor name
     * @param fallback cursor used where custom cursors are not supported
     * @return cursor
     */
    public static Cursor createCursor(Icon icon, Color color, Point hotSpot, String name, Cursor fallback) {
        try {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The toolkit may choose a size other than 32x32. A size of 0x0 means custom cursors
            // are not supported.
            final Dimension size = toolkit.getBestCursorSize(32, 32);
            if (size.width <= 0 || size.height <= 0) {
                return fallback;
            }
            // For a 32x32 cursor the default hot spot is (16, 16), and each cross arm reaches 5
            // pixels from it.
            final Point hot = hotSpot != null ? hotSpot : new Point(size.width / 2, size.height / 2);
            final BufferedImage image = createImage(size.width, size.height);
            final Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.drawLine(hot.x - 5, hot.y, hot.x + 5, hot.y);
            g.drawLine(hot.x, hot.y - 5, hot.x, hot.y + 5);
            if (icon != null) {
                // The icon starts 2 pixels right of and below the hot spot, inside the reach of
                // the cross arms.
                icon.paintIcon(null, g, hot.x + 2, hot.y + 2);
            }
            g.dispose();
            return toolkit.createCustomCursor(image, hot, name);
        } catch (HeadlessException | IndexOutOfBoundsException e) {
            Debug.d(e);
            return fallback;
        }
    }

    // ---- strings and bytes

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * @param s text
     * @return the text in printable ASCII
     */
    public static String sanitize(String s) {
        return s == null ? null : Utility.toASCII(s);
    }

    /**
     * @param pattern file name pattern, {@code *} standing for any characters and {@code ?} for one
     * @param name    file name
     * @return does the name match the pattern?
     */
    public static boolean matches(String pattern, String name) {
        final StringBuilder regex = new StringBuilder();
        // Splits before and after each * or ?, keeping them as single parts. For example 'a*.txt'
        // gives 'a', '*', '.txt'.
        for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
            // Literal parts are quoted, so dots and other regex characters match only themselves.
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        // The whole name must fit. For example '*.txt' rejects 'a.txt.bak'.
        return name.matches(regex.toString());
    }

    public static boolean regionMatches(byte[] a, int startA, byte[] b, int startB, int length) {
        return Utility.equalBytes(a, startA, b, startB, length);
    }

    public static boolean regionEquals(byte[] a, int startA, byte[] b, int startB, int length) {
        return Utility.equalBytes(a, startA, b, startB, length);
    }

    /**
     * @return bytes as hex digits in one line
     */
    public static String toHexString(byte[] data) {
        // Lower-case digits without separators. For example the bytes 0x0A, 0xFF give 0aff.
        return HexFormat.of().formatHex(data);
    }

    /**
     * @return hex dump of the bytes, 16 a line
     */
    public static String toText(byte[] data) {
        return Utility.toHexDump(data);
    }

    public static String toStackTrace(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
