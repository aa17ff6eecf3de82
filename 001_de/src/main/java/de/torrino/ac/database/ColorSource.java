package de.torrino.ac.database;

/**
 * Something whose colour is kept in the four colour properties of a DXF object: the colour index
 * (group 62), the true colour (420), the colour book name (430) and the transparency (440).
 * {@link Colour#of(ColorSource)} reads them as one colour, {@link Colour#applyTo(ColorSource, Colour)}
 * sets them from one.
 */
public interface ColorSource {
    short getColorIndex();

    void setColorIndex(short colorIndex);

    /**
     * @return the true colour, or {@link Integer#MIN_VALUE} if there is none
     */
    int getTrueColor();

    void setTrueColor(int trueColor);

    /**
     * @return the colour book name, or null
     */
    String getColorName();

    void setColorName(String colorName);

    /**
     * The raw group 440 value. Colour.of and Colour.applyTo interpret it together with the other
     * three properties.
     */
    int getTransparency();

    void setTransparency(int transparency);
}
