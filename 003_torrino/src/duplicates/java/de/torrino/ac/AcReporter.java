package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.gimmicks.ProgressShower;
import de.torrino.i18n.I18n;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Interface for reporting what is going on while reading a
 * Autocad drawing (DXF or DWG).
 * Extends {@link de.torrino.gimmicks.ProgressShower}.
 */
public interface AcReporter extends ProgressShower {
    /**
     * Tells the reporter to display the given status message.
     *
     * @param message The message. If <code>null</code>, no status is displayed!
     * @return The status message if it has been displayed<br/>
     *         or <code>null</code> if no message has been displayed<br/>
     *         or the message has been dropped.
     */
    String showStatus(@Nullable String message);

    /**
     * Tells the reporter to display the status with the given resource ID.
     * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
     * @return the displayed message
     */
    String showStatusRes(@NotNull String resourceID);

    /**
     * Tells the reporter to display the status with the given resource ID and parameters.
     * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
     * @return the displayed message
     */
    String showStatusRes(@NotNull String resourceID, Object... params);

    /**
     * Tells the reporter to display the given warning message.
     *
     * @param message The message. If <code>null</code>, no warning is displayed!
     * @return The warning message if it has been displayed<br/>
     *         or <code>null</code> if no message has been displayed<br/>
     *         or the message has been dropped.
     */
    String showWarning(@Nullable String message);

    /**
     * Tells the reporter to display the warning with the given resource ID.
     * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
     * @return the displayed message
     */
    String showWarningRes(@NotNull String resourceID);

    /**
     * Tells the reporter to display the warning with the given resource ID and parameters.
     * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
     * @return the displayed message
     */
    String showWarningRes(@NotNull String resourceID,Object... params);

    /**
     * Tells the reporter that the drawing has been loaded completely.
     */
    void finishedReading();

    /**
     * Tells the reporter that everything is finished.
     */
    void finished();

    /**
     * Tells the reporter that an unexpected error has occurred.
     */
    void errorOccurred(@NotNull Throwable throwable);

    /**
     * Returns a sub reporter for this reporter.
     *
     * @param subReportName The name of the sub reporter.
     *                      May <b>not</b> be <code>null</code>!
     * @return The sub reporter.
     */
    @NotNull
    AcReporter getSubReporter(@NotNull String subReportName);

    /**
     * Null Object Pattern for {@link AcReporter}.<BR/>
     * Does not do anything!
     */
    class NullAcReporter implements AcReporter {
        /**
         * Handed unchanged to every I18n lookup in this class; the public constructor leaves it
         * null.
         */
        @Nullable
        private final Locale locale;

        /**
         * NULL_REPORTER is built through this constructor, so it always carries a null locale.
         */
        public NullAcReporter() {
            this(null);
        }

        /**
         * Package-private, so only code in this package can fix a locale for the formatted texts.
         */
        NullAcReporter(@Nullable Locale locale) {
            this.locale = locale;
        }

        /**
         * Nothing is displayed, but the input comes back unchanged, so null in gives null out,
         * which the interface reads as "nothing displayed".
         */
        public String showStatus(@Nullable String message) {
            return message;
        }

        public String showStatusRes(@NotNull String resourceID) {
            return I18n.getString(resourceID,locale);
        }

        public String showStatusRes(@NotNull String resourceID, Object... params) {
            return I18n.format(locale,resourceID, params);
        }

        /**
         * The returned text is the message wrapped by the "defaultWarningMask" resource, not the
         * bare message, so collectors store the masked form.
         */
        public String showWarning(@Nullable String message) {
            return I18n.format("defaultWarningMask",message,locale);
        }

        public String showWarningRes(@NotNull String resourceID) {
            return I18n.format("defaultWarningMask",I18n.getString(resourceID,locale),locale);
        }

