package unnamed;

import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.JobSheets;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;

/**
* Druckeinstellungen, die in Preferences abgelegt und daraus geladen werden können.
*/
public class PrintSettings extends HashPrintRequestAttributeSet
{

    /**
     * For media, these families are tried in order. The first one whose class name equals the
     * stored name and that knows the value supplies the attribute.
     */
    public static final AttributeFamily[] lookups = { new CustomMediaSizeName(), new CustomMediaName(), new CustomMediaTray() };

    /**
     * The single family used to restore the job sheets entry.
     */
    public static final AttributeFamily jobSheetsLookup = new JobSheetsFamily();

    /**
     * Schwarzweiß oder Farbe
     */
    public static final Chromaticity[] chromaticities = { Chromaticity.MONOCHROME, Chromaticity.COLOR };

    /**
     * Rotationen
     */
    public static final OrientationRequested[] orientations = { OrientationRequested.PORTRAIT,
                                                                OrientationRequested.LANDSCAPE,
                                                                OrientationRequested.REVERSE_LANDSCAPE,
                                                                OrientationRequested.REVERSE_PORTRAIT };

    /**
     * Bekommt alle Druckeinstellungen zugewiesen aus dem dazu bestimmten Eigenschaftenelement.
     */
    public PrintSettings(Preferences p)
    {
        // A null Preferences leaves the set empty instead of failing.
        if (null != p)
        {
            load(p);
        }
    }

    /**
     * Leerer Konstruktor
     */
    public PrintSettings()
    {
    }

    /**
     * Druckeinstellungen abspeichern.
     *
     * @param p Element, in das abgespeichert wird
     */
    public void save(Preferences p)
    {
        // Speicher die Eigenschaften
        saveEnumSyntax(p, "print.media", Media.class);
        // Each enum attribute is stored as two entries: its class string under name + ".class" and
        // its integer value under name.
        saveEnumSyntax(p, "print.jobsheets", JobSheets.class);
        saveEnumSyntax(p, "print.orientation", OrientationRequested.class);

        // Druckbereich
        {
            // The area is written in millimetres, the same unit load uses when it rebuilds it.
            MediaPrintableArea area = (MediaPrintableArea)get(MediaPrintableArea.class);

            if (null != area)
            {
                // Der Druckbereich wurde gesetzt
                p.putFloat("print.area.x", area.getX(MediaPrintableArea.MM));
                p.putFloat("print.area.y", area.getY(MediaPrintableArea.MM));
                p.putFloat("print.area.w", area.getWidth(MediaPrintableArea.MM));
                p.putFloat("print.area.h", area.getHeight(MediaPrintableArea.MM));
            }
            else
            {
                // Der Druckbereich wird gelöscht oder war nie gesetzt
                p.remove("print.area.x");
                p.remove("print.area.y");
                p.remove("print.area.w");
                p.remove("print.area.h");
            }
        }

        // Farbe abspeichern
        {
            // Only the integer value is stored here. Load matches it against the chromaticities
            // table.
            Chromaticity chromaticity = (Chromaticity)get(Chromaticity.class);

            if (null != chromaticity)
            {
                p.putInt("print.chromaticity", chromaticity.getValue());
            }
            else
            {
                p.remove("print.chromaticity");
            }
        }
    }

    public void load(Preferences p)
    {
        // Media and job sheets are restored through the stored class name. Orientation and
        // chromaticity are restored by value alone, ignoring any ".class" entry.
        loadLookups(p, "print.media", lookups);
        loadLookup(p, "print.jobsheets", jobSheetsLookup);

        loadEnumAttribute(p, "print.orientation", orientations, orientations);
        loadEnumAttribute(p, "print.chromaticity", chromaticities, chromaticities);

        // Druckbereich lesen
        {
            // Negative infinity marks a missing entry. The area is added only when all four values
            // exist, so a partial set is ignored.
            float x = p.getFloat("print.area.x", Float.NEGATIVE_INFINITY);
            float y = p.getFloat("print.area.y", Float.NEGATIVE_INFINITY);
            float w = p.getFloat("print.area.w", Float.NEGATIVE_INFINITY);
            float h = p.getFloat("print.area.h", Float.NEGATIVE_INFINITY);

            if (x != Float.NEGATIVE_INFINITY &&
                y != Float.NEGATIVE_INFINITY &&
                w != Float.NEGATIVE_INFINITY &&
                h != Float.NEGATIVE_INFINITY)
            {
                // Eine Druckbereichseinstellung wurde abgelegt
                add(new MediaPrintableArea(x, y, w, h, MediaPrintableArea.MM));
            }
        }
    }

