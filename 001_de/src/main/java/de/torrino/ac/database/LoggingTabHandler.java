package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * A text event handler that only logs events but does no processing.
 */
final class LoggingTabHandler implements TextEventHandler {
    final TextResult result;

    LoggingTabHandler(TextResult result) {
        this.result = result;
    }

    @Override
    public TextResult onParagraph(TextNode node, StringBuilder lines, ScaleSource scale) {
        Debug.d("Paragraph in TOLERANCE!");
        return result;
    }

    /**
     * Nothing to reset, since this handler keeps no state.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onParagraphFormat(String text, double width) {
        Debug.d("Paragraph Format in TOLERANCE!");
    }

    @Override
    public void onTabulator(TextNode node) {
        Debug.d("Tabulator in TOLERANCE!");
    }

    @Override
    public void onForcedLineFeed(TextNode node) {
        Debug.d("Forced Line Feed in TOLERANCE!");
    }
}
