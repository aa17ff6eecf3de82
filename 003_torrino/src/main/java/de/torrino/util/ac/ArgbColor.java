package de.torrino.util.ac;

/**
 * Helpers for colors packed into an int as {@code 0xAARRGGBB}.
 */
public final class ArgbColor {
  public static final int RED = 0xffff0000;
  public static final int YELLOW = 0xffffff00;
  public static final int GREEN = 0xff00ff00;
  public static final int CYAN = 0xff00ffff;
  public static final int BLUE = 0xff0000ff;
  public static final int MAGENTA = 0xffff00ff;

  private ArgbColor() {
  }

  /**
   * @param red   red component 0..255
   * @param green green component 0..255
   * @param blue  blue component 0..255
   * @return opaque color
   */
  public static int fromRgb(int red, int green, int blue) {
    // Each component is masked to 8 bits so it can't spill into its neighbour. 256 becomes 0 and
    // -1 becomes 255. fromRgb(0x12, 0x34, 0x56) is 0xff123456.
    return 0xff000000 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
  }

  /**
   * @param gray gray level 0..255
   * @return opaque gray color
   */
  public static int fromGray(int gray) {
    return fromRgb(gray, gray, gray);
  }

  public static int getRed(int argb) {
    // >> copies the alpha sign bit, and & 0xff removes it, so opaque colors still give 0..255.
    return (argb >> 16) & 0xff;
  }

  public static int getGreen(int argb) {
    return (argb >> 8) & 0xff;
  }

  public static int getBlue(int argb) {
    return argb & 0xff;
  }

  /**
   * @return the largest of the red, green and blue components
   */
  public static int getMaximumComponent(int argb) {
    return Math.max(getRed(argb), Math.max(getGreen(argb), getBlue(argb)));
  }

  /**
   * @return the smallest of the red, green and blue components
   */
  public static int getMinimumComponent(int argb) {
    return Math.min(getRed(argb), Math.min(getGreen(argb), getBlue(argb)));
  }

  /**
   * Get a mask of the components which have the maximum value, e.g. {@code 0xff00ff} for a
   * purple color, {@code 0xffffff} for a gray.
   * @return RGB mask with {@code 0xff} at each maximal component
   */
  public static int getMaximumComponentMask(int argb) {
    final int max = getMaximumComponent(argb);
    int mask = 0;
    // Shifts 16, 8 and 0 are red, green and blue. Ties set several masks, and alpha is never part
    // of the mask. 0xff8000ff gives 0xff00ff.
    for (int shift = 16; shift >= 0; shift -= 8) {
      if (((argb >> shift) & 0xff) == max) {
        mask |= 0xff << shift;
      }
    }
    return mask;
  }

  /**
   * @return the largest absolute difference of the red, green and blue components
   */
  public static int getMaxComponentDistance(int argb1, int argb2) {
    return Math.max(Math.abs(getRed(argb1) - getRed(argb2)),
                    Math.max(Math.abs(getGreen(argb1) - getGreen(argb2)),
                             Math.abs(getBlue(argb1) - getBlue(argb2))));
  }

  /**
   * Get the perceived distance of two colors. The component differences are weighted as the eye
   * sees them, the weights of red and blue depend on the mean red level of both colors.
   * Components count from 0 to 1, so the distance runs from 0 (same color) to 3 (black and white).
   * Alpha is ignored.
   * @return perceived distance
   */
  public static double getPhysiologicalDistance(int argb1, int argb2) {
    // meanRed runs from 0 to 1. The red weight goes 2..3 and the blue weight 3..2, so all weights
    // sum to 9. Black against white gives meanRed 0.5 and distance sqrt(2.5 + 4 + 2.5) = 3.
    final double meanRed = (getRed(argb1) + getRed(argb2)) / 510.0;
    final double dr = (getRed(argb1) - getRed(argb2)) / 255.0;
    final double dg = (getGreen(argb1) - getGreen(argb2)) / 255.0;
    final double db = (getBlue(argb1) - getBlue(argb2)) / 255.0;
    return Math.sqrt((2 + meanRed) * dr * dr + 4 * dg * dg + (3 - meanRed) * db * db);
  }

  /**
   * Is a color light, i.e. is its perceived brightness at least half of white?
   * @return {@code true} for a light color
   */
  public static boolean isLightColor(int argb) {
    // 127.5 is half of 255. This matches Utility.getPhysiologicalBrightness(color) >= 0.5.
    return 0.299 * getRed(argb) + 0.587 * getGreen(argb) + 0.114 * getBlue(argb) >= 127.5;
  }
}