    /**
     * Einlesen eines spezifischen Wertes in die Druckereinstellungen.
     * Jedem Attributwert entspricht eine Integerzahl.
     *
     * @param p     Das Preferenceobjekt, aus dem geladen wird
     * @param name  Unter welcher Eigenschaft der Wert abgespeichert wurde
     * @param index Eine Liste aller Werte im Index
     * @param set   Eine Liste mit den Attributen, die mit Index assoziiert werden.
     */
    private void loadEnumAttribute(Preferences p, String name, EnumSyntax[] index, PrintRequestAttribute[] set)
    {
        // Integer.MIN_VALUE marks a missing entry. A stored value that is not in the index leaves
        // the attribute unset.
        int value = p.getInt(name, Integer.MIN_VALUE);

        if (value != Integer.MIN_VALUE)
        {
            // Position i in index must match position i in set. Both callers pass the same array
            // twice.
            for (int i = 0; i < index.length; ++i)
            {
                if (index[i].getValue() == value)
                {
                    add(set[i]);
                    return;
                }
            }
        }
    }

    /**
     * Attribute abspeichern.
     *
     * @param p    Behälterobjekt
     * @param name Feldname
     * @param cls  Objektklasse, unter der der Wert abgespeichert wird.
     */
    private void saveEnumSyntax(Preferences p, String name, Class<?> cls)
    {
        // get returns null when no attribute of this category is set. Both keys are then removed,
        // so a later load finds nothing.
        EnumSyntax syntax = (EnumSyntax)get(cls);

        if (null != syntax)
        {
            // Das Attribut ist gesetzt
            p.put(name + ".class", syntax.getClass().toString());
            // The class string is the output of Class.toString(), for example "class
            // javax.print.attribute.standard.JobSheets". A family's getClassName must match it
            // exactly.
            p.putInt(name, syntax.getValue());
        }
        else
        {
            p.remove(name + ".class");
            p.remove(name);
        }
    }

    /**
     * Lade im Rahmen der aktuellen Restriktionen eine einzelnen Eigenschaft.
     */
    private boolean loadLookup(Preferences p, String name, AttributeFamily lookup)
    {
        return loadLookups(p, name, new AttributeFamily[]{lookup});
    }

    /**
     * Lade im Rahmen der aktuellen Restriktionen eine einzelnen Eigenschaft.
     */
    private boolean loadLookups(Preferences p, String name, AttributeFamily[] lookups)
    {
        // Suche den Attributstamm des Feldes
        String cname = p.get(name + ".class", null);

        // Without a stored class name there is nothing to restore, and false is returned.
        if (null != cname)
        {
            // Es gibt einen Attributsnamen
            for (int i = 0; i < lookups.length; ++i)
            {
                // Durchsuche die einzelnen Werte
                AttributeFamily lookup = lookups[i];

                // The comparison is exact. An attribute saved under a subclass name matches only a
                // family that reports that same name.
                if (cname.equals(lookup.getClassName()))
                {
                    int value = p.getInt(name, Integer.MIN_VALUE);

                    if (value != Integer.MIN_VALUE)
                    {
                        Attribute a = lookup.getAttributeByValue(value);

                        if (null != a)
                        {
                            // Nun, ein Wert ist gefunden
                            add(a);
                            // Stops at the first family that yields an attribute. Later families
                            // are not consulted.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // Sorting by class name, ignoring case, makes the output order independent of the set's
        // hash order.
        Attribute[] attrs = toArray();

        //noinspection unchecked
        Arrays.sort(attrs, new AttributeClassComparator(this));

        sb.append("PrintRequestProperties:");

        for (Attribute attr : attrs)
        {
            sb.append('\n').append(attr.getClass().getName()).append('=').append(attr);
        }

        return sb.toString();
    }
}
