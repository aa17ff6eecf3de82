package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.SoftValueHashMap;
import de.torrino.util.Utility;
import de.torrino.util.ac.ArgbColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Class to handle the indexed colors from AutoCAD DXF files.
 *
 * This class provides access to the 255 indexed colors (index 1 to 255).<p>
 *
 * It is also possible to convert an arbitrary awt color to a corresponding index color or conversely take an indexed
 * color as java color.<p>
 *
 * Each {@link AcColorModel} manages an array for the 255 colors and a cache map for the color-to-index mapping.
 */
@SuppressWarnings("WeakerAccess")
public class AcColorModel implements AcColors, AcColorMap {
    /** cache of color icons */
    private static final Map<Key, Icon> COLOR_ICONS = new HashMap<>();
    /** icon height and width */
    private static final int ICON_SIZE = 16, ICON_WIDTH_NOTEXT = ICON_SIZE + 8, ICON_WIDTH_TEXT = 50, ICON_HEIGHT = ICON_SIZE;

    private static final Map<Integer, Color> COLOR_MAPPING = new SoftValueHashMap<>();
    private static final Map<Integer, AcColorModel> modelMapping = new SoftValueHashMap<>();
    /**
     * The tag fills the top byte and only the low 24 bits of the background RGB are kept, so ACAD
     * and physiological models never share a key in modelMapping, and backgrounds differing only
     * in alpha share one model. For example, background 0x80FF0000 gives ACAD key 0xFFFF0000 and
     * physiological key 0xFEFF0000.
     */
    private static final int KEY_ACAD = 0xFF000000, KEY_PHYS = 0xFE000000;

    private final @NotNull AcIndexedColors indexedColors;

    /**
     * Unbounded color cache
     */
    private final Color[] colorArray = new Color[256];

    /**
     * This must stay below modelMapping, because static fields initialize in textual order and
     * getAcadColorModel needs the map. KEY_ACAD used as an RGB value means opaque black, and
     * 0xFFFFFFFF means opaque white.
     */
    private static final AcColorModel normalColors = getAcadColorModel(KEY_ACAD), invertColors = getAcadColorModel(0xFFFFFFFF);


    /** map rgb values to indices */
    private final Map<Color, Short> colorToIndexMap = new HashMap<>();

    /**
     * Get an icon for an indexed color.
     * A pool of the returned icons is managed, so this method will return the same instance for the same parameters.
     *
     * @param colorIndex    the index to get the icon for
     * @param withText      use <code>true</code> if the icon should contain the color as HTML hex string.
     * @param whiteBackground use white or black background for the color
     *
     * @return the icon
     */
    public static @NotNull Icon getColorIcon(final int colorIndex, final boolean withText, final boolean whiteBackground) {
        return getColorIcon(colorIndex,
            whiteBackground
                ? getWhiteBackgroundColors()
                : getClassicColors(),
            withText
        );
    }

    /**
     * Get an icon for an indexed color.
     * A pool of the returned icons is managed, so this method will return the same instance for the same parameters.
     *
     * @param colorIndex    the index to get the icon for
     * @param acColorModel  the color scheme to use
     * @param withText      use <code>true</code> if the icon should contain the color as HTML hex string.
     *
     * @return the icon
     */
    public static @NotNull Icon getColorIcon(final int colorIndex, final @NotNull AcColorModel acColorModel, final boolean withText) {
        // Indices outside 0..255 produce the empty, fully transparent icon.
        if (colorIndex >= 0 && colorIndex <= 0xFF) {
            return getColorIcon(AcColor.getAcColor((short) colorIndex), acColorModel, withText);
        }
        return getColorIcon(null, acColorModel, withText);
    }

    /**
     * Get an icon for an indexed color.
     * A pool of the returned icons is managed, so this method will return the same instance for the same parameters.
     *
     * @param acColor   the color to get the icon for
     * @param withText  use <code>true</code> if the icon should contain the color as HTML hex string.
     * @param whiteBackground use white or black background for the color
     *
     * @return the icon
     */
    public static @NotNull Icon getColorIcon(@Nullable final AcColor acColor, final boolean withText, final boolean whiteBackground) {
        return getColorIcon(acColor,
            whiteBackground
                ? getWhiteBackgroundColors()
                : getClassicColors(),
            withText
        );
    }

