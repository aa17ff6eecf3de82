/*
 * A copy callback that gives the waiting TableCellStyle the text style once the copy produces one
 * in the target.
 */
package de.torrino.ac.database;

class CellStyleListener implements ObjectCopier {
    final TableCellStyle cellStyle;

    CellStyleListener(TableCellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    @Override
    public void copyTo(Handle source, Handle target) {
        TextStyle textStyle = target.getObject(TextStyle.class);
        if (textStyle != null) cellStyle.textStyle = textStyle;
    }
}
