package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.Serializable;
import java.util.function.DoubleSupplier;

/**
 * An accuracy, either absolute (a fixed epsilon) or relative (a factor applied to a relevant size).
 */
public final class Accuracy implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "accuracy";
    private static final String XML_ATTR_EPSILON = "epsilon";
    private static final String XML_ATTR_ABSOLUTE = "absolute";

    /** Absolute accuracy of zero, that is: exact. */
    public static final Accuracy ZERO = new Accuracy(0.0, true);

    private final double epsilon;
    private final boolean absolute;

    /**
     * Creates an accuracy.
     * @param epsilon the allowed deviation (absolute) or the factor (relative)
     * @param absolute {@code true} for an absolute accuracy
     */
    public Accuracy(double epsilon, boolean absolute)
    {
        // Written as !(epsilon >= 0.0) so NaN is rejected too, since every comparison with NaN is
        // false. -0.0 passes because -0.0 >= 0.0.
        if (!(epsilon >= 0.0) || Double.isInfinite(epsilon))
        {
            throw new IllegalArgumentException("epsilon has to be non-negative and finite, but is " + epsilon);
        }
        this.epsilon = epsilon;
        this.absolute = absolute;
    }

    /**
     * Creates an absolute accuracy.
     * @param epsilon the allowed deviation
     * @return the accuracy
     */
    @NotNull
    public static Accuracy absolute(double epsilon)
    {
        return new Accuracy(epsilon, true);
    }

    /**
     * Creates a relative accuracy.
     * @param factor the allowed deviation relative to the size of the object in question
     * @return the accuracy
     */
    @NotNull
    public static Accuracy relative(double factor)
    {
        return new Accuracy(factor, false);
    }

    /**
     * Creates the relative accuracy reached when a circle is approximated by the given number
     * of segments, i.e. the maximal distance between a segment and its arc relative to the radius.
     * @param segments number of segments of a full circle, at least 3
     * @return the relative accuracy
     */
    @NotNull
    public static Accuracy fromCircleSegments(int segments)
    {
        // Below 3 segments no area is enclosed; 2 segments would give a factor of 1.
        if (segments < 3)
        {
            throw new IllegalArgumentException("At least 3 segments are needed, but got " + segments);
        }
        // This is the sagitta of one chord relative to the radius. For example, 4 segments give 1
        // - cos(π/4) ≈ 0.293 and 6 give 1 - cos(π/6) ≈ 0.134.
        return relative(1.0 - Math.cos(Math.PI / segments));
    }

    /** @return {@code true} for an absolute accuracy, {@code false} for a relative one */
    public boolean isAbsolute()
    {
        return absolute;
    }

    /**
     * Returns the raw epsilon: the allowed deviation for an absolute accuracy, the factor for a relative one.
     * @return the epsilon value
     */
    public double getEpsilon()
    {
        return epsilon;
    }

    /**
     * Returns the allowed deviation for an object of the given size.
     * @param relevantSize the size of the object, used by relative accuracies
     * @return the allowed deviation
     */
    public double getEpsilon(double relevantSize)
    {
        // For example, relative 0.01 with size 250 gives 2.5; an absolute accuracy ignores the
        // size.
        return absolute ? epsilon : epsilon * relevantSize;
    }

    /**
     * Returns the absolute accuracy for an object of the given size.
     * @param relevantSize the size of the object, used by relative accuracies
     * @return this if absolute, otherwise an absolute accuracy
     */
    @NotNull
    public Accuracy asAbsolute(double relevantSize)
    {
        // The product goes through the constructor check, so a NaN or infinite product, or a
        // negative one from a positive factor, throws IllegalArgumentException.
        return absolute ? this : absolute(epsilon * relevantSize);
    }

    /**
     * Returns the absolute accuracy, with the relevant size only determined when needed.
     * @param relevantSize provider of the size of the object
     * @return this if absolute, otherwise an absolute accuracy
     */
    @NotNull
    public Accuracy toAbsolute(@NotNull DoubleSupplier relevantSize)
    {
        // The supplier is called only for relative accuracies, so a costly size computation is
        // skipped for absolute ones.
        return absolute ? this : absolute(epsilon * relevantSize.getAsDouble());
    }

    /**
     * Scales this accuracy.
     * @param factor a non-negative scaling factor
     * @return the scaled accuracy, of the same kind
     */
    @NotNull
    public Accuracy mult(double factor)
    {
        // The constructor checks the product, so a factor that makes it negative, NaN or infinite
        // throws IllegalArgumentException.
        return new Accuracy(epsilon * factor, absolute);
    }

    /**
     * Writes this accuracy as XML.
     * @param writer the writer
     */
    public void storeXml(@NotNull SimpleXmlWriter writer)
    {
        // Version 1 is written so that fromXmlElement can reject other layouts.
        writer.element(XML_TAG, "version", 1,
                       XML_ATTR_EPSILON, epsilon,
                       XML_ATTR_ABSOLUTE, absolute);
    }

    /**
     * Reads an accuracy written by {@link #storeXml(SimpleXmlWriter)}.
     * @param element the XML element
     * @return the accuracy
     * @throws SAXException on format errors
     */
    @NotNull
    public static Accuracy fromXmlElement(@NotNull Element element) throws SAXException
    {
        XmlTool.checkTagAndVersion(element, XML_TAG, 1);
        // The constructor validates the epsilon read from XML just as it validates one from code.
        return new Accuracy(XmlTool.getDoubleValue(element, XML_ATTR_EPSILON),
                            XmlTool.getBooleanValue(element, XML_ATTR_ABSOLUTE));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Accuracy)) return false;
        final Accuracy that = (Accuracy) o;
        // Double.compare tells 0.0 from -0.0, unlike ==, which keeps equals consistent with
        // Double.hashCode.
        return absolute == that.absolute && Double.compare(epsilon, that.epsilon) == 0;
    }

    @Override
    public int hashCode()
    {
        return 31 * Double.hashCode(epsilon) + (absolute ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return absolute ? "Accuracy(abs " + epsilon + ")" : "Accuracy(rel " + epsilon + ")";
    }
}