    /**
     * Get an icon for an indexed color.
     * A pool of the returned icons is managed, so this method will return the same instance for the same parameters.
     *
     * @param acColor   the color to get the icon for
     * @param acColorModel  the color scheme to use
     * @param withText  use <code>true</code> if the icon should contain the color as HTML hex string.
     *
     * @return the icon
     */
    public static @NotNull Icon getColorIcon(@Nullable final AcColor acColor, final @NotNull AcColorModel acColorModel, final boolean withText) {
        // The key holds the resolved RGB color, not the index, so different indices or models that
        // resolve to the same color share one icon. A null color keys the empty icon. Entries are
        // never removed from this map.
        final Color color = acColor != null ? acColorModel.getColor(acColor) : null;
        final Key key = new Key(color, withText);
        synchronized (COLOR_ICONS) {
            Icon icon = COLOR_ICONS.get(key);
            if (icon == null) {
                icon = getColorIcon(color, withText);
                COLOR_ICONS.put(key, icon);
            }
            return icon;
        }
    }

    /**
     * Get an icon with the given RGB color.
     * Should not be called directly; use {@link #getColorIcon(int, AcColorModel, boolean)} and
     * similar methods instead!
     *
     * @param color     the color to get the icon for
     * @param withText  use <code>true</code> if the icon should contain the color as HTML hex string.
     *
     * @return the icon
     */
    public static @NotNull Icon getColorIcon(@Nullable final Color color, final boolean withText) {
        // If color is null, the image stays fully transparent.
        final int width  = withText ? ICON_WIDTH_TEXT : ICON_WIDTH_NOTEXT;
        final BufferedImage image = new BufferedImage(width, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        if (color != null) {
            final Graphics2D g2 = image.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            // Drawing to width-1 and height-1 keeps the one-pixel outline inside the image. An arc
            // of 16 equals the height, so the ends are fully rounded.
            g2.fillRoundRect(0, 0, width - 1, ICON_HEIGHT - 1, ICON_SIZE, ICON_SIZE);
            g2.setColor(Color.black);
            g2.drawRoundRect(0, 0, width - 1, ICON_HEIGHT - 1, ICON_SIZE, ICON_SIZE);
            // write the text with normal luminance
            if (withText) {
                // Text is black on a bright fill and white on a dark one.
                g2.setColor(Utility.getPhysiologicalBrightness(color) > 0.5 ? Color.black : Color.white);
                g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
                final FontMetrics fontMetrics = g2.getFontMetrics();
                // Hex digits are uppercase and alpha is dropped, so Color(255,128,0) gives
                // "#FF8000".
                final String text = String.format("#%02X%02X%02X",
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue()
                );
                final Rectangle2D bounds = fontMetrics.getStringBounds(text, g2);
                // Text bounds are relative to the baseline, so subtracting the center of the
                // bounds centers the text. For the text width of 50, the x center is 25 and the y
                // center is 8.0.
                g2.drawString(text,
                    (float) (width/2  - bounds.getCenterX()),
                    (float) (ICON_HEIGHT/2.0 - bounds.getCenterY())
                );
            }
        }
        return new ImageIcon(image);
    }

    /**
     * Black background and classic colors are the same instance.
     */
    public static @NotNull AcColorModel getBlackBackgroundColors() {return normalColors;}

    public static @NotNull AcColorModel getWhiteBackgroundColors() {return invertColors;}

    public static @NotNull AcColorModel getClassicColors() {return normalColors;}

    /**
     * Get a color model that is as close as possible to the one ACAD is using internally.
     *
     * @param rgb the rgb value of the item to be displayed as background color
     *
     * @return the color model
     */
    public static @NotNull AcColorModel getAcadColorModel(final @NotNull Color rgb) {
        return getAcadColorModel(rgb.getRGB());
    }
    
    /**
     * Get a color model with physiologically corrected colors for the given background color.
     *
     * @param rgb the rgb value of the item as background color
     *
     * @return the color model
     */
    public static @NotNull AcColorModel getImprovedColorModel(final @NotNull Color rgb) {
        return getImprovedColorModel(rgb.getRGB());
    }

    /**
     * Get a color model with physiologically corrected colors for the given background color.
     *
     * @param rgb the rgb value of the item as background color
     *
     * @return the color model
     */
    public static @NotNull AcColorModel getImprovedColorModel(final int rgb) {
        final Integer key = KEY_PHYS | (rgb & 0x00FFFFFF);
        // Lookup and insert happen under one lock, so concurrent callers get a single model per
        // key.
        synchronized (modelMapping) {
            AcColorModel acColorModel = modelMapping.get(key);
            if (acColorModel == null) {
                // The cached model is built from the full rgb of the first call for this key,
                // while the key itself ignores alpha.
                acColorModel = new AcColorModel(AcIndexedColors.getPhysiologicalCorrected(rgb));
                modelMapping.put(key, acColorModel);
            }
            return acColorModel;

        }
    }

    /**
     * Get a color model that is as close as possible to the one ACAD is using internally.
     *
     * @param rgb the rgb value of the item to be displayed as background color
     *
     * @return the color model
     */
    public static @NotNull AcColorModel getAcadColorModel(final int rgb) {
        final Integer key = KEY_ACAD | (rgb & 0x00FFFFFF);
        synchronized (modelMapping) {
            AcColorModel acColorModel = modelMapping.get(key);
            if (acColorModel == null) {
                acColorModel = new AcColorModel(rgb);
                modelMapping.put(key, acColorModel);
            }
            return acColorModel;

        }
    }

    /**
     * @deprecated use {@link #getBlackBackgroundColors()}
     */
    @Deprecated
    public static @NotNull AcColorModel getNormalColors() { return normalColors; }

    /**
     * @deprecated use {@link #getWhiteBackgroundColors()}
     */
    @Deprecated
    public static @NotNull AcColorModel getInvertedColors() { return invertColors; }

    private AcColorModel(final int bgArgbColor) {
        this(AcIndexedColors.getAcadCorrected(bgArgbColor));
    }

    public AcColorModel(@NotNull final AcIndexedColors indexedColors) {
        this.indexedColors = indexedColors;
    }

    /**
     * An index outside 1..255 falls back to 7. Slot 0 of colorArray is never filled.
     */
    public @NotNull Color getColor(short index) {
        if (index < 1 || index > 255) {
            index = 7;
        }
        // Each model locks its own array, so models fill their caches independently.
        synchronized (colorArray) {
            if (colorArray[index] == null) {
                // Color(int) ignores the alpha byte, so the cached color is always opaque.
                colorArray[index] = new Color(indexedColors.getArgb(index));
            }
        }
        return colorArray[index];
    }

    public @NotNull Color getColor(@NotNull final AcColor acColor) {
        // Unlike getColor(short), alpha is kept here. The cache is shared by all models and keyed
        // by ARGB, so equal values give the same Color instance whatever model asked.
        final int intColor = acColor.getArgb(this);
        synchronized (COLOR_MAPPING) {
            Color rv = COLOR_MAPPING.get(intColor);
            if (rv == null) {
                COLOR_MAPPING.put(intColor, (rv = new Color(intColor, true)));
            }
            return rv;
        }
    }

    /**
     * Let's find a dxf color as near as possible to the given color
     */
    public short colorToDxfColorIndex(@NotNull final Color color) {
        final int argb = color.getRGB();
        // The cache key is rebuilt as an opaque Color, so colors that differ only in alpha share
        // one cached index. The distance itself still uses the full ARGB value of the first call.
        final Color key = new Color(argb);
        Short colorIndex = null;
        synchronized (colorToIndexMap) {
            if ((colorIndex = colorToIndexMap.get(key)) == null) {
                double minDist = 10000;
                int bestMatch = -1;
                // Index 255 is never a candidate. Scanning downward with <= lets the lowest index
                // win a tie in distance.
                for (int idx = 254; idx >= 1; --idx) {
                    final double dist = ArgbColor.getPhysiologicalDistance(argb, indexedColors.getArgb(idx));
                    if (dist <= minDist) {
                        minDist = dist;
                        bestMatch = idx;
                    }
                }
                colorIndex = (short)bestMatch;
                colorToIndexMap.put(key, colorIndex);
            }
        }
        return colorIndex;
    }

    @Override
    public int getArgb(int colorIndex) {
        // This uses the same fallback to index 7 as getColor(short).
        if (colorIndex < 1 || colorIndex > 255) {
            colorIndex = 7;
        }
        return indexedColors.getArgb(colorIndex);
    }

    /**
     * Only the demo tooltips use this.
     */
    private double colorDistance(@NotNull final Color rgbColor, final short dxfColor) {
        return ArgbColor.getPhysiologicalDistance(rgbColor.getRGB(), indexedColors.getArgb(dxfColor));
    }

    /**
     * Hex digits are lowercase here, while icon text uses uppercase.
     */
    private static String toHashColorString(@NotNull final Color rgb) {
        return String.format("#%02x%02x%02x", rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }

    public static void main(final String[] args) {
        final JFrame frame = new JFrame("DXF Color Sampling");
        final AcColorModel acColorModel = getClassicColors();

        // 27 rows of 11 cells: a header row of digits, a row for indices 0..9, and one row for
        // each further ten up to 250..255. Each row after the header starts with a label cell.
        final JPanel colorPanel = new JPanel(new GridLayout(27, 11, 2, 2));

        colorPanel.add(new JPanel());
        for (int i = 0 ; i < 10 ; ++i) {
            colorPanel.add(new JLabel(Integer.toString(i), SwingConstants.CENTER));
        }
        final class ColorDisplay extends JLabel {
            private static final long serialVersionUID = -892507166932601736L;
            private final short index;
            private AcColorModel acColorModel;

            ColorDisplay(final AcColorModel acColorModel, final short index) {
                super(toHashColorString(acColorModel.getColor(index)), SwingConstants.CENTER);
                this.acColorModel = acColorModel;
                this.index = index;
                setOpaque(true);
                reset();
            }

            private void reset() {
                final Color c = acColorModel.getColor(index);
                setBackground(c);
                // The weights sum to about 1, so 128 splits dark fills, which get white text, from
                // bright ones, which get black text.
                setForeground(0.30F * c.getRed() + 0.53F * c.getGreen() + 0.17000002F * c.getBlue() >= 128 ? Color.black : Color.white);
            }

            public void setCompareColor(final Color color) {
                setToolTipText(Double.toString(acColorModel.colorDistance(color, index)));
            }

            public void setColorModel(final AcColorModel acColorModel) {
                this.acColorModel = acColorModel;
                setText(toHashColorString(acColorModel.getColor(index)));
                reset();
                repaint();
            }

            public Color getColor() {
                return acColorModel.getColor(index);
            }
        }

        // Slot i-1 holds the display for index i.
        final ColorDisplay[] dxfColors = new ColorDisplay[255];

        final Border standardBorder = BorderFactory.createLineBorder(Color.black, 3);
        final Border selectBorder = BorderFactory.createLineBorder(Color.red, 3);

        colorPanel.add(new JLabel("?", SwingConstants.RIGHT));
        // This placeholder takes the cell of index 0, which is not displayed.
        colorPanel.add(new JPanel());
        for (short i = 1 ; i < 256 ; ++i) {
            if (i % 10 == 0) {
                colorPanel.add(new JLabel(Integer.toString(i/10) + "?", SwingConstants.RIGHT));
            }
            final JComponent comp = dxfColors[i-1] = new ColorDisplay(acColorModel, i);
            comp.setBorder(standardBorder);
            colorPanel.add(comp);
        }
        frame.getContentPane().add(colorPanel);

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Closing the window ends the whole JVM.
                System.exit(0);
            }
        });

