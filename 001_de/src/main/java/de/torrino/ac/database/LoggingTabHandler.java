/*
 * Stands in for a layout visitor by logging each event through Debug.d without doing any
 * processing.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

/**
 * A text event handler that only logs events but does no processing.
 */
final class LoggingTabHandler implements LayoutVisitor {
    /**
     * This sequence is returned unchanged from every layoutText call.
     */
    final TextSequence result;

    LoggingTabHandler(TextSequence result) {
        this.result = result;
    }

    @Override
    public TextSequence layoutText(CharacterFormat node, StringBuilder lines, TextLayoutSettings scale) {
        Debug.d("Paragraph in TOLERANCE!");
        return result;
    }

    @Override
    public void finish() {
    }

    @Override
    public void setOption(String text, double width) {
        Debug.d("Paragraph Format in TOLERANCE!");
    }

    @Override
    public void begin(CharacterFormat node) {
        Debug.d("Tabulator in TOLERANCE!");
    }

    @Override
    public void end(CharacterFormat node) {
        Debug.d("Forced Line Feed in TOLERANCE!");
    }
}
