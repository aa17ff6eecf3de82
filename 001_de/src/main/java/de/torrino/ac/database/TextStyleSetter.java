/*
 * Copy callback that sets the multileader style's text style from the copied target handle.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

class TextStyleSetter implements ObjectCopier {
    final MLeaderStyle owner;

    TextStyleSetter(MLeaderStyle value) {
        owner = value;
    }

    @Override
    public void copyTo(Handle src, Handle tgt) {
        TextStyle textStyle = tgt.getObject(TextStyle.class);
        // A target that is not a TextStyle is logged and skipped, keeping the existing style.
        if (textStyle == null) {
            Debug.d("Not a STYLE: %0", tgt.describe());
            return;
        }
        owner.textStyle = textStyle;
    }
}
