/*
 * Wraps another reporter so that a sub-task reporting progress from 0 to 1 moves the wrapped
 * reporter only through the slice from..to of its range, while status, warning and lifecycle calls
 * pass through unchanged. Only showProgress(double) is changed; getSubReporter hands back this
 * same divider, so nested sub-reports share the slice rather than narrowing it further.
 */
package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A simple reporter that does not report complete progress but only a part
 * of it.<br/>
 * <em>Example:</em> A sub report should report progress from 10% to 40%
 * (parent report might do 50% first and is reporting parent progress values not in
 * the range 0 .. 1 but 0.1 .. 0.4.
 */
public class AcReporterProgressDivider implements AcReporter {
    @NotNull
    private final AcReporter wrapped;
    private final double from;
    /**
     * Width of the slice, to minus from; multiplied by each sub-task value in showProgress.
     */
    private final double scale;

    public AcReporterProgressDivider(@NotNull AcReporter wrapped, double from, double to) {
        // The check accepts from equal to to, which gives scale 0 and pins every reported value at
        // from.
        if (from < 0.0 || from > to || to > 1.0) {
            throw new IllegalArgumentException("0 <= from < to <= 1.0");
        }
        this.wrapped = wrapped;
        this.from = from;
        scale = to - from;
    }

    @Override
    public void showProgress() {
        // The indeterminate form carries no value to map, so it is forwarded as is.
        wrapped.showProgress();
    }

    @Override
    public void showProgress(double percent) {
        // With from 0.1 and to 0.4, scale is 0.3: percent 0.5 becomes 0.1 + 0.15 = 0.25 and
        // percent 1.0 becomes 0.4; values outside 0..1 are not clamped and land outside the slice.
        wrapped.showProgress(from + percent * scale);
    }

    @Override
    public String showStatus(@Nullable String message) {
        return wrapped.showStatus(message);
    }

    @Override
    public String showStatusRes(@NotNull String resourceID) {
        return wrapped.showStatusRes(resourceID);
    }

    @Override
    public String showStatusRes(@NotNull String resourceID, Object... params) {
        return wrapped.showStatusRes(resourceID, params);
    }

    @Override
    public String showWarning(@Nullable String message) {
        return wrapped.showWarning(message);
    }

    @Override
    public String showWarningRes(@NotNull String resourceID) {
        return wrapped.showWarningRes(resourceID);
    }

    @Override
    public String showWarningRes(@NotNull String resourceID, Object... params) {
        return wrapped.showWarningRes(resourceID, params);
    }

    @Override
    public void finishedReading() {
        wrapped.finishedReading();
    }

    @Override
    public void finished() {
        wrapped.finished();
    }

    @Override
    public void errorOccurred(@NotNull Throwable throwable) {
        wrapped.errorOccurred(throwable);
    }

    @Override
    @NotNull
    public AcReporter getSubReporter(@NotNull String subReportName) {
        // Returns this divider, keeping its mapping, instead of asking the wrapped reporter for a
        // sub reporter.
        return this;
    }
}
