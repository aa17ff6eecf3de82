/*
 * Gathers raw colour parts, set field by field. run builds a Colour from them and stores it as the
 * background fill colour obtained through the owner's ensureBackgroundFill.
 */
package de.torrino.ac.database;

class ColorInfo implements Runnable {
    short  shortCode;
    int    intValue;
    String textValue;
    int    flags;

    final MTextEntity owner;

    ColorInfo(MTextEntity owner) {
        this.owner = owner;
        intValue = Integer.MIN_VALUE;
        flags = 0x020000ff;
    }

    @Override
    public void run() {
        Colour color = Colour.create(shortCode, intValue, flags, textValue);
        owner.ensureBackgroundFill().setColor(color);
    }
}
