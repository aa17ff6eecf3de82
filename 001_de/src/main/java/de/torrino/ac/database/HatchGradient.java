/*
 * Holds the gradient fill settings of a hatch and moves them to and from DXF group codes. The on*
 * callbacks fill the fields while reading, and visitTable writes them back in the order 450, 451,
 * 460, 461, 452, 462, 453, then 463, 63 and 421 for each stop, then 470. Stops are built in
 * reading order: 453 empties the list, each 463 appends a white stop, and the 63 and 421 that
 * follow set the colour of the stop read last. The setters check their input and report real
 * changes through property change events on the owning hatch, which also supplies the drawing
 * version used when writing.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import de.torrino.ac.db.AcIndexedColors;
import de.torrino.autocad.DrawingVersion;
import unnamed.Angle;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.ReadContext;

/**
 * A hatch gradient definition
 */
public class HatchGradient implements DxfHandler {
    /**
     * Written as group code 450 (1 or 0); no reading callback handles 450, so it comes only from a
     * constructor or setSolid.
     */
    private boolean solid;
    /**
     * Group code 451, stored as read and written back unchanged; it stays zero unless read or
     * copied.
     */
    private int reserved;
    /**
     * Group code 452; any nonzero value read counts as true.
     */
    private boolean singleColor;
    /**
     * Read from and written under group code 460 in radians; never null, starts at zero.
     */
    private Angle rotation;
    /**
     * Group code 461; setGradientDefinition keeps it within 0.0 to 1.0, while reading stores
     * whatever value arrives.
     */
    private double gradientDefinition;
    /**
     * Group code 462, with the same 0.0 to 1.0 rule in its setter and none while reading.
     */
    private double colorTint;
    /**
     * Group code 470; starts as LINEAR and must stay non-null, since equals, hashCode and
     * setDescription call methods on it.
     */
    private String description;
    /**
     * Stops in reading or insertion order; getColorStops hands out this live list, so changes made
     * through it alter this gradient directly.
     */
    private List<GradientStop> colorStops;
    /**
     * Stop colours are compared and written as their RGB under the classic index colours.
     */
    private static final IndexMapper CLASSIC_COLORS = AcIndexedColors.CLASSIC_COLORS::getArgb;

    /**
     * Supplies the drawing version that decides whether anything is written, and receives every
     * property change event.
     */
    final Hatch owner2;

    /**
     * A new gradient has no stops, a rotation of zero, the description LINEAR and zero for the
     * remaining numbers.
     */
    public HatchGradient(Hatch owner, boolean solid) {
        this.owner2 = owner;
        reserved = 0;
        description = "LINEAR";

        this.solid = solid;
        colorStops = new ArrayList<GradientStop>();
        rotation = Angle.ZERO_DEGREES;
    }

    /**
     * Copies every field from other and rebuilds the stops as new GradientStop objects, so neither
     * the list nor its stops are shared; each new stop keeps the same Colour reference as the old
     * one.
     */
    public HatchGradient(Hatch owner, HatchGradient other) {
        this.owner2 = owner;
        reserved = 0;
        description = "LINEAR";

        solid = other.solid;
        reserved = other.reserved;
        singleColor = other.singleColor;
        rotation = other.rotation;
        gradientDefinition = other.gradientDefinition;
        colorTint = other.colorTint;
        description = other.description;
        colorStops = new ArrayList<GradientStop>(other.colorStops.size());
        for (GradientStop otherStop : other.colorStops) {
            colorStops.add(new GradientStop(otherStop.position, otherStop.color));
        }
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 460:
                // The value is taken as radians, which matches what visitTable writes.
                rotation = Angle.fromRadians(value);
                return true;

            case 461:
                gradientDefinition = value;
                return true;

            case 462:
                colorTint = value;
                return true;

            case 463:
                // Each position starts a new stop that stays white until a 63 or 421 for it
                // arrives.
                colorStops.add(new GradientStop(value));
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 63:
                // A colour code that arrives before any 463 has no stop to apply to, so it is
                // reported as not handled.
                int size = colorStops.size();
                if (size == 0) {
                    // Nothing to set the colour to
                    return false;
                }
                GradientStop stop = colorStops.get(size-1);
                // The short becomes an index colour for the stop read last.
                stop.setColor(Colour.indexed(value));
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 421:
                int size = colorStops.size();
                if (size == 0) {
                    // Nothing to set the colour to
                    return false;
                }
                GradientStop stop = colorStops.get(size-1);
                Colour currentColour = stop.getColor();
                // The alpha byte is forced to full, so the value read, which visitTable writes
                // without alpha, becomes an opaque true colour.
                Colour newColour = Colour.trueColorRaw(0xff000000 | value);
                // The true colour is kept only if its RGB differs from that of the colour already
                // set by code 63.
                if (newColour.resolve(CLASSIC_COLORS) != currentColour.resolve(CLASSIC_COLORS)) {
                    // For example, if 63 set an index colour and 421 carries exactly that index's
                    // classic RGB, the index colour is kept; any other RGB replaces it with a true
                    // colour.
                    stop.setColor(newColour);
                }
                return true;

            case 451:
                reserved = value;
                return true;

            case 452:
                singleColor = value != 0;
                return true;

            case 453:
                // A count of zero or less is reported as not handled and leaves the stops already
                // read in place.
                if (value <= 0) {
                    // Invalid number
                    return false;
                }
                // The count itself is not stored: the list is only emptied, and its size
                // afterwards comes from the number of 463 codes that follow.
                colorStops = new ArrayList<GradientStop>();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        // No 64-bit codes belong to a gradient, so each one is reported as not handled.
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 470:
                description = value;
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext s) {
        // Nothing remains to finish after reading, so the end is always accepted.
        return true;
    }

