package unnamed;

import java.awt.Dimension;
import java.awt.Font;

/** Default font and size constants. */
public interface DataSink {

    /** The default font. */
    Font defaultFont = new Font("TimesRoman", Font.BOLD, 14);
    /** The default size. */
    Dimension defaultSize = new Dimension(50, 50);

}
