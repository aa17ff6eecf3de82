package de.torrino.util;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;
import de.torrino.version.ModuleVersionService;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Collection of utility methods.
 * <p>
 * Parameters are Java system properties (set with {@code -Dname=value}); a missing or invalid
 * value gives the default.
 */
public final class Utility {

    /**
     * True when os.name starts with "Windows". A missing property or refused access counts as
     * false.
     */
    private static final boolean ON_DOS;

    static {
        boolean dos = false;
        try {
            dos = System.getProperty("os.name", "").startsWith("Windows");
        } catch (SecurityException ignored) {
        }
        ON_DOS = dos;
    }

    private Utility() {
    }

    /**
     * Print the names and versions of the program's modules, as registered
     * {@link ModuleVersionService}s.
     * @param args not used
     */
    public static void main(String[] args) {
        final List<ModuleVersionService> services = new ArrayList<>();
        // Services come from every provider the ServiceLoader finds. Sorting by module name makes
        // the output order independent of class path order.
        ServiceLoader.load(ModuleVersionService.class).forEach(services::add);
        services.sort(Comparator.comparing(ModuleVersionService::getModuleName));
        for (ModuleVersionService service : services) {
            System.out.println(service.getModuleName() + ": " + service.getModuleVersion());
        }
    }

    @Nullable
    private static String getParameter(@NotNull String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @param name         parameter name
     * @param defaultValue value if the parameter is not set
     * @return parameter value
     */
    @Nullable
    public static String getStringParameter(@NotNull String name, @Nullable String defaultValue) {
        final String value = getParameter(name);
        return value != null ? value : defaultValue;
    }

    /**
     * @param name         parameter name
     * @param defaultValue value if the parameter is not set
     * @return parameter value ({@code true} or {@code false}, ignoring case)
     */
    public static boolean getBooleanParameter(@NotNull String name, boolean defaultValue) {
        final String value = getParameter(name);
        if (value == null) {
            return defaultValue;
        }
        // Only "true" or "false" count, in any case, with surrounding blanks ignored. Values like
        // "yes" or "1" log a warning and give the default rather than false.
        if ("true".equalsIgnoreCase(value.trim())) {
            return true;
        }
        if ("false".equalsIgnoreCase(value.trim())) {
            return false;
        }
        Debug.warn("Parameter %0 is not a boolean: '%1'", name, value);
        return defaultValue;
    }

    /**
     * @param name         parameter name
     * @param defaultValue value if the parameter is not set or is no integer
     * @return parameter value
     */
    public static int getIntParameter(@NotNull String name, int defaultValue) {
        final String value = getParameter(name);
        if (value != null) {
            try {
                // Overflowing values and forms like "0x10" or "1.5" throw here and give the
                // default.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not an integer: '%1'", name, value);
            }
        }
        return defaultValue;
    }

    /**
     * @param name         parameter name
     * @param defaultValue value if the parameter is not set or is no number
     * @return parameter value
     */
    public static double getDoubleParameter(@NotNull String name, double defaultValue) {
        final String value = getParameter(name);
        if (value != null) {
            try {
                // parseDouble also accepts "NaN" and "Infinity", so these pass through as values,
                // not as the default.
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Parameter %0 is not a number: '%1'", name, value);
            }
        }
        return defaultValue;
    }

    /**
     * @param name         parameter name
     * @param defaultValue value if the parameter is not set or names no constant, also defining the enum type
     * @param <E>          enum type
     * @return enum constant named by the parameter
     */
    @NotNull
    public static <E extends Enum<E>> E getEnumParameter(@NotNull String name, @NotNull E defaultValue) {
        final String value = getParameter(name);
        if (value != null) {
            try {
                // getDeclaringClass gives the enum type even for a constant with its own body.
                // Names match case sensitively, so "on" is not TriState.On.
                return Enum.valueOf(defaultValue.getDeclaringClass(), value.trim());
            } catch (IllegalArgumentException e) {
                Debug.warn("Parameter %0 is no constant of %1: '%2'", name, defaultValue.getDeclaringClass().getSimpleName(), value);
            }
        }
        return defaultValue;
    }

    /**
     * @return are we on a system with DOS-like file names (drive letters, case insensitive)?
     */
    public static boolean areWeOnDOS() {
        return ON_DOS;
    }

    /**
     * @return are we running on Windows?
     */
    public static boolean areWeOnWindows() {
        // Same flag as areWeOnDOS.
        return ON_DOS;
    }

    /**
     * @param str string
     * @return is the string {@code null} or empty?
     */
    public static boolean isNullOrEmpty(@Nullable String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Get the brightness of a color as the human eye perceives it.
     * @param color color
     * @return brightness between 0 (black) and 1 (white)
     */
    public static double getPhysiologicalBrightness(@NotNull Color color) {
        // The weights sum to 1, so white gives 1.0. Pure green (0, 255, 0) gives 0.587, pure blue
        // only 0.114.
        return (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255.0;
    }

    /**
     * Convert a string to printable ASCII: other characters are written as {@code \\uXXXX}.
     * @param str string
     * @return ASCII string
     */
    @NotNull
    public static String toASCII(@NotNull String str) {
        final StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); ++i) {
            final char ch = str.charAt(i);
            if (ch >= 0x20 && ch < 0x7f) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    /**
     * Hex dump of bytes: lines of 16 bytes with offset, hex values and printable characters.
     * @param data bytes
     * @return hex dump
     */
    @NotNull
    public static String toHexDump(@NotNull byte[] data) {
        // Only a starting capacity; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(data.length * 4 + 16);
        for (int line = 0; line < data.length; line += 16) {
            sb.append(String.format("%08x ", line));
            final int end = Math.min(line + 16, data.length);
            // Missing columns on the last line are padded with three blanks each, so the character
            // column lines up. For example, 20 bytes give lines at 00000000 and 00000010, the
            // second with 4 hex values and 12 blank columns.
            for (int i = line; i < line + 16; ++i) {
                sb.append(i < end ? String.format(" %02x", data[i] & 0xff) : "   ");
            }
            sb.append("  ");
            for (int i = line; i < end; ++i) {
                final int b = data[i] & 0xff;
                sb.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Compare byte ranges.
     * @param a      first array
     * @param startA start index in first array
     * @param b      second array
     * @param startB start index in second array
     * @param length number of bytes to compare
     * @return are the ranges equal? {@code false} if one of them exceeds its array
     */
    public static boolean equalBytes(@NotNull byte[] a, int startA, @NotNull byte[] b, int startB, int length) {
        // Checked before the loop, so a start outside an array gives false instead of an
        // exception. A zero length with valid starts gives true.
        if (startA < 0 || startB < 0 || startA + length > a.length || startB + length > b.length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (a[startA + i] != b[startB + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Load a text resource (UTF-8).
     * @param resourcePath absolute resource path like {@code /de/torrino/ac/fonts/hh.dat}
     * @return text, empty if the resource is not found or not readable
     */
    @NotNull
    public static String loadText(@NotNull String resourcePath) {
        // try-with-resources skips close for a null resource, so the not-found check can sit
        // inside the block.
        try (InputStream in = Utility.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                return "";
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read errors are logged and also give "", so callers can't tell them from a missing
            // resource.
            Debug.error(e);
            return "";
        }
    }

    /**
     * Get the metrics of a font without a component.
     * @param font font
     * @return font metrics
     */
    @NotNull
    public static FontMetrics getFontMetrics(@NotNull Font font) {
        // The 1x1 image only provides a Graphics2D to ask for metrics. It is disposed in finally
        // even if getFontMetrics throws.
        final Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * @return class loader which loaded this library and its extensions
     */
    @NotNull
    public static ClassLoader getExtensionClassLoader() {
        return Utility.class.getClassLoader();
    }

    /**
     * Report an unexpected exception.
     * @param t exception
     */
    public static void debug(@NotNull Throwable t) {
        Debug.error(t);
    }
}
