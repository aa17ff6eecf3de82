package de.torrino.app.swing;

import de.torrino.util.debug.MessageListener;

/**
 * Message listener that prints only the loading and conversion timing messages sent through
 * LogPane.addMessage.
 */
class TimingLogFilter implements MessageListener {

    final MainWindow window;

    TimingLogFilter(MainWindow window) {
        this.window = window;
    }

    @Override
    public void messageReceived(String method, String classMethod) {
        // Both prefixes must match; all other messages are dropped.
        if (classMethod.startsWith("de.torrino.ac.view.swing.LogPane.addMessage(")) {
            if (method.startsWith("Loading took ") || method.startsWith("Conversion took ")) {
                System.out.println(method);
            }
        }
    }
}