        final Box buttonPanel = new Box(BoxLayout.Y_AXIS);

        final JLabel nearestColor = new JLabel(" ", SwingConstants.CENTER);
        nearestColor.setOpaque(true);
        nearestColor.setToolTipText("Here the DXF color nearest to the given color is displayed");

        final JButton fgButton = new JButton("          ");
        fgButton.setToolTipText("Click this button to select an arbitrary color");

        final class ColorListener implements ActionListener {
            private AcColorModel acColorModel;

            public ColorListener(final AcColorModel acColorModel) {
                this.acColorModel = acColorModel;
            }

            public void setColorModel(final AcColorModel acColorModel) {
                this.acColorModel = acColorModel;
                setNewColor(fgButton.getBackground());
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                setNewColor(JColorChooser.showDialog(fgButton, "Select color", fgButton.getBackground()));
            }

            void setNewColor(final Color newColor) {
                if (newColor != null) {
                    fgButton.setBackground(newColor);
                    fgButton.setText(toHashColorString(newColor));
                    fgButton.setForeground(0.30F * newColor.getRed() + 0.53F * newColor.getGreen() + 0.17000002F * newColor.getBlue() >= 128 ? Color.black : Color.white);
                    for (final ColorDisplay cd : dxfColors) {
                        cd.setCompareColor(newColor);
                        cd.setBorder(standardBorder);
                    }
                    final short dxfColor = acColorModel.colorToDxfColorIndex(newColor);
                    // colorToDxfColorIndex returns 1..254, so dxfColor-1 is always a valid slot.
                    dxfColors[dxfColor - 1].setBorder(selectBorder);
                    final Color nearest = acColorModel.getColor(dxfColor);
                    nearestColor.setText(Short.toString(dxfColor) + " (" + toHashColorString(nearest) + ")");
                    nearestColor.setBackground(nearest);
                    nearestColor.setForeground(0.30F * nearest.getRed() + 0.53F * nearest.getGreen() + 0.17000002F * nearest.getBlue() >= 128 ? Color.black : Color.white);
                }
            }
        }

