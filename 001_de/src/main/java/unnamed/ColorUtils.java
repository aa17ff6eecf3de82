/*
 * Packs and unpacks colors as 32-bit ARGB ints, with alpha in bits 24 to 31 followed by red, green
 * and blue, and compares colors channel by channel. The named constants are built through rgb and
 * gray, so each is fully opaque.
 */
package unnamed;

/**
 * Simple utilities for dealing with colors.
 */
public final class ColorUtils {
    /** Gray #80 */
    public static final int GRAY_128 = gray(0x80);
    /** Red */
    public static final int RED = rgb(255, 0, 0);
    /** Green */
    public static final int GREEN = rgb(0, 255, 0);
    /** Blue */
    public static final int BLUE = rgb(0, 0, 255);
    /** Yellow */
    public static final int YELLOW = rgb(255, 255, 0);
    /** Cyan */
    public static final int CYAN = rgb(0, 255, 255);
    /** Magenta */
    public static final int MAGENTA = rgb(255, 0, 255);
    /** Gray #c0 */
    public static final int GRAY_192 = gray(0xc0);
    /** Gray #40 */
    public static final int GRAY_64 = gray(0x40);
    /** Pink */
    public static final int PINK = rgb(255, 175, 175);
    /** Orange */
    public static final int ORANGE = rgb(255, 200, 0);

    public static int alpha(int color) {
        // The arithmetic shift copies the sign bit, so the 0xff mask is what keeps an alpha of
        // 0xFF at 255 rather than -1.
        return (color >> 24) & 0xff;
    }

    public static int red(int color) {
        return (color >> 16) & 0xff;
    }

    public static int green(int color) {
        return (color >> 8) & 0xff;
    }

    public static int blue(int color) {
        return (color & 0xff);
    }

    public static double luminance(int color) {
        // The weights add up to 1, so white gives about 255 and black 0; alpha is ignored.
        return 0.3f * red(color) + 0.53f * green(color) + 0.17000002f * blue(color);
    }

    public static int maxChannel(int color) {
        return Math.max(Math.max(red(color), green(color)), blue(color));
    }

    public static int minChannel(int color) {
        return Math.min(Math.min(red(color), green(color)), blue(color));
    }

    public static int gray(int brightness) {
        return rgb(brightness, brightness, brightness);
    }

    public static int rgb(int red, int green, int blue) {
        // Alpha is forced to 0xFF and each channel keeps only its low 8 bits, so rgb(256, 0, 0)
        // gives opaque black.
        return 0xFF000000 | ((red &0xff)<<16) | ((green &0xff)<< 8) | (blue &0xff);
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return ((alpha &0xff)<<24) | ((red &0xff)<<16) | ((green &0xff)<< 8) | (blue &0xff);
    }

    public static int channelDifference(int a, int b) {
        // Alpha is compared too, so two opaque colors yield alpha 0 in the result.
        return argb(Math.abs(alpha(a) - alpha(b)),
                Math.abs(red(a) - red(b)),
                Math.abs(green(a) - green(b)),
                Math.abs(blue(a) - blue(b)));
    }

    public static int maxChannelMask(int color) {
        // Ties set every tied channel: YELLOW gives 0xffff00 and any gray gives 0xffffff. The
        // alpha bits stay clear.
        final int max = maxChannel(color);
        int result = 0;
        if (max == red(color)) result |= 0xff0000;
        if (max == green(color)) result |= 0x00ff00;
        if (max == blue(color)) result |= 0x0000ff;
        return result;
    }

    public static int maxDifference(int a, int b) {
        return maxChannel(channelDifference(a, b));
    }

    public static double luminanceDifference(int a, int b) {
        // Takes the luminance of the per-channel difference, not the difference of two luminances:
        // RED against GREEN gives the luminance of (255, 255, 0), about 212.
        return luminance(channelDifference(a, b));
    }
}
