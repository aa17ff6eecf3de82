/*
 * Draws a scaled picture of the print page that a PrintSettings object describes. It paints a grey
 * background, a drop shadow, the sheet, a green frame around the printable area inside the
 * margins, and a white canvas fitted to the settings' aspect ratio, alignment and rotation. The
 * constructor registers the component as a listener on the settings. It then repaints on every
 * property change except the output file and command properties, and unregisters in finalize. The
 * settings' temporary painter draws the content; when no painter is set or it returns false, a
 * crossed rectangle is drawn instead.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import de.torrino.util.measure.LengthUnit;

import unnamed.AwtGraphics;
import unnamed.HitTester;
import unnamed.PageSpec;
import unnamed.Settings;

/**
 * Druckseiten-Vorschau.
 */
public class PagePreview extends JComponent implements PropertyChangeListener
{
    /**
     * Obergrenze für anzuzeigende Linien in der Vorschau.
     */
    public static final int reduceLinesThreshold
            = Settings.getInt("preview.reducelines", 20000);

    /**
     * Read afresh on every paint, so a change appears after the repaint that propertyChange
     * requests.
     */
    private final PrintSettings settings;

    //**********************************************************************
    // Konstruktoren und Initialisierer
    //**********************************************************************

    public PagePreview(PrintSettings settings)
    {
        this.settings = settings;
        // Copied once here; PrintSettings offers no setter for it, so the value stays fixed for
        // the life of this component.
        previewLines = settings.getPreviewLines();
        // From here on, each qualifying change to the settings reaches propertyChange and triggers
        // a repaint.
        settings.addChangeListener(this);
        this.setBackground(Color.gray);
        // Opaque is correct because paintComponent fills its whole area with the background before
        // drawing anything else.
        this.setOpaque(true);
    }

    //**********************************************************************
    // Implementation von JComponent
    //**********************************************************************

