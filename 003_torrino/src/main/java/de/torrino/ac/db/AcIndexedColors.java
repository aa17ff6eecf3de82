package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.util.ac.ArgbColor;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of an AutoCAD color index table.
 *
 * An AutoCAD color index table has 256 entries.
 *
 * <h3>First 10 colors</h3>
 * The colors with index up to 9 are defined in terms of
 * standard colors.
 * <ul>
 *  <li>0 - ByBlock</li>
 *  <li>1 - Red (#ff0000)</li>
 *  <li>2 - Yellow (#ffff00)</li>
 *  <li>3 - Green (#00ff00)</li>
 *  <li>4 - Cyan (#00ffff)</li>
 *  <li>5 - Blue (#0000ff)</li>
 *  <li>6 - Magenta (#ff00ff)</li>
 *  <li>7 - white / black (depending on the background color)</li>
 *  <li>8 - gray (#808080)</li>
 *  <li>9 - light gray (#c0c0c0)</li>
 * </ul>
 *
 * <h3>Colors with index 10 to 249</h3>
 * These are the "spreeze" colors.
 *
 * Colors 250 to 255 are a gray scale.
 */
public class AcIndexedColors implements AcColorMap, Cloneable {

  /**
   * The shifts list red, green and blue in that order, which sets the order candidates are visited
   * and how ties are resolved.
   */
  private static final int[] COMPONENT_SHIFTS = {16, 8, 0 };
  /**
   * This compares deltas by absolute value only, so -5 and 5 are treated as equal.
   */
  private static final Comparator<Integer> DELTA_COMP = Comparator.comparingInt(Math::abs);

  /**
   * The minimal physiological distance to keep if skipping
   * physiological correction of the colors on a dark background.
   */
  public static final double MINIMAL_DARK_PHYSIOLOGICAL_DISTANCE = 1.53;

  /**
   * The minimal physiological distance to keep if skipping
   * physiological correction of the colors on a light background.
   */
  public static final double MINIMAL_LIGHT_PHYSIOLOGICAL_DISTANCE = 0.68;

  /**
   * The minimal deviation of a single color component from the maximum component that must be kept.
   * If any color component of a DXF color is closer to the maximum component than this, the
   * color cannot be mapped to any standard or "spreeze" color.
   */
  public static final int MIN_ACAD_COMPONENT_DEVIATION = 29;

  /**
   * The correction to be applied, to ensure that the result of a corrected color
   * differs from the corrected maximum color component.
   */
  public static final int ACAD_COMPONENT_CORRECTION = 50;

  public enum StandardColorType {
    DarkBackground,
    LightBackground,
  }

  public enum CircleColorType {
    DarkBackground,
    LightBackground,
  }

  public enum GrayColorType {
    DarkBackground,
    MediumBackground,
    LightBackground,
  }

  /**
   * The constructor is private, so only the five predefined combinations exist.
   */
  public static class ColorSetType {
    @NotNull public final StandardColorType standardColorType;
    @NotNull public final CircleColorType circleColorType;
    @NotNull public final GrayColorType grayColorType;

    private ColorSetType(@NotNull StandardColorType standardColorType,
                         @NotNull CircleColorType circleColorType,
                         @NotNull GrayColorType grayColorType) {
      this.standardColorType = standardColorType;
      this.circleColorType = circleColorType;
      this.grayColorType = grayColorType;
    }
  }

  /*
   * ACAD color index table has 256 values (value 0 is ByBlock).
   * The color types:
   * - 0 to 9 are basic colors
   * - 10 to 249 are the color circle colors
   * - 250 to 255 are gray colors
   */
  public static final ColorSetType COLOR_SET_DARK_DARK_DARK    = new ColorSetType(StandardColorType.DarkBackground, CircleColorType.DarkBackground, GrayColorType.DarkBackground  );
  public static final ColorSetType COLOR_SET_DARK_DARK_MEDIUM  = new ColorSetType(StandardColorType.DarkBackground, CircleColorType.DarkBackground, GrayColorType.MediumBackground);
  public static final ColorSetType COLOR_SET_DARK_LIGHT_MEDIUM = new ColorSetType(StandardColorType.DarkBackground, CircleColorType.LightBackground, GrayColorType.MediumBackground);
  public static final ColorSetType COLOR_SET_LIGHT_LIGHT_MEDIUM= new ColorSetType(StandardColorType.LightBackground, CircleColorType.LightBackground, GrayColorType.MediumBackground);
  public static final ColorSetType COLOR_SET_LIGHT_LIGHT_LIGHT = new ColorSetType(StandardColorType.LightBackground, CircleColorType.LightBackground, GrayColorType.LightBackground );

  /**
   * Index 0 (ByBlock) lies outside every range, and all ranges together cover 1..255 without gaps.
   */
  public static final int MIN_COLOR_INDEX     = 1;
  public static final int MAX_COLOR_INDEX     = 255;
  public static final int MIN_STANDARD_COLOR_INDEX   = 1;
  public static final int MAX_STANDARD_COLOR_INDEX   = 9;
  public static final int MIN_CIRCLE_COLOR_INDEX = 10;
  public static final int MAX_CIRCLE_COLOR_INDEX = 249;
  public static final int MIN_GRAY_COLOR_INDEX = 250;
  public static final int MAX_GRAY_COLOR_INDEX = 255;

  /**
   * These must follow the COLOR_SET_ fields, because static fields are initialized in textual
   * order and the constructor reads the set type.
   */
  public static final AcIndexedColors DARK_DARK_DARK_BACKGROUND_COLORS = new AcIndexedColors(COLOR_SET_DARK_DARK_DARK);
  public static final AcIndexedColors CLASSIC_COLORS = DARK_DARK_DARK_BACKGROUND_COLORS;
  public static final AcIndexedColors DARK_DARK_MEDIUM_BACKGROUND_COLORS  = new AcIndexedColors(COLOR_SET_DARK_DARK_MEDIUM);
  public static final AcIndexedColors DARK_LIGHT_MEDIUM_BACKGROUND_COLORS  = new AcIndexedColors(COLOR_SET_DARK_LIGHT_MEDIUM);
  public static final AcIndexedColors LIGHT_LIGHT_MEDIUM_BACKGROUND_COLORS  = new AcIndexedColors(COLOR_SET_LIGHT_LIGHT_MEDIUM);
  public static final AcIndexedColors LIGHT_LIGHT_LIGHT_BACKGROUND_COLORS  = new AcIndexedColors(COLOR_SET_LIGHT_LIGHT_LIGHT);
  public static final Iterable<AcIndexedColors> STANDARD_COLOR_SETS = Types.asList(
      DARK_DARK_DARK_BACKGROUND_COLORS, DARK_DARK_MEDIUM_BACKGROUND_COLORS,
      DARK_LIGHT_MEDIUM_BACKGROUND_COLORS, LIGHT_LIGHT_MEDIUM_BACKGROUND_COLORS,
      LIGHT_LIGHT_LIGHT_BACKGROUND_COLORS
  );

  /**
   * The minimum color component of the maximum component for a dark background.
   */
  public static final int ACAD_MIN_COMP_DARK_DARK_DARK = 0;
  public static final int ACAD_MAX_COMP_DARK_DARK_DARK = ACAD_MIN_COMP_DARK_DARK_DARK + MIN_ACAD_COMPONENT_DEVIATION;
  public static final int ACAD_MIN_COMP_DARK_DARK_MEDIUM = ACAD_MAX_COMP_DARK_DARK_DARK + 1;
  public static final int ACAD_MAX_COMP_DARK_DARK_MEDIUM = ACAD_MIN_COMP_DARK_DARK_MEDIUM + 1;
  public static final int ACAD_MIN_COMP_DARK_LIGHT_MEDIUM = ACAD_MAX_COMP_DARK_DARK_MEDIUM + 1;
  public static final int ACAD_MAX_COMP_DARK_LIGHT_MEDIUM = 128;
  public static final int ACAD_MIN_COMP_LIGHT_LIGHT_MEDIUM = ACAD_MAX_COMP_DARK_LIGHT_MEDIUM + 1;
  public static final int ACAD_MAX_COMP_LIGHT_LIGHT_MEDIUM = 250;
  public static final int ACAD_MIN_COMP_LIGHT_LIGHT_LIGHT = ACAD_MAX_COMP_LIGHT_LIGHT_MEDIUM + 1;
  public static final int ACAD_MAX_COMP_LIGHT_LIGHT_LIGHT = 255;

  private final int[] colors;

  /** Factor (254/255) applied per step when shifting a color darker or lighter. */
  private static final double CORRECTION = 0.996078431372549;

  /**
   * Gets the ARGB value for the color index.
   * <br><em>**Important**:</em>
   * In case of color index <code>0</code> (`By block`), the returned
   * value will be <code>0</code> (RGB 000000 with alpha 0).
   *
   * @param aci the ACI to check
   * @return the ARGB value
   */
  @Override
  public int getArgb(int aci) {
    // aci must be 0..255; any other value throws ArrayIndexOutOfBoundsException.
    return colors[aci];
  }

  public int getRedFromAci(int aci) {
    return ArgbColor.getRed(getArgb(aci));
  }

  public int getGreenFromAci(int aci) {
    return ArgbColor.getGreen(getArgb(aci));
  }

  public int getBlueFromAci(int aci) {
    return ArgbColor.getBlue(getArgb(aci));
  }

  public short getBestMatchingColorIndex(int argb) {
    double bestDistance = Integer.MAX_VALUE;
    short bestAci = 0;

    // Index 0 is skipped. Ties keep the lowest index, because only a strictly smaller distance
    // replaces the best.
    for (short aci = 1; aci <= 255; aci++) {
      double distance = ArgbColor.getPhysiologicalDistance(colors[aci], argb);
      if (distance < bestDistance) {
        bestDistance = distance;
        bestAci = aci;
      }
    }
    return bestAci;
  }

  private AcIndexedColors(@NotNull ColorSetType type) {
    this.colors = makeIndexedColors(type);
  }

  @SuppressWarnings("WeakerAccess")
  private static int[] makeIndexedColors(@NotNull ColorSetType type) {
    // The array is indexed directly by ACI, so it needs 256 slots including the unused 0.
    int[] colors = new int[256];

    // Index 0 : by block, should never occur, since we only import.
    colors[0] = 0;

    // create base 24 base colors from 6 base colors
    double[] compLevels = {0,0,0,0,0,0,0,0,0,  0.25,0.50,0.75,1,1,1,1,1,1,1, 1,1,0.75,0.50,0.25};
    // Phase offsets rotate the shared compLevels ramp per channel. Index 0 reads red[16]=1,
    // green[8]=0, blue[0]=0, which is pure red. Index 4 reads red[20]=1, green[12]=1, blue[4]=0,
    // which is yellow.
    final int rphase = 16;
    final int gphase = 8;
    final int bphase = 0;
    double[][] h = new double[24][];
    double[][] hp= new double[24][];
    for (int index = 0; index < 24; ++index) {
      int redIndex = (rphase + index) % 24;
      int greenIndex = (gphase + index) % 24;
      int blueIndex = (bphase + index) % 24;

      h[index] = new double[]{ compLevels[redIndex], compLevels[greenIndex], compLevels[blueIndex]};
      // Each pale level lies halfway between the full level and 1, so 0 becomes 0.5 and 1 stays 1.
      hp[index] = new double[]{0.5*(compLevels[redIndex]+1), 0.5*(compLevels[greenIndex]+1), 0.5*(compLevels[blueIndex]+1)};
    }

    final double[] m;
    switch (type.circleColorType) {
      case DarkBackground:
        // Brightness factors are indexed by relBright, so they must keep exactly five entries. The
        // first entry is always 1, giving full intensity at the even or odd start of each block.
        m = new double[]{1, 0.80, 0.60, 0.50, 0.30};
        break;
      case LightBackground:
      default:
        m = new double[]{1, 0.65, 0.50, 0.30, 0.15};
        break;
    }

    final int graymin;
    final int graymax;
    switch (type.grayColorType) {
      case DarkBackground:
        graymin = 0x33;
        graymax = 0xff;
        break;
      case LightBackground:
        graymin = 0x00;
        graymax = 0xe5; // Ouch: This is not 0xff
        break;
      case MediumBackground:
      default:
        graymin = 0x00;
        graymax = 0xff;
        break;
    }

    // standard colors
    colors[1] = ArgbColor.RED;
    colors[2] = ArgbColor.YELLOW;
    colors[3] = ArgbColor.GREEN;
    colors[4] = ArgbColor.CYAN;
    colors[5] = ArgbColor.BLUE;
    colors[6] = ArgbColor.MAGENTA;

    if (type.standardColorType == StandardColorType.DarkBackground) {
      // Both values are fully opaque.
      colors[7] = 0xffffffff;
    } else {
      colors[7] = 0xff000000;
    }
    colors[8] = ArgbColor.fromGray(0x80);
    colors[9] = ArgbColor.fromGray(0xc0);

    // Color circle (with different brightness levels)
    for (int colorIndex = 10; colorIndex < 250; ++colorIndex) {
      // Index 10..249 maps to one of 24 hues in blocks of ten: 10..19 gives anchor 0 and 240..249
      // gives anchor 23. Even indices take the full hue h and odd ones the paler hp. relBright is
      // 0..4 across each pair, so 21 gives anchor 1, hp and factor m[0].
      final int anchorIndex = (colorIndex /10) - 1;
      final double[][] level = (colorIndex % 2 == 0) ? h : hp;
      final int relBright = (colorIndex % 10) / 2;

      final double[] levelLocal = level[anchorIndex];
      final int red = round(m[relBright] * levelLocal[0] * 255);
      final int green = round(m[relBright] * levelLocal[1] * 255);
      final int blue = round(m[relBright] * levelLocal[2] * 255);

      colors[colorIndex] = ArgbColor.fromRgb(red, green, blue);
    }

    // gray scale
    for (int grayIndex = 0; grayIndex < 6; ++grayIndex) {
      // The multiply happens before the integer division, so the steps are not truncated early.
      // For 0x00..0xff the grays are 0, 51, 102, 153, 204, 255. For 0x33..0xff they are 51, 91,
      // 132, 173, 214, 255.
      int gray = graymin + grayIndex * (graymax - graymin) / 5;
      colors[250 + grayIndex] = ArgbColor.fromGray(gray);
    }

    return colors;
  }

  /**
   * This floors rather than rounds, so 0.5 * 255 = 127.5 becomes 127. Changing it would shift
   * every circle color by up to one unit.
   */
  private static int round(double v) {
    return (int) Math.floor(v);
  }

  /**
   * Applies a physiological correction to this instance so that every value
   * in this instance has a minimum physiological distance to the reference color.<br>
   *
   * @param referenceColor  the color to use as a background color, typically the background color
   *                        of the drawing canvas.
   * @param minimalDistance the minimal physiological distance to keep.
   *
   */
  private void applyPhysiologicalCorrection(int referenceColor, double minimalDistance) {
    for (int index = 1; index < 256; ++index) {
      final int currentColor = colors[index];

      // Only entries at or below the minimal distance are changed. All other entries keep their
      // base value.
      if (ArgbColor.getPhysiologicalDistance(currentColor, referenceColor) > minimalDistance) {
        // we want to keep that one
        continue;
      }

      final int dR = ArgbColor.getRed(currentColor) - ArgbColor.getRed(referenceColor);
      final int dG = ArgbColor.getGreen(currentColor) - ArgbColor.getGreen(referenceColor);
      final int dB = ArgbColor.getBlue(currentColor) - ArgbColor.getBlue(referenceColor);

      // The weights sum to 1. A negative delta means the entry is darker than the reference, so
      // darkening is tried first and lightening second.
      final float luminosityDelta = (0.30f * dR + 0.53f * dG + 0.17000002f * dB);
      final boolean success;

      if (luminosityDelta < 0) {
        // FIXME: we should start adjusting to the centroids of the darker colors
        success = findDownwardColor(index, referenceColor, minimalDistance) ||
                  findUpwardColor(index, referenceColor, minimalDistance);
      } else {
        success = findUpwardColor(index, referenceColor, minimalDistance) ||
                  findDownwardColor(index, referenceColor, minimalDistance);
      }

      // Failure in both directions aborts the whole build, so a very large minimal distance makes
      // the factory methods throw.
      if (!success) {
        throw new AcInternalException(String.format("Cannot find matching color for ACI %d, BG #%06x, distance %f! Distance too large?", index, referenceColor & 0xffffff, minimalDistance));
      }
    }
  }

  /**
   * Corrects the color value for the color index by darkening it step by step
   * until it is more than the given distance away from the reference color.
   *
   * @param aci the color index to check.
   * @param referenceColor the reference color.
   * @param minimalDistance the distance to keep.
   *
   * @return `true` on success, `false` if no suitable color deviation found.
   */
  private boolean findDownwardColor(int aci, int referenceColor, double minimalDistance) {
    double red = ArgbColor.getRed(colors[aci]);
    double green = ArgbColor.getGreen(colors[aci]);
    double blue = ArgbColor.getBlue(colors[aci]);

    int testColor;
    // Each step scales by 254/255 and floors. The loop always ends, because the components decay
    // towards 0 and stop once all of them floor to 0.
    do {
      red = red * CORRECTION;
      green = green * CORRECTION;
      blue = blue * CORRECTION;

      testColor = ArgbColor.fromRgb((int)Math.floor(red), (int)Math.floor(green), (int)Math.floor(blue));

      if (ArgbColor.getPhysiologicalDistance(testColor, referenceColor) > minimalDistance) {
        colors[aci] = testColor;
        return true;
      }
    } while ((testColor & 0xffffff) > 0);

    return false;
  }

  /**
   * Corrects the color value for the color index by lightening it step by step
   * until it is more than the given distance away from the reference color.
   *
   * @param aci the color index to check.
   * @param referenceColor the reference color.
   * @param minimalDistance the distance to keep.
   *
   * @return `true` on success, `false` if no suitable color deviation found.
   */
  private boolean findUpwardColor(int aci, int referenceColor, double minimalDistance) {
    double red = ArgbColor.getRed(colors[aci]);
    double green = ArgbColor.getGreen(colors[aci]);
    double blue = ArgbColor.getBlue(colors[aci]);

    int testColor;
    do {
      // This mirrors the downward search, moving each component's distance from 255 by 254/255 and
      // using ceil. The loop ends once all components reach 255.
      red = 255.0 - ((255.0 - red) * CORRECTION);
      green = 255.0 - ((255.0 - green) * CORRECTION);
      blue = 255.0 - ((255.0 - blue) * CORRECTION);

      testColor = ArgbColor.fromRgb((int)Math.ceil(red), (int)Math.ceil(green), (int)Math.ceil(blue));

      if (ArgbColor.getPhysiologicalDistance(testColor, referenceColor) > minimalDistance) {
        colors[aci] = testColor;
        return true;
      }
    } while ((testColor & 0xffffff) < 0xffffff);

    return false;
  }

  @NotNull
  public static AcIndexedColors getPhysiologicalCorrected(int referenceColor) {
    final double minimalDistance = ArgbColor.isLightColor(referenceColor) ? MINIMAL_LIGHT_PHYSIOLOGICAL_DISTANCE : MINIMAL_DARK_PHYSIOLOGICAL_DISTANCE;
    return getPhysiologicalCorrected(referenceColor, minimalDistance);
  }

  @NotNull
  public static AcIndexedColors getPhysiologicalCorrected(int referenceColor, double minimalDistance) {
    // The base set is chosen only by whether the reference counts as light, and the correction is
    // then applied to this fresh instance.
    final AcIndexedColors instance = new AcIndexedColors(ArgbColor.isLightColor(referenceColor) ? COLOR_SET_LIGHT_LIGHT_LIGHT : COLOR_SET_DARK_DARK_DARK);
    instance.applyPhysiologicalCorrection(referenceColor, minimalDistance);
    return instance;
  }

  private static ColorSetType getAcadColorSetType(int referenceColor) {
    final int maxRgbComp = ArgbColor.getMaximumComponent(referenceColor);
    // These thresholds must stay in step with getAcadBaseSet. A maximum component up to 29 selects
    // dark-dark-dark, 30..31 dark-dark-medium and 32..128 dark-light-medium. Above 128, the
    // minimum component decides: up to 250 gives light-light-medium, otherwise light-light-light.
    if (maxRgbComp <= ACAD_MAX_COMP_DARK_DARK_DARK) {
      return COLOR_SET_DARK_DARK_DARK;
    } else if (maxRgbComp <= ACAD_MAX_COMP_DARK_DARK_MEDIUM) {
      return COLOR_SET_DARK_DARK_MEDIUM;
    } else if (maxRgbComp <= ACAD_MAX_COMP_DARK_LIGHT_MEDIUM) {
      return COLOR_SET_DARK_LIGHT_MEDIUM;
    } else if (ArgbColor.getMinimumComponent(referenceColor) <= ACAD_MAX_COMP_LIGHT_LIGHT_MEDIUM) {
      return COLOR_SET_LIGHT_LIGHT_MEDIUM;
    } else {
      return COLOR_SET_LIGHT_LIGHT_LIGHT;
    }
  }

  public static AcIndexedColors getAcadBaseSet(int referenceColor) {
    final int maxRgbComp = ArgbColor.getMaximumComponent(referenceColor);
    // This uses the same thresholds as getAcadColorSetType but returns the shared prebuilt
    // instances, so callers must not modify the result.
    if (maxRgbComp <= ACAD_MAX_COMP_DARK_DARK_DARK) {
      return DARK_DARK_DARK_BACKGROUND_COLORS;
    } else if (maxRgbComp <= ACAD_MAX_COMP_DARK_DARK_MEDIUM) {
      return DARK_DARK_MEDIUM_BACKGROUND_COLORS;
    } else if (maxRgbComp <= ACAD_MAX_COMP_DARK_LIGHT_MEDIUM) {
      return DARK_LIGHT_MEDIUM_BACKGROUND_COLORS;
    } else if (ArgbColor.getMinimumComponent(referenceColor) <= ACAD_MAX_COMP_LIGHT_LIGHT_MEDIUM) {
      return LIGHT_LIGHT_MEDIUM_BACKGROUND_COLORS;
    } else {
      return LIGHT_LIGHT_LIGHT_BACKGROUND_COLORS;
    }
  }

  /**
   * Creates a color map which can be used to replicate the way ACAD maps
   * colors from a DXF file using the given reference color to colors of the
   * ACI color scheme.
   *
   * @param referenceColor the reference (background) color
   * @return the corrected color map
   */
  @NotNull
  public static AcIndexedColors getAcadCorrected(int referenceColor) {
    final ColorSetType colorSetType = getAcadColorSetType(referenceColor);

    AcIndexedColors instance = new AcIndexedColors(colorSetType);

    instance.applyAcadCorrection(referenceColor);

    return instance;
  }

  private void applyAcadCorrection(int argb) {
    // A mask of 0xffffff means all three reference components equal its maximum, as for a gray.
    // Only entries whose largest component differs from the reference by less than 29 are
    // replaced.
    final int maximumComponentMask = ArgbColor.getMaximumComponentMask(argb);

    for (int index = MIN_COLOR_INDEX; index <= MAX_COLOR_INDEX; ++index) {
      final int indexedColor = colors[index];
      if (maximumComponentMask == 0xffffff) {
        if (ArgbColor.getMaxComponentDistance(indexedColor, argb) < MIN_ACAD_COMPONENT_DEVIATION) {
          colors[index] = getCorrectedColor(indexedColor, argb, maximumComponentMask);
        }
      } else {
        // FIXME: Verify if indexedColor == 0xff0f0f0f
        if (ArgbColor.getMaxComponentDistance(indexedColor, argb) < MIN_ACAD_COMPONENT_DEVIATION) {
          colors[index] = getCorrectedColor(indexedColor, argb, maximumComponentMask);
        }
      }
    }
  }

  /**
   * Deltas are indicated as masked when the component is a maximum in both colors. Masked deltas
   * come first, each group ordered by absolute size, and the three deltas always fill the array.
   */
  private static int[] getSortedDeltas(int indexedColor, int argb) {
    final List<Integer> maskedList = new LinkedList<>();
    final List<Integer> unmaskedList = new LinkedList<>();

    // determine the component delta between the indexed color component
    // and the corresponding color component.
    // Separate the "masked" deltas from the "unmasked" deltas:
    // Masked deltas are those deltas whose color components are the
    // maximum component in both colors.
    final int cmpMask = ArgbColor.getMaximumComponentMask(indexedColor);
    final int colMask = ArgbColor.getMaximumComponentMask(argb);

    for (int shift : COMPONENT_SHIFTS) {
      final int delta = ((indexedColor >> shift) & 0xff) - ((argb >> shift) & 0xff);
      // A component counts as masked only if it is a maximum component of both colors.
      if ((((cmpMask & colMask) >> shift) & 0xff) == 0) {
        unmaskedList.add(delta);
      } else {
        maskedList.add(delta);
      }
    }
    // sort both lists by increasing absolute delta.
    Collections.sort(maskedList, DELTA_COMP);
    Collections.sort(unmaskedList, DELTA_COMP);

    // merge lists:
    maskedList.addAll(unmaskedList);

    // transfer to array
    final int[] maskedColorDelta = new int[3];
    int index = 0;
    for (int cDelta : maskedList) {
      maskedColorDelta[index++] = cDelta;
    }
    return maskedColorDelta;
  }

  /**
   * Gets the color deltas in ascending order of their absolute values.
   * In case of equal size, 'r' counts before 'g' counts before 'b'.
   * @param indexedColor the indexed color
   * @param argb the color to compare with
   * @return the sorted deltas
   */
  private static int[] _getSortedDeltas(int indexedColor, int argb) {
    final int r = ArgbColor.getRed(indexedColor) - ArgbColor.getRed(argb);
    final int g = ArgbColor.getGreen(indexedColor) - ArgbColor.getGreen(argb);
    final int b = ArgbColor.getBlue(indexedColor) - ArgbColor.getBlue(argb);

    // Ties are resolved in red, green, blue order, because a comparison result of 0 keeps the
    // earlier channel first.
    if (DELTA_COMP.compare(r, g) <= 0) {
      // r <= g
      if (DELTA_COMP.compare(g, b) <= 0) {
        // r <= g, g <= b
        return new int[] { r, g, b };
      } else if (DELTA_COMP.compare(r, b) <= 0) {
        // r <= g, g > b, -> r <= b
        return new int[] { r, b, g };
      } else {
        // r <= g, g > b, -> r > b
        return new int[] { b, r, g };
      }
    } else {
      // r > g
      if (DELTA_COMP.compare(r, b) <= 0) {
        // r > g, r <= b
        return new int[] { g, r, b };
      } else if (DELTA_COMP.compare(g, b) <= 0) {
        // r > g, r > b, -> g <= b
        return new int[] { g, b, r };
      } else {
        // r > g, r > b, -> g > b
        return new int[] { b, g, r };
      }
    }
  }

  private static int getCorrectedColor(int indexedColor, int referenceColor, int maximumComponentMask) {
    int cmpMask = 0;
    int correctedComp = 0;

    if (maximumComponentMask == 0xffffff ||
        ArgbColor.getMaximumComponentMask(indexedColor) == 0xffffff) {
      // Suppose that when both the indexed color and the reference color
      // have the same components as maximum, the deltas of all maximum
      // colors components should be very similar.
      // For these colors, we'll make a very similar correction.
      for (int shift : COMPONENT_SHIFTS) {
        final int compMask = 0xff << shift;
        // FIXME: Check if the 'delta' should eventually be '-2'. If that's the case, we could check
        // the delta within a 3 units range.
        final int delta = ((indexedColor >> shift) & 0xff) - ((referenceColor >> shift) & 0xff);
        // Only components lying between 14 below and 29 above the reference component are
        // candidates for this correction.
        if (delta >= -14 && delta <= 29) {
          final int correctedColorComponent = getCorrectedColorComponent((indexedColor >> shift) & 0xff);
          // Corrected values closer than 6 to the current best are treated as equal. Their
          // components share the mask, and the larger value wins.
          if (Math.abs(correctedColorComponent - correctedComp) < 6) {
            // these very high corrections are similar, accept both.
            cmpMask |= compMask;
            correctedComp = Math.max(correctedColorComponent, correctedComp);
          } else if (correctedColorComponent > correctedComp) {
            // this corrected component is larger than the previous maximum corrected component.
            // override the mask with the current component and its corrected value.
            correctedComp = correctedColorComponent;
            cmpMask = compMask;
          }
        }
      }
    } else {
      // correct the maximum components of the reference color
      // where the indexed color is not below the reference color.
      for (int shift : COMPONENT_SHIFTS) {
        final int compMask = 0xff << shift;

        if ((compMask & maximumComponentMask) != 0) {
          if ((((indexedColor >> shift) & 0xff) - ((referenceColor >> shift) & 0xff)) >= 0) {
            cmpMask |= compMask;
            correctedComp = Math.max(getCorrectedColorComponent((indexedColor >> shift) & 0xff), correctedComp);
          }
        }
      }
    }

    // This branch runs only when neither loop above selected a component.
    if (cmpMask == 0) {
      // fall back to the maximum components with the smallest deltas
      int lowestAbsDelta = 0x100;

      for (int shift : COMPONENT_SHIFTS) {
        final int compMask = 0xff << shift;

        if ((compMask & maximumComponentMask) != 0) {
          final int absDelta = Math.abs(((indexedColor >> shift) & 0xff) - ((referenceColor >> shift) & 0xff));
          if (absDelta <= (lowestAbsDelta + 6)) {
            lowestAbsDelta = absDelta;
            final int correctedColorComponent = getCorrectedColorComponent((indexedColor >> shift) & 0xff);
            if (Math.abs(correctedColorComponent - correctedComp) < 6) {
              // these very high corrections are similar, accept both.
              cmpMask |= compMask;
              correctedComp = Math.max(correctedColorComponent, correctedComp);
            } else if (correctedColorComponent > correctedComp) {
              // this corrected component is larger than the previous maximum corrected component.
              // override the mask with the current component and its corrected value.
              correctedComp = correctedColorComponent;
              cmpMask = compMask;
            }
          }
        }
      }
    }

    // The result is always fully opaque, whatever alpha the inputs carried. Masked components get
    // the common corrected value, and the rest are copied unchanged.
    int correctedColor = 0xff000000;
    for (int shift : COMPONENT_SHIFTS) {
      final int compMask = 0xff << shift;

      if ((compMask & cmpMask) != 0) {
        correctedColor |= correctedComp << shift;
      } else {
        correctedColor |= indexedColor & compMask;
      }
    }

    // The exact near-white result 0xfefefe is swapped for a fixed light gray.
    if (correctedColor == 0xfffefefe) {
      // replace this nearly white result by a light gray
      correctedColor = 0xfff4f4f4;
    }

    return correctedColor;
  }

  private static int getCorrectedColorComponent(int comp) {
    // Components above 205 are lowered by 50 and all others are raised by 50, so the result always
    // stays within 0..255. For example 0x81 = 129 becomes 179 = 0xb3, as the first case in main
    // expects.
    return (comp > (255 - ACAD_COMPONENT_CORRECTION)) ? (comp - ACAD_COMPONENT_CORRECTION) : (comp + ACAD_COMPONENT_CORRECTION);
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so the clone shares the colors array with this
    // instance.
    return super.clone();
  }

  /**
   * The result goes to standard output when it matches and to standard error otherwise, printing
   * RGB values only.
   */
  private static void expect(int referenceColor, int indexedColor, int expected) {
    final int maximumComponentMask = ArgbColor.getMaximumComponentMask(referenceColor);
    final int cc = getCorrectedColor(indexedColor, referenceColor, maximumComponentMask);
    (cc == expected ? System.out : System.err).println(String.format("%06x %s %06x (bg: %06x color: %06x)", cc & 0xffffff, cc==expected ? "==" : "!=", expected &0xffffff, referenceColor & 0xffffff, indexedColor & 0xffffff));
  }

  public static void main(final String[] args) {
    expect(0xff808080, 0xff818181, 0xffb3b3b3);
    expect(0xff303030, 0xff4c3926, 0xff7e3926);
    expect(0xff262626, 0xff262113, 0xff585813);
  }
}
