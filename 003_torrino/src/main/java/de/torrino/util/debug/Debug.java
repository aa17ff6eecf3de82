package de.torrino.util.debug;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Central debugging output.
 * <p>
 * Messages are sent with a level (trace, standard message, warning, error, fatal error, failed
 * assertion). A bit mask decides which levels are output:
 * <pre>
 *   1 trace       2 assertions    4 warnings    8 errors
 *  16 fatal      32 messages     64 stack traces of throwables
 * </pre>
 * Texts may hold the placeholders {@code %0}, {@code %1}, ... which are replaced by the
 * respective arguments. Enabled output goes to the console (or to {@code java.util.logging} after
 * {@link #connectToLogging()}) and to the registered listeners, e.g. the debug window; traces and
 * standard messages go to the console only while no listener for them is registered.
 */
public final class Debug {

    /**
     * Each level is a single bit, so levels combine by OR into a mask; 0x7F enables all of them.
     */
    private static final long TRACE = 1L;
    private static final long ASSERTION = 2L;
    private static final long WARNING = 4L;
    private static final long ERROR = 8L;
    private static final long FATAL = 16L;
    private static final long STANDARD = 32L;
    private static final long STACKTRACE = 64L;

    /** Mask used before any initialization: everything but traces and standard messages. */
    private static volatile long mask = ASSERTION | WARNING | ERROR | FATAL | STACKTRACE;
    /**
     * Only consulted while no logger is connected.
     */
    private static volatile boolean toConsole = true;
    private static volatile Logger logger;

    /**
     * Copy-on-write lists let output iterate while other threads, e.g. the debug window, register
     * listeners.
     */
    private static final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private static final List<TraceListener> traceListeners = new CopyOnWriteArrayList<>();

    /**
     * Guarded by the class lock; only getDebugWindow touches it.
     */
    private static JFrame debugWindow;

    private Debug() {
    }

    /**
     * Initialize the debug output.
     * @param debugMask mask of enabled levels
     */
    public static void init(long debugMask) {
        mask = debugMask;
    }

    /**
     * Initialize from the system properties {@code debug.mask}, {@code debug.console} and
     * {@code debug.window}, using defaults for missing properties.
     * @param defaultMask mask used if {@code debug.mask} is not set
     */
    public static void initFromProperties(long defaultMask) {
        initFromProperties(defaultMask, true, false);
    }

    /**
     * Initialize from the system properties {@code debug.mask}, {@code debug.console} and
     * {@code debug.window}, using defaults for missing properties.
     * @param defaultMask    mask used if {@code debug.mask} is not set
     * @param defaultConsole output to console if {@code debug.console} is not set?
     * @param defaultWindow  show the debug window if {@code debug.window} is not set?
     */
    public static void initFromProperties(long defaultMask, boolean defaultConsole, boolean defaultWindow) {
        final String maskProperty = System.getProperty("debug.mask");
        long newMask = defaultMask;
        if (maskProperty != null) {
            try {
                // Long.decode accepts decimal, hex with 0x or #, and octal with a leading 0:
                // "0x7F", "127" and "0177" all enable the seven levels. An invalid value keeps the
                // default mask.
                newMask = Long.decode(maskProperty.trim());
            } catch (NumberFormatException e) {
                System.err.println("Invalid debug.mask: " + maskProperty);
            }
        }
        mask = newMask;
        final String console = System.getProperty("debug.console");
        // Any value other than "true", in any case, turns console output off.
        toConsole = console != null ? Boolean.parseBoolean(console) : defaultConsole;
        final String window = System.getProperty("debug.window");
        if (window != null ? Boolean.parseBoolean(window) : defaultWindow) {
            // Created and shown on the event dispatch thread. A window opened this way exits the
            // program when closed.
            SwingUtilities.invokeLater(() -> getDebugWindow(true).setVisible(true));
        }
    }

    /**
     * Set the mask of enabled levels.
     * @param debugMask new mask
     */
    public static void setMask(long debugMask) {
        mask = debugMask;
    }

    /**
     * Send all further output to {@code java.util.logging} instead of the console.
     */
    public static void connectToLogging() {
        // Nothing here clears the logger, so console output stays off for the rest of the run.
        logger = Logger.getLogger("de.torrino");
    }

    /**
     * Add a listener for messages, warnings and errors.
     * @param listener listener to add
     */
    public static void addMessageHandler(MessageListener listener) {
        messageListeners.add(listener);
    }

    /**
     * Add a listener for traces.
     * @param listener listener to add
     */
    public static void addTraceListener(TraceListener listener) {
        traceListeners.add(listener);
    }

    private static boolean enabled(long level) {
        // A level with several bits counts as enabled if any of them is set in the mask.
        return (mask & level) != 0;
    }

    /** @return is tracing enabled? */
    public static boolean getTraceMode() {
        return enabled(TRACE);
    }

    /** @return is tracing enabled? */
    public static boolean isTracing() {
        return enabled(TRACE);
    }

    /** @return is tracing enabled? */
    public static boolean isTraceEnabled() {
        return enabled(TRACE);
    }

    /** @return is tracing enabled? */
    public static boolean isTrace() {
        return enabled(TRACE);
    }

    /** @return is tracing enabled? */
    public static boolean isEnabled() {
        return enabled(TRACE);
    }

    /** @return are warnings enabled? */
    public static boolean getWarningMode() {
        return enabled(WARNING);
    }

    /** @return are standard messages enabled? */
    public static boolean getStandardMode() {
        return enabled(STANDARD);
    }

    /** @return are verbose (standard) messages enabled? */
    public static boolean isVerboseEnabled() {
        return enabled(STANDARD);
    }

    /** @return are assertions enabled? */
    public static boolean getAssertionMode() {
        return enabled(ASSERTION);
    }

    /**
     * Trace output.
     * @param text text with placeholders {@code %0}, {@code %1} ..., or any object
     * @param args arguments for the placeholders
     */
    public static void trace(Object text, Object... args) {
        // Checked before output, so a disabled trace costs no formatting.
        if (enabled(TRACE)) {
            output(TRACE, "", text, args);
        }
    }

    /**
     * Trace output.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void traceFormatted(String text, Object... args) {
        trace(text, args);
    }

    /**
     * Standard message.
     * @param text text with placeholders {@code %0}, {@code %1} ..., or any object
     * @param args arguments for the placeholders
     */
    public static void message(Object text, Object... args) {
        if (enabled(STANDARD)) {
            output(STANDARD, "", text, args);
        }
    }

    /**
     * Standard message.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void b(Object text, Object... args) {
        message(text, args);
    }

    /**
     * Standard message.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void messageFormatted(String text, Object... args) {
        message(text, args);
    }

    /**
     * Standard message.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void log(Object text, Object... args) {
        message(text, args);
    }

    /**
     * Standard message.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void info(Object text, Object... args) {
        message(text, args);
    }

    /**
     * Standard message.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void verbose(Object text, Object... args) {
        message(text, args);
    }

    /**
     * Warning.
     * @param text text with placeholders {@code %0}, {@code %1} ..., or any object
     * @param args arguments for the placeholders
     */
    public static void warn(Object text, Object... args) {
        if (enabled(WARNING)) {
            output(WARNING, "WARNING: ", text, args);
        }
    }

    /**
     * Warning.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void c(Object text, Object... args) {
        warn(text, args);
    }

    /**
     * Error.
     * @param text text with placeholders {@code %0}, {@code %1} ..., or any object
     * @param args arguments for the placeholders
     */
    public static void error(Object text, Object... args) {
        if (enabled(ERROR)) {
            output(ERROR, "ERROR: ", text, args);
        }
    }

    /**
     * Error.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void d(Object text, Object... args) {
        error(text, args);
    }

    /**
     * Fatal error.
     * @param text text with placeholders {@code %0}, {@code %1} ..., or any object
     * @param args arguments for the placeholders
     */
    public static void fatal(Object text, Object... args) {
        if (enabled(FATAL)) {
            output(FATAL, "FATAL: ", text, args);
        }
    }

    /**
     * Fatal error.
     * @param text text with placeholders
     * @param args arguments for the placeholders
     */
    public static void e(Object text, Object... args) {
        fatal(text, args);
    }

    /**
     * Assertion: reports a failure with the current stack trace if the condition does not hold.
     * @param condition condition which has to be true
     */
    public static void insist(boolean condition) {
        if (!condition && enabled(ASSERTION)) {
            // The AssertionError is the last argument, so with the stack trace bit set it prints
            // the stack at the failed check. The empty text leaves the message as just the prefix.
            output(ASSERTION, "ASSERTION FAILED", "", new Object[] { new AssertionError("Assertion failed") });
        }
    }

    /**
     * Assertion.
     * @param condition condition which has to be true
     */
    public static void check(boolean condition) {
        insist(condition);
    }

    /**
     * Assertion.
     * @param condition condition which has to be true
     */
    public static void h(boolean condition) {
        insist(condition);
    }

    /**
     * Get a message describing an exception for the user.
     * @param ex exception
     * @return its localized message, or its class name if it has none
     */
    public static String getErrorMessage(Throwable ex) {
        // Walks the cause chain and returns the first non-empty message, so a wrapper without a
        // message still shows its cause's text. The class name fallback is that of the outermost
        // exception.
        for (Throwable t = ex; t != null; t = t.getCause()) {
            final String msg = t.getLocalizedMessage();
            if (msg != null && !msg.isEmpty()) {
                return msg;
            }
        }
        return ex.getClass().getSimpleName();
    }

    /**
     * Get the debug window, which shows all enabled messages and traces sent after its creation.
     * @param exitOnClose exit the program when the window is closed? Otherwise it is just hidden.
     * @return debug window (not yet visible when newly created)
     */
    public static synchronized JFrame getDebugWindow(boolean exitOnClose) {
        // Built once; later calls only change what closing the window does.
        if (debugWindow == null) {
            final JTextArea area = new JTextArea(25, 100);
            area.setEditable(false);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            debugWindow = new JFrame("Debug");
            debugWindow.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
            debugWindow.pack();
            // Listeners may be called from any thread, so text is appended on the event dispatch
            // thread. Registering them also stops console output of traces and standard messages.
            addMessageHandler((message, position) -> SwingUtilities.invokeLater(() -> area.append(message + '\n')));
            addTraceListener((message, position) -> SwingUtilities.invokeLater(() -> area.append(message + '\n')));
        }
        debugWindow.setDefaultCloseOperation(exitOnClose ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.HIDE_ON_CLOSE);
        return debugWindow;
    }

    /**
     * Replace the placeholders {@code %0}, {@code %1}, ... in a text by the arguments.
     * @param text text, or an object whose string form is used
     * @param args arguments
     * @return resulting text
     */
    public static String format(Object text, Object... args) {
        // String.valueOf turns a null text into "null" instead of failing.
        final String str = String.valueOf(text);
        // Without arguments the text is returned as is, so a lone '%' or "%0" is kept.
        if (args == null || args.length == 0) {
            return str;
        }
        final StringBuilder sb = new StringBuilder(str.length() + 16 * args.length);
        int i = 0;
        while (i < str.length()) {
            final char ch = str.charAt(i++);
            int end = i;
            // Only a '%' followed by digits starts a placeholder, and the whole run of digits is
            // the index: "%12" is argument 12, never argument 1 followed by "2". For example,
            // format("%0 of %1", 3, 5) gives "3 of 5".
            while (ch == '%' && end < str.length() && Character.isDigit(str.charAt(end))) {
                ++end;
            }
            if (end > i) {
                final int index = Integer.parseInt(str.substring(i, end));
                // An index past the arguments is not replaced. With two arguments, "%5" stays as
                // written, because the digits are then copied one by one.
                if (index < args.length) {
                    sb.append(args[index]);
                    i = end;
                    continue;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private static void output(long level, String prefix, Object text, Object[] args) {
        final String msg = prefix + format(text, args);
        Throwable thrown = null;
        if (enabled(STACKTRACE)) {
            // A throwable is looked for only when the stack trace bit is set: first the text
            // itself, else the last argument. The last argument may also fill a placeholder, e.g.
            // error("Load failed: %0", ex).
            if (text instanceof Throwable) {
                thrown = (Throwable) text;
            } else if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
        }
        // Read once, so a concurrent connectToLogging cannot switch the target in the middle of
        // one message.
        final Logger log = logger;
        if (log != null) {
            // Traces map to FINE and standard messages to INFO; assertions, errors and fatal
            // errors all map to SEVERE.
            log.log(level == TRACE ? Level.FINE : level == STANDARD ? Level.INFO : level == WARNING ? Level.WARNING : Level.SEVERE, msg, thrown);
        } else if (toConsole) {
            // Assertions, warnings, errors and fatal errors always go to standard error. Traces
            // and standard messages go to standard output only while no listener of their kind is
            // registered.
            if (level != TRACE && level != STANDARD) {
                System.err.println(msg);
            } else if ((level == TRACE ? traceListeners : messageListeners).isEmpty()) {
                // traces and messages which listeners receive are theirs to show (or to leave out)
                System.out.println(msg);
            }
            // Printed only in console mode; a connected logger gets the throwable with its record
            // instead.
            if (thrown != null) {
                thrown.printStackTrace();
            }
        }
        // Listeners are served whether or not a logger is connected. The stack is walked for the
        // position only when some listener will receive it.
        if (level == TRACE ? !traceListeners.isEmpty() : !messageListeners.isEmpty()) {
            final String position = callerPosition();
            if (level == TRACE) {
                for (TraceListener listener : traceListeners) {
                    listener.traceReceived(msg, position);
                }
            } else {
                for (MessageListener listener : messageListeners) {
                    listener.messageReceived(msg, position);
                }
            }
        }
    }

    /**
     * @return position of the first caller outside this class
     */
    private static String callerPosition() {
        // Skipping every frame of this class makes aliases such as log or b report their caller,
        // not themselves. The result is "?" when no other frame exists.
        return StackWalker.getInstance().walk(frames -> frames
                .filter(f -> !f.getClassName().equals(Debug.class.getName()))
                .findFirst()
                .map(f -> f.getClassName() + "." + f.getMethodName() + "(" + f.getFileName() + ":" + f.getLineNumber() + ")")
                .orElse("?"));
    }
}