        public String showWarningRes(@NotNull String resourceID, Object... params) {
            return I18n.format("defaultWarningMask",I18n.format(locale,resourceID,params),locale);
        }

        public void showProgress() {
        }

        public void showProgress(double percent) {
        }

        public void finishedReading() {
        }

        public void finished() {
        }

        public void errorOccurred(@NotNull Throwable x) {
        }

        /**
         * Sub reports share this same do-nothing instance, so no new object is created per sub
         * report.
         */
        @NotNull
        public AcReporter getSubReporter(@NotNull String subReportName) {
            return this;
        }
    }

    /**
     * One shared instance whose only state is its fixed null locale.
     */
    AcReporter NULL_REPORTER = new NullAcReporter();

    /**
     * Separator between two reports.
     */
    Message SEPARATOR = new Message("================");

    /**
     * A reporter that prints all status messages and warnings to {@link System#out System.out}.
     */
    @NotNull
    AcReporter PRINTING_DXF_REPORTER = new AcReporter() {
        @Override
        public String showStatus(@Nullable String message) {
            // Prints to System.out without any locale or prefix.
            System.out.println(message);
            return message;
        }

        @Override
        public String showStatusRes(@NotNull String resourceID) {
            // Uses the I18n lookup without a locale argument, unlike NullAcReporter.
            return showStatus(I18n.getString(resourceID));
        }

        @Override
        public String showStatusRes(@NotNull String resourceID, Object... params) {
            return showStatus(I18n.format(resourceID, params));
        }

        @Override
        public String showWarning(@Nullable String message) {
            // Warnings look exactly like status lines here, because they are printed by the same
            // method.
            return showStatus(message);
        }

        @Override
        public String showWarningRes(@NotNull String resourceID) {
            // The warning goes through the status path, so its returned text matches what
            // showStatusRes would return.
            return showStatusRes(resourceID);
        }

        @Override
        public String showWarningRes(@NotNull String resourceID, Object... params) {
            return showStatusRes(resourceID, params);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void showProgress(double percent) {
        }

        @Override
        @NotNull
        public AcReporter getSubReporter(@NotNull String subReportName) {
            // Sub reports print through this same instance.
            return this;
        }

        @Override
        public void finishedReading() {
        }

        @Override
        public void finished() {
        }

        @Override
        public void errorOccurred(@NotNull Throwable throwable) {
        }
    };

    /**
     * Immutable record of one reported text, its warning flag and its creation time.
     */
    class Message {
        @NotNull
        private final String text;
        private final boolean isWarning;
        private final long timestamp;

        /**
         * Package-private; this is the constructor SEPARATOR uses. It gives timestamp 0 and
         * isWarning false, so the separator never counts as a warning.
         */
        Message(@NotNull String text) {
            this.text = text;
            isWarning = false;
            timestamp = 0;
        }

        public Message(@NotNull String text, boolean isWarning) {
            this.text = text;
            this.isWarning = isWarning;
            // Wall-clock milliseconds taken at construction, not the time the message was
            // displayed.
            timestamp = System.currentTimeMillis();
        }

        @NotNull
        public String getText() {
            return text;
        }

        public boolean isWarning() {
            return isWarning;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Keeps every non-null message in arrival order, plus a separate count of the warnings among
     * them.
     */
    class MessageCollector {
        private final List<Message> messages;
        @NotNull
        private Counter nrWarnings;

        /**
         * Creates a new empty MessageCollector.
         */
        public MessageCollector() {
            messages = Types.synchronizedList(new LinkedList<Message>());
            nrWarnings = new ThreadSafeCounter();
        }

        /**
         * Creates a collector which starts with the messages and warning count of another collector.
         *
         * @param parent The collector to copy from.
         */
        MessageCollector(@NotNull MessageCollector parent) {
            // Copies the parent's current messages into a new list, so later additions to either
            // collector do not appear in the other. The Message objects themselves are shared,
            // which is harmless since they are immutable.
            messages = Types.synchronizedList(
                    new LinkedList<Message>(parent.getMessages()));
            // The count starts at the parent's current value rather than at zero, so it stays
            // consistent with the copied list.
            this.nrWarnings = new ThreadSafeCounter(parent.getNrWarnings());
        }

        /**
         * Collects messages
         *
         * @param message The message to collect.
         * @return the collected message or <code>null</code> if the the message was <code>null</code>
         */
        public Message collectMessage(@Nullable String message, boolean isWarning) {
            // A null message is neither stored nor counted; this is how texts dropped by a wrapped
            // reporter are skipped.
            if (message != null) {
                Message r = new Message(message,isWarning);
                messages.add(r);
                if (isWarning) {
                    nrWarnings.add1();
                }
                return r;
            } else {
                return null;
            }
        }

        @NotNull
        public List<Message> getMessages() {
            // Returns the live list, not a copy, so callers see later additions and any change
            // they make alters this collector.
            return messages;
        }

        public int getNrWarnings() {
            return nrWarnings.getValue();
        }
    }

    /**
     * A {@link AcReporter} that collects all messages sent to it.
     */
    abstract class CollectingAcReporterWrapper
            extends MessageCollector implements AcReporter {

        /**
         * Not final, so changeWrappedReporter can swap it at any time.
         */
        @NotNull
        private AcReporter wrappedReporter;

        CollectingAcReporterWrapper(@NotNull AcReporter wrappedReporter) {
            this.wrappedReporter = wrappedReporter;
        }

        public String showStatus(@Nullable String message) {
            // What gets collected is the wrapped reporter's returned text, not the input. If the
            // wrapped reporter returns null, nothing is recorded.
            String r = wrappedReporter.showStatus(message);
            collectMessage(r,false);
            return r;
        }

        public String showStatusRes(@NotNull String resourceID) {
            String r = wrappedReporter.showStatusRes(resourceID);
            collectMessage(r,false);
            return r;
        }

        public String showStatusRes(@NotNull String resourceID, Object... params) {
            String r = wrappedReporter.showStatusRes(resourceID, params);
            collectMessage(r,false);
            return r;
        }

        public String showWarning(@Nullable String message) {
            String r = wrappedReporter.showWarning(message);
            // Collected with isWarning true, so each non-null result raises getNrWarnings by one.
            collectMessage(r,true);
            return r;
        }

        public String showWarningRes(@NotNull String resourceID) {
            String r = wrappedReporter.showWarningRes(resourceID);
            collectMessage(r,true);
            return r;
        }

        public String showWarningRes(@NotNull String resourceID, Object... params) {
            String r = wrappedReporter.showWarningRes(resourceID, params);
            collectMessage(r,true);
            return r;
        }

        // Forwarding Methods -----------------------------------------------------------

        public void showProgress() {
            wrappedReporter.showProgress();
        }

        public void showProgress(double percent) {
            wrappedReporter.showProgress(percent);
        }

        public void finishedReading() {
            wrappedReporter.finishedReading();
        }

        public void finished() {
            wrappedReporter.finished();
        }

        public void errorOccurred(@NotNull Throwable x) {
            wrappedReporter.errorOccurred(x);
        }

        @NotNull
        public AcReporter getSubReporter(@NotNull String subReportName) {
            return this;
        }

        /**
         * Replaces the reporter to which all calls are forwarded.
         *
         * @param newReporter The new wrapped reporter.
         */
        public void changeWrappedReporter(@NotNull AcReporter newReporter) {
            // Affects only later calls. Messages already collected stay, and so does the warning
            // count.
            wrappedReporter = newReporter;
        }

        /**
         * Returns the reporter to which all calls are currently forwarded.
         *
         * @return the wrapped reporter (never <code>null</code>)
         */
        @NotNull
        public AcReporter getWrappedReporter() {
            return wrappedReporter;
        }
    }
}