    @Override
    public void visitEntity(ChangeListener lb) {
    }

    @Override
    public void visitTable(CountingWriter v) {
        // Drawing versions older than the gradient minimum receive no gradient codes at all.
        if (owner2.getVersion().isAtLeast(DrawingVersion.MIN_GRADIENT_VERSION)) {
            v.addInt(450, solid ? 1 : 0);
            v.addInt(451, reserved);
            v.addDouble(460, rotation.getRadians());
            v.addDouble(461, gradientDefinition);
            v.addInt(452, singleColor ? 1 : 0);
            v.addDouble(462, colorTint);
            // The count comes before the stops, which is the order onInt relies on to empty the
            // list before the 463 codes append to it.
            v.addInt(453, colorStops.size());
            for (GradientStop stop : colorStops) {
                v.addDouble(463, stop.getPosition());
                Colour colour = stop.getColor();
                // Each stop writes both its colour index and its RGB with the alpha byte masked
                // off. Reading restores the true colour only when that RGB differs from the index
                // colour's, so an index colour survives a write and a read.
                int component = colour.resolve(CLASSIC_COLORS);
                v.addShort(63, colour.getColorIndex());
                v.addInt(421, component & 0xffffff);
            }
            v.addString(470, description);
        }
    }

    public void setSolid(boolean solid) {
        // Events fire only on a real change; for a boolean the old value is simply the negation of
        // the new one.
        if (solid != this.solid) {
            this.solid = solid;
            owner2.firePropertyChange("HATCH.GRADIENT.solid", !solid, solid);
        }
    }

    public void setSingleColor(boolean singleColor) {
        if (singleColor != this.singleColor) {
            this.singleColor = singleColor;
            owner2.firePropertyChange("HATCH.GRADIENT.singleColor", !singleColor, singleColor);
        }
    }

    public List<GradientStop> getColorStops() {
        return colorStops;
    }

    public void setRotation(Angle rotation) {
        // The argument must not be null, since equals is called on it.
        if (!rotation.equals(this.rotation)) {
            Angle oldRotation = this.rotation;
            this.rotation = rotation;
            owner2.firePropertyChange("HATCH.GRADIENT.rotAngle", oldRotation, rotation);
        }
    }

    public void setGradientDefinition(double gradientDefinition) {
        // Both ends are allowed, so 0.0 and 1.0 pass, while 1.01 throws before any field changes;
        // setColorTint applies the same rule.
        if (gradientDefinition < 0.0 || gradientDefinition > 1.0) {
            throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for gradientDefinition!");
        }

        if (gradientDefinition != this.gradientDefinition) {
            double oldGradientDefinition = this.gradientDefinition;
            this.gradientDefinition = gradientDefinition;
            owner2.firePropertyChange("HATCH.GRADIENT.gradientDefinition", oldGradientDefinition, gradientDefinition);
        }
    }

    public void setColorTint(double colorTint) {
        if (colorTint < 0.0 || colorTint > 1.0) {
            throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for colorTint!");
        }

        if (colorTint != this.colorTint) {
            double oldColorTint = this.colorTint;
            this.colorTint = colorTint;
            owner2.firePropertyChange("HATCH.GRADIENT.colorTint", oldColorTint, colorTint);
        }
    }

    public void setDescription(String description) {
        // The argument must not be null, since equals is called on it; the field itself may be
        // compared as the old value.
        if (!description.equals(this.description)) {
            String oldDescription = this.description;
            this.description = description;
            owner2.firePropertyChange("HATCH.GRADIENT.description", oldDescription, description);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HatchGradient other = (HatchGradient) o;

        if (solid != other.solid) return false;
        if (reserved != other.reserved) return false;
        if (singleColor != other.singleColor) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // agrees with the doubleToLongBits values that hashCode uses.
        if (Double.compare(other.gradientDefinition, gradientDefinition) != 0) return false;
        if (Double.compare(other.colorTint, colorTint) != 0) return false;
        if (!rotation.equals(other.rotation)) return false;
        if (!description.equals(other.description)) return false;
        //noinspection RedundantIfStatement
        if (!colorStops.equals(other.colorStops)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Combines the fields in the order equals checks them, multiplying by 31 at each step;
        // each double contributes its 64-bit pattern with the high half XORed into the low half.
        result = solid ? 1 : 0;
        result = 31 * result + reserved;
        result = 31 * result + (singleColor ? 1 : 0);
        result = 31 * result + rotation.hashCode();
        temp = Double.doubleToLongBits(gradientDefinition);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(colorTint);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + description.hashCode();
        result = 31 * result + colorStops.hashCode();
        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy that shares colorStops, rotation and owner2 with this
        // object, unlike the copy constructor.
        return super.clone();
    }
}