        final ColorListener colorListener = new ColorListener(acColorModel);
        fgButton.addActionListener(colorListener);

        final JButton bgButton = new JButton(toHashColorString(Color.black));
        bgButton.setBackground(Color.black);
        bgButton.setForeground(Color.white);
        bgButton.setToolTipText("Click this button to set the background color");
        bgButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setNewColor(JColorChooser.showDialog(fgButton, "Select color", fgButton.getBackground()));
            }

            void setNewColor(final Color newColor) {
                if (newColor != null) {
                    bgButton.setBackground(newColor);
                    bgButton.setText(toHashColorString(newColor));
                    bgButton.setForeground(0.30F * newColor.getRed() + 0.53F * newColor.getGreen() + 0.17000002F * newColor.getBlue() >= 128 ? Color.black : Color.white);
                    // Colors are re-derived against the chosen background, and the model is cached
                    // per background RGB.
                    final AcColorModel acColorModel = getAcadColorModel(newColor);

                    for (final ColorDisplay cd : dxfColors) {
                        cd.setColorModel(acColorModel);
                    }
                    colorListener.setColorModel(acColorModel);
                    colorListener.setNewColor(bgButton.getBackground());
                }
            }
        });

        buttonPanel.add(fgButton);
        buttonPanel.add(nearestColor);
        buttonPanel.add(bgButton);

        final JLabel description = new JLabel("<html><table><tr>" +
                "<td valign=\"top\"><b>Usage:</b></td>" +
                "<td>Use the colored button in the upper right to select a color.<br>" +
                    "The nearest DXF color will be displayed below.<br>" +
                    "Tooltips on the DXF colors in the center give the arbitrary distance to the selected color.</td></tr></table>");
        description.setBorder(BorderFactory.createEtchedBorder());
        frame.getContentPane().add(description, BorderLayout.NORTH);
        // An initial selection sets tooltips and the highlighted border before the frame is shown.
        colorListener.setNewColor(Color.white);

        final MouseAdapter colorPicker = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // This listener is added only to ColorDisplay components, so the cast holds.
                colorListener.setNewColor(((ColorDisplay) e.getComponent()).getColor());
            }
        };

        for (final ColorDisplay comp : dxfColors) {
            comp.addMouseListener(colorPicker);
        }
        frame.getContentPane().add(buttonPanel, BorderLayout.EAST);
        frame.setSize(frame.getToolkit().getScreenSize());
        frame.setVisible(true);

        System.out.println("colorPanel size: " + colorPanel.getSize());

    }

    /**
     * This is the value key for the icon cache. color may be null for the empty icon.
     */
    private static final class Key {
        private final Color color;
        private final boolean withText;

        private Key(final Color color, final boolean withText) {
            this.color = color;
            this.withText = withText;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            return withText == key.withText &&
                Objects.equals(color, key.color);
        }

        @Override
        public int hashCode() {
            // Objects.hash accepts a null color.
            return Objects.hash(color, withText);
        }
    }
}
