/*
 * Declares a holder for a drawing view and its window that can build printable pages for given
 * bounds and print options.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

import de.torrino.ac.view.standard.print.PrintPage;

/**
 * The navigator holder
 */
public interface ViewHost extends NodeKey, DataSink {
    void revalidate();

    PrintPage createPrinter(Rectangle2D userBounds, boolean fillUntransformedIsotropicScale);

    PrintPage createScaledPrinter(Rectangle2D userBounds, double v, boolean keepAspect);

    DocumentWindow getWindow();

    DrawingView getNavigator();

    void setPrintOptions(ColorListener printOptions);
}
