package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.gimmicks.ProgressShower;
import de.torrino.i18n.I18n;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Interface for a <em>reporter</em> that shows information of the loading process to the user.
 * <br>Implementors are free to either silently write the messages into a file,
 * show them on a console, show them to users on a GUI element or whatever else requirements demand.
 * <br>The reporter that immediately prints all given data to {@code System.out} is
 * a static final instance called {@link #PRINTING_DXF_REPORTER}.
 */
public interface AcReporter extends ProgressShower {

    /**
     * Message separator line.
     */
    Message SEPARATOR = new Message("================");


    /**
     * Reporter that does nothing.
     */
    AcReporter NULL_REPORTER = new NullAcReporter();

    /**
     * Reporter that simply prints everything to {@code System.out}.
     */
    @NotNull
    AcReporter PRINTING_DXF_REPORTER = new AcReporter() {

        // Every message, status or warning, ends up in showStatus, so this reporter prints it
        // unchanged and with no warning marker.
        @Override
        public String showStatus(@Nullable String s) {
            // A null status prints the word "null" and is returned as null.
            System.out.println(s);
            return s;
        }

        @Override
        public String showStatusRes(@NotNull String rbKey) {
            // The key is resolved with I18n's own locale choice before printing, and the resolved
            // text is returned.
            return showStatus(I18n.getString(rbKey));
        }

        @Override
        public String showStatusRes(@NotNull String rbKey, Object... args) {
            return showStatus(I18n.format(rbKey, args));
        }

        // Warnings are printed exactly like status lines, so console output cannot tell the two
        // apart.
        @Override
        public String showWarning(@Nullable String s) {
            return showStatus(s);
        }

        @Override
        public String showWarningRes(@NotNull String rbKey) {
            return showStatusRes(rbKey);
        }

        @Override
        public String showWarningRes(@NotNull String rbKey, Object... args) {
            return showStatusRes(rbKey, args);
        }

        // Progress is never printed; only texts reach System.out.
        @Override
        public void showProgress() {
            // do not bother
        }

        @Override
        public void showProgress(double percent) {
            // do not bother
        }

        @Override
        @NotNull
        public AcReporter getSubReporter(@NotNull String s) {
            // Sub reporters are this same instance, so their messages go to the same stream and
            // the given name never appears in the output.
            return this;
        }

        @Override
        public void finishedReading() {
            // ignored
        }

        @Override
        public void finished() {
            // ignored
        }

        @Override
        public void errorOccurred(@NotNull Throwable anException) {
            // ignored
        }

    };


    /**
     * Show the given status message.
     * <br><b>Attention: </b>If you calculate {@code s} with {@code String#format(...)},
     * please, <i>please</i> think about using {@link #showStatusRes(String, Object...)}
     * instead.
     *
     * @param s status string
     * @return the shown string
     */
    String showStatus(@Nullable String s);

    /**
     * Show the status message represented by the given key.
     *
     * @param key resource bundle key
     * @return the returned string
     */
    String showStatusRes(@NotNull String key);

    /**
     * Show the status message represented by the given key.
     * The key represents a formattable resource in the local language.
     *
     * @param key  resource bundle key
     * @param args parameters
     * @return the returned string
     */
    String showStatusRes(@NotNull String key, Object... args);

    /**
     * Show the warning message represented by the given string.
     *
     * @param s warning string
     * @return the returned string
     */
    String showWarning(@Nullable String s);

    /**
     * Show the warning message represented by the given key.
     *
     * @param key resource bundle key
     * @return the returned string
     */
    String showWarningRes(@NotNull String key);

    /**
     * Show the warning message represented by the given key.
     * The key represents a formattable resource in the local language.
     *
     * @param key  resource bundle key
     * @param args parameters
     * @return the returned string
     */
    String showWarningRes(@NotNull String key, Object... args);

    /**
     * Notify this instance that reading the object is finished.
     */
    void finishedReading();

    /**
     * Notify this instance that the complete process is finished.
     */
    void finished();

    /**
     * Notify this instance that an error occurred during loading
     * and that the load process was aborted.
     *
     * @param anException the thrown error
     */
    void errorOccurred(@NotNull Throwable anException);

    /**
     * <p>Gets the sub reporter.
     *
     * @param aName the name of the sub reporter
     * @return a sub reporter that adds all received messages to the messages of this reporter.
     */
    @NotNull
    AcReporter getSubReporter(@NotNull String aName);

    /**
     * Reporter class that does nothing.
     */
    class NullAcReporter implements AcReporter {

        /**
         * A null locale stands for the default locale, as the no-argument constructor states, and
         * is passed on to every I18n lookup.
         */
        @Nullable
        private final Locale locale;

        /**
         * Instantiates a new null report with the default locale.
         */
        public NullAcReporter() {
            this(null);
        }

        /**
         * Instantiates a new null report with the given locale.
         *
         * @param aLocale the locale to use
         */
        NullAcReporter(@Nullable final Locale aLocale) {
            locale = aLocale;
        }

        /**
         * Returns the argument as is.
         */
        @Override
        public String showStatus(@Nullable final String s) {
            // Nothing is shown, but the text is still returned so callers get the same value as
            // from a displaying reporter. Null comes back as null.
            return s;
        }

        /** {@inheritDoc} */
        @Override
        public String showStatusRes(@NotNull String key) {
            return I18n.getString(key, locale);
        }

        /** {@inheritDoc} */
        @Override
        public String showStatusRes(@NotNull String key, Object... args) {
            return I18n.format(locale, key, args);
        }

        /** {@inheritDoc} */
        @Override
        public String showWarning(@Nullable String s) {
            // Warnings are wrapped with the "defaultWarningMask" resource, so the returned text
            // differs from the status form of the same input.
            return I18n.format("defaultWarningMask", s, locale);
        }

        /** {@inheritDoc} */
        @Override
        public String showWarningRes(@NotNull String key) {
            return I18n.format("defaultWarningMask", I18n.getString(key, locale), locale);
        }

        /** {@inheritDoc} */
        @Override
        public String showWarningRes(@NotNull String key, Object... args) {
            return I18n.format("defaultWarningMask", I18n.format(locale, key, args), locale);
        }

        /** {@inheritDoc} */
        @Override
        public void showProgress() {
            // do not bother
        }

        /** {@inheritDoc} */
        @Override
        public void showProgress(double percent) {
            // do not show
        }

        /**
         * Does nothing.
         */
        @Override
        public void finishedReading() {
            // ignored
        }

        /**
         * Does nothing.
         */
        @Override
        public void finished() {
            // ignored
        }

        /**
         * Does nothing.
         */
        @Override
        public void errorOccurred(@NotNull final Throwable anException) {
            // ignored
        }

        /**
         * <p>Returns itself as the sub reporter.
         */
        @Override
        @NotNull
        public AcReporter getSubReporter(@NotNull final String aName) {
            // Sub reporters share this instance and its locale, so they also discard everything.
            return this;
        }

    }

    /**
     * One reported text, with its warning flag and its creation time. The fields are final, so a
     * message never changes after construction.
     */
    class Message implements Serializable {

        /**
         * Keep this value while the serialized fields stay as they are, so already serialized
         * messages remain readable.
         */
        private static final long serialVersionUID = 3587459265853162880L;

        @NotNull
        private final String text;
        private final boolean isWarning;
        private final long timestamp;

        /**
         * Instantiates a new status message that is not a warning and has an unknown timestamp.
         *
         * @param aText the text
         */
        Message(@NotNull String aText) {
            text = aText;
            isWarning = false;
            // A timestamp of 0 means the time is unknown. SEPARATOR is built this way, so it never
            // carries a real time.
            timestamp = 0;
        }

        /**
         * Instantiates a new status message with the current timestamp.
         *
         * @param aText      the text
         * @param anIsWarning flag indicating if the message is a warning
         */
        public Message(@NotNull String aText, boolean anIsWarning) {
            text = aText;
            isWarning = anIsWarning;
            timestamp = System.currentTimeMillis();
        }

        /**
         * Gets the text of the message.
         *
         * @return the text
         */
        @NotNull
        public String getText() {
            return text;
        }

        /**
         * Flag indicating if this message is a warning.
         *
         * @return {@code true} if it is a warning, {@code false} if it's a normal message
         */
        public boolean isWarning() {
            return isWarning;
        }

        /**
         * Gets the creation time of this message as a long since the epoch.
         *
         * @return timestamp
         * @see System#currentTimeMillis()
         */
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    /**
     * Keeps reported messages in the order they arrived, plus a separate warning counter so
     * getNrWarnings does not have to scan the list.
     */
    class MessageCollector {

        /**
         * The list of the collected messages.
         */
        private final List<Message> messages;

        /**
         * The number of warnings.
         */
        @NotNull
        private final Counter nrWarnings;

        /**
         * Instantiates a new empty message collector.
         */
        public MessageCollector() {
            messages = Types.synchronizedList(new LinkedList<>());
            nrWarnings = new ThreadSafeCounter();
        }

        /**
         * Instantiates a new message collector which takes over the messages and warning count of the given instance.
         *
         * @param aCollector the given collector
         */
        MessageCollector(@NotNull MessageCollector aCollector) {
            // The source's messages are copied at this moment, so messages added later to either
            // collector are not seen by the other. The counter starts at the source's warning
            // count.
            messages = Types.synchronizedList(new LinkedList<>(aCollector.getMessages()));
            nrWarnings = new ThreadSafeCounter(aCollector.getNrWarnings());
        }

        /**
         * Collects a new message to the end of the message list.
         *
         * @param s         the message string
         * @param isWarning set to {@code true} if the message is a warning
         * @return the stored message object, or {@code null} if {@code s} is {@code null}
         */
        public Message collectMessage(@Nullable String s, boolean isWarning) {
            // A null text is dropped: no message is stored, the counter is unchanged and null is
            // returned.
            if (s != null) {
                final Message message = new Message(s, isWarning);
                messages.add(message);
                // Only warnings raise the counter. Messages without the flag are stored but not
                // counted.
                if (isWarning) nrWarnings.add1();
                return message;
            }
            return null;
        }

        /**
         * Gets all the messages of all types (normal, warning).
         * The messages are stored in the order they were added.
         *
         * @return a list of messages
         */
        @NotNull
        public List<Message> getMessages() {
            // This is the live list, not a copy, so messages collected after this call show up in
            // it.
            return messages;
        }

        /**
         * Gets all the warnings collected to this report.
         * If there are no warnings, returns an empty {@code List}.
         *
         * @return the warnings
         */
        @NotNull
        public List<Message> getWarnings() {
            // Filters the whole list on every call. Use getNrWarnings when only the count matters.
            return Types.filter(messages, Message::isWarning);
        }

        public int getNrWarnings() {
            return nrWarnings.getValue();
        }
    }

    /**
     * Forwards every call to the wrapped reporter and collects the text that reporter returns.
     * With NULL_REPORTER wrapped, warnings are therefore collected in their "defaultWarningMask"
     * form.
     */
    abstract class CollectingAcReporterWrapper extends MessageCollector implements AcReporter {

        @NotNull
        private AcReporter wrappedReporter;

        CollectingAcReporterWrapper(@NotNull AcReporter aReporter) {
            wrappedReporter = aReporter;
        }

        @Override
        public String showStatus(@Nullable String s) {
            // The wrapped reporter runs first. Its result, not the input, is collected, so a null
            // result adds nothing.
            final String result = wrappedReporter.showStatus(s);
            collectMessage(result, false);
            return result;
        }

        @Override
        public String showStatusRes(@NotNull String key) {
            final String result = wrappedReporter.showStatusRes(key);
            collectMessage(result, false);
            return result;
        }

        @Override
        public String showStatusRes(@NotNull String key, Object... args) {
            final String result = wrappedReporter.showStatusRes(key, args);
            collectMessage(result, false);
            return result;
        }

        @Override
        public String showWarning(@Nullable String s) {
            final String result = wrappedReporter.showWarning(s);
            // The warning flag makes the collector count this message.
            collectMessage(result, true);
            return result;
        }

        @Override
        public String showWarningRes(@NotNull String key) {
            final String result = wrappedReporter.showWarningRes(key);
            collectMessage(result, true);
            return result;
        }

        @Override
        public String showWarningRes(@NotNull String key, Object... args) {
            final String result = wrappedReporter.showWarningRes(key, args);
            collectMessage(result, true);
            return result;
        }

        /**
         * Progress and lifecycle calls are only forwarded. They never become collected messages.
         */
        @Override
        public void showProgress() {
            wrappedReporter.showProgress();
        }

        @Override
        public void showProgress(double v) {
            wrappedReporter.showProgress(v);
        }

        @Override
        public void finishedReading() {
            wrappedReporter.finishedReading();
        }

        @Override
        public void finished() {
            wrappedReporter.finished();
        }

        @Override
        public void errorOccurred(@NotNull Throwable anException) {
            wrappedReporter.errorOccurred(anException);
        }

        @NotNull
        @Override
        public AcReporter getSubReporter(@NotNull String s) {
            return this;
        }

        /**
         * Changes the wrapped reporter.
         * <br>Note: Only status messages from this reporter on are processed by the new given reporter.
         *
         * @param aReporter the new reporter
         */
        public void changeWrappedReporter(@NotNull AcReporter aReporter) {
            // Messages collected so far stay. Only calls made after the switch reach the new
            // reporter.
            wrappedReporter = aReporter;
        }

        @NotNull
        public AcReporter getWrappedReporter() {
            return wrappedReporter;
        }

    }
}
