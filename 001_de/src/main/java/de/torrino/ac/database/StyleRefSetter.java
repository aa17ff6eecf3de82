/*
 * Copy callback that stores the TextStyle found at the chosen target handle on the linetype
 * element.
 */
package de.torrino.ac.database;

class StyleRefSetter implements ObjectCopier {
    final LinetypeElement owner;

    StyleRefSetter(LinetypeElement value) {
        owner = value;
    }

    @Override
    public void copyTo(Handle src, Handle chosen) {
        owner.textStyle = chosen.getObject(TextStyle.class);
    }
}
