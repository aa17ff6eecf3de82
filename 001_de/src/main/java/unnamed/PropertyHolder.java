package unnamed;

import de.torrino.ac.database.LayerVisibilityResolver;
import de.torrino.ac.database.LineWeights;
import de.torrino.util.measure.Measure;

import java.util.HashMap;

/**
 * Property helper class for {@link unnamed.PropertyStyle} implementing classes.
 */
public abstract class PropertyHolder implements PropertyStyle {

    protected final HashMap<String, Object> properties = new HashMap<String, Object>();
    private double skipDrawSize = 0;
    private double skipTextHeight = 0;
    /**
     * NEGATIVE_INFINITY marks an unset reference. lineWidthFor then returns NEGATIVE_INFINITY too.
     */
    private double referenceValue = Double.NEGATIVE_INFINITY;
    private short precision = 0;

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public Object lookupProperty(String name) {
        // Removes the entry, so a second lookup of the same name returns null.
        return properties.remove(name);
    }

    protected Object getProperty(String name) {
        return properties.get(name);

    }

    @Override
    public Object getProperty(String name, Object def) {
        Object value = getProperty(name);
        // A stored null counts as absent and yields the default.
        return value != null ? value : def;
    }

    @Override
    public boolean getFlag(String name, boolean def) {
        // A value stored under this name that is not a Boolean throws ClassCastException.
        Boolean val = (Boolean) getProperty(name);
        if (val != null) {
            return val;
        }
        return def;
    }

    /**
     * Sets the size below which drawings are skipped.
     *
     * @param offset the skip draw size
     */
    public void setSkipDrawSize(double offset) {
        this.skipDrawSize = offset;
    }

    @Override
    public double getSkipTextHeight() {
        // Returns the skip text height set by setSkipTextHeight, which is 0 until it is set.
        return skipTextHeight;
    }

    /**
     * Sets the text height below which texts are skipped.
     *
     * @param scale the skip text height
     */
    public void setSkipTextHeight(double scale) {
        this.skipTextHeight = scale;
    }

    @Override
    public double lineWidthFor(short type, Measure unit) {
        return referenceValue != Double.NEGATIVE_INFINITY ? LineWeights.getStrokeWidth(type, referenceValue, unit) : Double.NEGATIVE_INFINITY;
    }

    /**
     * Sets the reference value for the line width.
     *
     * @param referenceValue the reference line width
     */
    public void setReferenceValue(double referenceValue) {
        this.referenceValue = referenceValue;
    }

    @Override
    public LayerVisibilityResolver asResolver() {
        return this;
    }

}