    /**
     * Zeichnen der Komponente.
     */
    public void paintComponent(Graphics g)
    {
        Dimension size = this.getSize();

        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        // 1.) Dimensionen berechnen
        PageSpec paperFormat = settings.getPaperFormat();
        double paperWidth = paperFormat.getWidth().getValue(LengthUnit.METER);
        double paperHeight = paperFormat.getHeight().getValue(LengthUnit.METER);
        // Gives metres per pixel in each direction, and the larger ratio is kept so the whole
        // sheet fits. Example: a 0.21 × 0.297 m sheet in a 200 × 200 component gives 0.00105 and
        // 0.001485, so paperZoom is 0.001485.
        double widthRatio = paperWidth / size.width;
        double heightRatio = paperHeight / size.height;
        double paperZoom =
                (widthRatio > heightRatio) ? widthRatio : heightRatio;

        paperZoom *= 1.1;   // 10 % groesser, damit Papier nicht rausragt!
        // In the example, paperZoom becomes 0.0016335, so the sheet is drawn 128 × 181 pixels.
        // That leaves side margins of 36 and a top margin of 9, and the shadow offset is min(36,
        // 9) / 2 = 4.
        int paperDisplayWidth = (int) (paperWidth / paperZoom);
        int paperDisplayHeight = (int) (paperHeight / paperZoom);
        int leftPaperMargin = (size.width - paperDisplayWidth) / 2;
        int topPaperMargin = (size.height - paperDisplayHeight) / 2;
        // Half the smaller free margin, so the shifted shadow stays inside the component.
        int shadowSize = Math.min(leftPaperMargin, topPaperMargin) / 2;

        // 2.) Schatten zeichnen
        g.setColor(Color.black);
        // Drawn before the sheet, so the sheet covers all of it except the offset strip on the
        // right and bottom.
        g.fillRect(leftPaperMargin + shadowSize,
                topPaperMargin + shadowSize,
                paperDisplayWidth, paperDisplayHeight);

        // 3.) Papier (mit Rand) zeichnen
        Color lightGray = new Color(240, 240, 240);

        g.setColor(lightGray);
        g.fillRect(leftPaperMargin, topPaperMargin,
                paperDisplayWidth, paperDisplayHeight);

        double leftMargin = paperFormat.getLeft().getValue(LengthUnit.METER);
        double rightMargin = paperFormat.getRight().getValue(LengthUnit.METER);
        double topMargin = paperFormat.getTop().getValue(LengthUnit.METER);
        double bottomMargin = paperFormat.getBottom().getValue(LengthUnit.METER);

        // From here on, the margin variables and display sizes describe the printable area inside
        // the page margins rather than the whole sheet; the green frame at the end uses these
        // values.
        leftPaperMargin += (int) (leftMargin / paperZoom);
        topPaperMargin += (int) (topMargin / paperZoom);
        double paperInnerWidth = paperWidth - leftMargin - rightMargin;
        double paperInnerHeight = paperHeight - topMargin - bottomMargin;
        paperDisplayWidth = (int) (paperInnerWidth / paperZoom);
        paperDisplayHeight = (int) (paperInnerHeight / paperZoom);

        // Rotation inverts the ratio because the canvas is later turned a quarter turn, so the
        // content is laid out in swapped width and height.
        double paperAspectRatio = settings.isRotation()
                ? 1 / settings.getAspectRatio() : settings.getAspectRatio();
        // 3b.) Malrechteck innerhalb des Papiers (basierend auf
        //      Seitenverhältnis) berechnen
        HitTester tempPainter = settings.getTemporaryPainter();

        g.setColor(Color.blue);

        int canvasX, canvasY, canvasW, canvasH;

        // When the printable area is relatively narrower than the content ratio, the canvas takes
        // the full width, its height follows from the ratio, and vertical alignment places it.
        // Otherwise it takes the full height and is placed horizontally. Example: a 0.19 × 0.277 m
        // area has ratio 0.686, so with ratio 1.5 the first branch runs.
        if (paperInnerWidth / paperInnerHeight < paperAspectRatio)
        {
            canvasX = leftPaperMargin;
            canvasW = paperDisplayWidth;
            canvasH = (int) (paperDisplayWidth / paperAspectRatio);
            canvasY = topPaperMargin;
            // For -1, the top setting, no case matches and canvasY stays at the top of the
            // printable area.
            switch (settings.getVerticalAlignment())
            {
                case 0:   // zentriert
                    canvasY += (paperDisplayHeight - canvasH) / 2;
                    break;

                case 1:   // unten
                    canvasY += paperDisplayHeight - canvasH;
                    break;
            }
        }
        else
        {
            canvasW = (int) (paperDisplayHeight * paperAspectRatio);
            canvasY = topPaperMargin;
            canvasH = paperDisplayHeight;
            canvasX = leftPaperMargin;
            // For -1, the left setting, no case matches and canvasX stays at the left edge.
            switch (settings.getHorizontalAlignment())
            {
                case 0:   // zentriert
                    canvasX += (paperDisplayWidth - canvasW) / 2;
                    break;

                case 1:   // rechts
                    canvasX += paperDisplayWidth - canvasW;
                    break;
            }
        }

        g.setColor(Color.white);
        g.fillRect(canvasX, canvasY, canvasW, canvasH);
        // The derived graphics is clipped and translated to the canvas, so the painter draws from
        // its own origin and cannot paint outside the canvas.
        Graphics2D g2 = (Graphics2D) g.create(
                canvasX, canvasY, canvasW, canvasH);

        // After the quarter turn and the shift, a painter point (x, y) lands at canvas position
        // (y, canvasH - x). The painter therefore sees an area canvasH wide and canvasW high,
        // which matches canvasSize below.
        if (settings.isRotation())
        {
            g2.rotate(-Math.PI / 2);
            g2.translate(-canvasH, 0);
        }
        // 4.) Paint!
        Dimension canvasSize = settings.isRotation()
                ? new Dimension(canvasH, canvasW)
                : new Dimension(canvasW, canvasH);
        // ok is false both when no painter is set and when the painter's test returns false; the
        // painter gets the possibly swapped size, the monochrome flag and the line limit.
        boolean ok = tempPainter != null && tempPainter.test(
                new AwtGraphics(g2, AwtGraphics.DEFAULT_FLAGS), canvasSize.width, canvasSize.height,
                settings.isMonochrome(), previewLines, null);

        if (!ok)
        {
            // Fallback
            g.drawRect(canvasX, canvasY, canvasW, canvasH);
            g.drawLine(canvasX, canvasY, canvasX + canvasW, canvasY + canvasH);
            g.drawLine(canvasX + canvasW, canvasY, canvasX, canvasY + canvasH);
        }

        // The frame marks the printable area and is drawn last, so it stays visible over the
        // canvas and the painted content.
        g.setColor(Color.green);
        g.drawRect(leftPaperMargin, topPaperMargin,
                paperDisplayWidth, paperDisplayHeight);
        // Only the derived graphics is disposed; g is the one Swing passes in and continues to
        // use.
        g2.dispose();
    }

    public Dimension getPreferredSize()
    {
        // Fixed at 200 × 200; paintComponent scales the drawing to whatever size the layout
        // actually grants.
        return new Dimension(200, 200);
    }

    //**********************************************************************
    // Implementation von PropertyChangeListener
    //**********************************************************************
    private final int previewLines;

    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();

        // File and command settings do not affect the drawing, so they skip the repaint; the
        // paper, alignment, rotation, aspect ratio, unit and painter properties all cause one.
        if (!prop.equals(PrintSettings.PROP_FILE)
                && !prop.equals(PrintSettings.PROP_COMMAND)
                && !prop.equals(PrintSettings.PROP_FILE_OR_COMMAND))
        {
            this.repaint();
        }
    }

    /**
     * Meldet sich als Listener wieder ab.
     */
    public void finalize() throws Throwable
    {
        // Removes the listener added in the constructor before delegating to the superclass.
        settings.removeChangeListener(this);
        super.finalize();
    }
}
