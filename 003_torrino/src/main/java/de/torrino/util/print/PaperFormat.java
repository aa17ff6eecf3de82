package de.torrino.util.print;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.measure.PhysicalLength;

/**
 * Paper format: size and margins.
 */
public interface PaperFormat {

    /** @return paper width */
    @NotNull
    PhysicalLength getWidth();

    /** @return paper height */
    @NotNull
    PhysicalLength getHeight();

    /** @return left margin */
    @NotNull
    PhysicalLength getLeftMargin();

    /** @return right margin */
    @NotNull
    PhysicalLength getRightMargin();

    /** @return top margin */
    @NotNull
    PhysicalLength getTopMargin();

    /** @return bottom margin */
    @NotNull
    PhysicalLength getBottomMargin();

    /** @return name of the format, or {@code null} for a user defined size */
    @Nullable
    String getName();
}
