package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Predicate1;

/**
 * Common interface for repair actions applied to a {@link Drawing}
 *
 */
public interface Repairer {
    /**
     * Runs a repair operation on the given drawing. The drawing will be <strong>modified!</strong>
     * @param drawing a drawing
     * @param reporter an {@link AcReporter} to report results
     * @param fixIt a predicate called before a fix is done to determine whether the user wants to repair the issue
     * @return a result with the numbers of found and repaired issues
     */
    @NotNull
    RepairResult repair(@NotNull Drawing drawing, @NotNull AcReporter reporter, @NotNull Predicate1<String> fixIt);

    /**
     * A predicate always answering "yes"
     */
    @NotNull Predicate1<String> ANSWER_YES = Predicate1.alwaysTrue();

    /**
     * A predicate always answering "no"
     */
    @NotNull Predicate1<String> ANSWER_NO = Predicate1.alwaysFalse();
}
