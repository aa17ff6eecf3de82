/*
 * Keeps the settings for print output and reports every change as a PropertyChangeEvent carrying
 * the old and new value. These settings cover where output goes, the page format with its margins,
 * and how the drawing is placed and coloured on the page. Each setter compares first and fires
 * only on a real change. The margin setters rebuild the whole page format and go through
 * setPaperFormat, so they fire PROP_PAPER. The Preferences constructor reads back every key that
 * savePreferences writes. The aspect ratio and temporary painter are transient and never stored,
 * so they must be set on each new object.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.prefs.Preferences;

import unnamed.HitTester;
import unnamed.PageSpec;
import unnamed.Paper;
import unnamed.PrintConfig;

/**
 * Druckeinstellungen.
 */
public class PrintSettings implements PrintConfig, Serializable
{
    /*
     * String-Konstanten für Preferences-Keys und PropertyChange-Namen.
     */
    private static final String PREFIX = "PSOUT.";
    /**
     * These names serve both as Preferences keys and as property names in change events, so
     * renaming one also changes where saved values are found.
     */
    public static final String PROP_FILE = PREFIX + "FILE";
    public static final String PROP_COMMAND = PREFIX + "COMMAND";
    public static final String PROP_FILE_OR_COMMAND = PREFIX + "FILE/COMMAND";
    public static final String PROP_PAPER = PREFIX + "PAPER";
    public static final String PROP_ASPECT_RATIO =
            PREFIX + "VIEWPORT.ASPECT_RATIO";
    public static final String PROP_HORIZONTAL_ALIGNMENT =
            PREFIX + "VIEWPORT.HORIZONTAL_ALIGNMENT";
    public static final String PROP_VERTICAL_ALIGNMENT =
            PREFIX + "VIEWPORT.VERTICAL_ALIGNMENT";
    public static final String PROP_ROTATION =
            PREFIX + "VIEWPORT.ROTATION";
    public static final String PROP_MONOCHROME =
            PREFIX + "MONOCHROME";
    public static final String PROP_LENGTH_UNIT =
            PREFIX + "LENGTH_UNIT";
    public static final String PROP_TEMPORARY_PAINTER =
            PREFIX + "TEMPORARY_PAINTER";

    /**
     * Standard-Strichst&auml;rke.
     */
    public static final Length DEFAULT_LINE_WIDTH = new Length(0.0, LengthUnit.MILLIMETER);

    private static String readString(
            Preferences prefs, String node, String def)
    {
        // All four read helpers return the default when no node is given, so the no-argument
        // constructor runs the same code and keeps each field's initial value.
        return (prefs != null) ? prefs.get(node, def) : def;
    }

    private static boolean readBoolean(
            Preferences prefs, String node, boolean def)
    {
        return (prefs != null) ? prefs.getBoolean(node, def) : def;
    }

    private static double readDouble(
            Preferences prefs, String node, double def)
    {
        return (prefs != null) ? prefs.getDouble(node, def) : def;
    }

    private static int readInt(
            Preferences prefs, String node, int def)
    {
        return (prefs != null) ? prefs.getInt(node, def) : def;
    }

    //**********************************************************************
    // Konstruktoren und Initialisierer
    //**********************************************************************

    public PrintSettings()
    {
        // With a null node, every read returns its default: paper name A4, millimetres, centred
        // alignment, no rotation, monochrome on, and empty file and command.
        this((Preferences) null);
    }

    /**
     * Konstruktor f&uuml;r Default-Werte. Diese evtl.
     * aus den Preferences.
     *
     * @param prefs Optionale Eltern-Knoten f&uuml;r Preferences
     * @see #savePreferences(java.util.prefs.Preferences)
     */
    public PrintSettings(Preferences prefs)
    {
        // Field initialisers run before the constructor body even though they appear further down,
        // so each current field value already serves as the default when a key is missing.
        file = readString(prefs, PROP_FILE, file);
        command = readString(prefs, PROP_COMMAND, command);
        fileOrCommand = readBoolean(prefs, PROP_FILE_OR_COMMAND,
                fileOrCommand);

        // Paper-Format
        String paperName = readString(prefs, PREFIX + "PAPER-NAME", "A4");

        // The named lookup is tried first, and the loop below runs only while paperFormat is still
        // null.
        paperFormat = Paper.findByName(paperName);
        // A turned format is saved under the name toLandscape gives it, e.g. "A4 (landscape)".
        for (int i = 0; paperFormat == null && i < Paper.ALL.length; i++)
        {
            // A match stops the loop through its paperFormat == null condition.
            if (Paper.ALL[i].toLandscape().getName().equals(paperName))
                paperFormat = Paper.ALL[i].toLandscape();
        }
        // The unit is read before the fallback paper and margins because savePreferences writes
        // width, height and margins in this unit, and they must be read back in the same unit.
        lengthUnit = LengthUnit.fromName(readString(prefs, PROP_LENGTH_UNIT, "mm"));
        // Reached when the name matched neither a format nor a landscape form, for example the
        // empty name that savePreferences writes for unnamed formats. The stored width and height
        // are then used, each defaulting to 20 in the stored unit.
        if (paperFormat == null)
        {
            paperFormat = new Paper(
                    new Length(readDouble(prefs, PREFIX + "PAPER-WIDTH", 20), lengthUnit),
                    new Length(readDouble(prefs, PREFIX + "PAPER-HEIGHT", 20), lengthUnit),
                    new Length(10, LengthUnit.MILLIMETER));
        }
        // Margins

        Length left = new Length(readDouble(prefs, PREFIX + "PAPER-MARGIN_LEFT",
                paperFormat.getLeft().getValue(lengthUnit)), lengthUnit);
        // Like the left margin, each side defaults to the chosen format's own margin converted
        // into the stored unit, so a missing key leaves that side unchanged.
        Length right = new Length(readDouble(prefs, PREFIX + "PAPER-MARGIN_RIGHT",
                paperFormat.getRight().getValue(lengthUnit)), lengthUnit);
        Length top = new Length(readDouble(prefs, PREFIX + "PAPER-MARGIN_TOP",
                paperFormat.getTop().getValue(lengthUnit)), lengthUnit);
        Length bottom = new Length(readDouble(prefs, PREFIX + "PAPER-MARGIN_BOTTOM",
                paperFormat.getBottom().getValue(lengthUnit)), lengthUnit);

        // Rebuilds the format with the four loaded margins while keeping the rest of it; the
        // margin setters use the same construction.
        paperFormat = new Paper(paperFormat, left, right, top, bottom);

        // Align & Rotate
        horizontalAlignment = readInt(prefs, PROP_HORIZONTAL_ALIGNMENT,
                horizontalAlignment);
        verticalAlignment = readInt(prefs, PROP_VERTICAL_ALIGNMENT,
                verticalAlignment);
        rotation = readBoolean(prefs, PROP_ROTATION, rotation);
        monochrome = readBoolean(prefs, PROP_MONOCHROME, monochrome);
        epsOutput = readBoolean(prefs, PREFIX + "EPS_OUTPUT", epsOutput);
        // Preview
        previewLines = readInt(prefs, PREFIX + "PREVIEW.LINES", previewLines);
        // Strichstärke
        lineWidth = new Length(readDouble(prefs, PREFIX + "LINE_WIDTH",
                DEFAULT_LINE_WIDTH.getValue(lengthUnit)), lengthUnit);
    }

    /**
     * Kopiert bekannte Werte aus einem anderen PrintSettings-Objekt
     *
     * @param ps Objekt, dessen Werte abgefragt werden
     */
    public PrintSettings(PrintSettings ps)
    {
        // Copies references, so both objects share the same format, unit, painter and length
        // objects. Listeners are not carried over, because changeSupport stays null in the copy
        // until addChangeListener is called.
        file = ps.file;
        command = ps.command;
        fileOrCommand = ps.fileOrCommand;
        paperFormat = ps.paperFormat;
        horizontalAlignment = ps.horizontalAlignment;
        verticalAlignment = ps.verticalAlignment;
        rotation = ps.rotation;
        monochrome = ps.monochrome;
        lengthUnit = ps.lengthUnit;
        aspectRatio = ps.aspectRatio;
        temporaryPainter = ps.temporaryPainter;
        previewLines = ps.previewLines;
        lineWidth = ps.lineWidth;
    }

    /**
     * Both start empty, and setFile and setCommand reject null.
     */
    private String file = "";
    private String command = "";
    private boolean fileOrCommand;

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        // Null is rejected before the comparison, and a string equal to the current one fires
        // nothing.
        if (file == null)
            throw new IllegalArgumentException("null path not allowed");
        if (!file.equals(this.file))
        {
            String str = this.file;

            this.file = file;
            // The old value is captured before the assignment, so the event can carry both values.
            fireChange(PROP_FILE, str, file);
        }
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        if (command == null)
            throw new IllegalArgumentException("null path not allowed");
        if (!command.equals(this.command))
        {
            String str = this.command;

            this.command = command;
            fireChange(PROP_COMMAND, str, command);
        }
    }

    public boolean isFileOrCommand()
    {
        return fileOrCommand;
    }

    public void setFileOrCommand(boolean fileOrCommand)
    {
        if (fileOrCommand != this.fileOrCommand)
        {
            this.fileOrCommand = fileOrCommand;
            // The branch runs only when the values differ, so the old value is always the negation
            // of the new one.
            fireBooleanChange(PROP_FILE_OR_COMMAND, !fileOrCommand, fileOrCommand);
        }
    }

    private PageSpec paperFormat;
    /**
     * Transient and absent from Preferences, so it is 0.0 in every new or deserialised object
     * until setAspectRatio is called.
     */
    private transient double aspectRatio;

    public double getAspectRatio()
    {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio)
    {
        // This is an exact double comparison; NaN never equals itself, so setting NaN fires an
        // event every time.
        if (this.aspectRatio != aspectRatio)
        {
            double ar = this.aspectRatio;

            this.aspectRatio = aspectRatio;
            fireDoubleChange(PROP_ASPECT_RATIO, ar, aspectRatio);
        }
    }

    /**
     * Transient, so a deserialised object has no painter and PagePreview falls back to its crossed
     * rectangle.
     */
    private transient HitTester temporaryPainter;

    public HitTester getTemporaryPainter()
    {
        return temporaryPainter;
    }

    public void setTemporaryPainter(HitTester painter)
    {
        // Compared by identity, so an equal but distinct painter object still fires a change.
        if (this.temporaryPainter != painter)
        {
            HitTester painter1 = this.temporaryPainter;

            this.temporaryPainter = painter;
            fireChange(PROP_TEMPORARY_PAINTER, painter1, painter);
        }
    }

    /** Ausrichtung: -1 links, 0 zentriert, 1 rechts. */
    private int horizontalAlignment = 0;

    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment)
    {
        if (horizontalAlignment != this.horizontalAlignment)
        {
            // Only -1, 0 and 1 pass; any other value throws IllegalArgumentException. The check
            // follows the equality test, so passing the current value returns immediately.
            switch (horizontalAlignment)
            {
                case -1:
                case 0:
                case 1:
                    int align = this.horizontalAlignment;

                    this.horizontalAlignment = horizontalAlignment;
                    fireIntChange(PROP_HORIZONTAL_ALIGNMENT, align, horizontalAlignment);
                    break;

                default:
                    throw new IllegalArgumentException("align="
                            + horizontalAlignment);
            }
        }
    }

    /** Ausrichtung: -1 oben, 0 zentriert, 1 unten. */
    private int verticalAlignment = 0;

    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment)
    {
        if (verticalAlignment != this.verticalAlignment)
        {
            // Same rule as the horizontal setter: only -1, 0 and 1 are accepted, and any other
            // differing value throws.
            switch (verticalAlignment)
            {
                case -1:
                case 0:
                case 1:
                    int align = this.verticalAlignment;

                    this.verticalAlignment = verticalAlignment;
                    fireIntChange(PROP_VERTICAL_ALIGNMENT, align, verticalAlignment);
                    break;

                default:
                    throw new IllegalArgumentException("align="
                            + verticalAlignment);
            }
        }
    }

    public PageSpec getPaperFormat()
    {
        return paperFormat;
    }

    public void setPaperFormat(PageSpec pf)
    {
        if (pf == null)
            throw new IllegalArgumentException("pf may not be null!");
        // Compared with equals, so an equal format fires nothing; PagePreview repaints on
        // PROP_PAPER.
        if (!pf.equals(this.paperFormat))
        {
            PageSpec pf2 = this.paperFormat;

            this.paperFormat = pf;
            fireChange(PROP_PAPER, pf2, pf);
        }
    }

    public Length getLeftMargin()
    {
        // Margins are stored inside the page format itself, not in separate fields.
        return this.paperFormat.getLeft();
    }

    public void setLeftMargin(Length margin)
    {
        if (margin == null)
            throw new IllegalArgumentException("null margin not allowed!");
        // Replaces the whole format through setPaperFormat with only the left side changed, so
        // listeners receive PROP_PAPER rather than a margin-specific property.
        if (!this.paperFormat.getLeft().equals(margin))
        {
            setPaperFormat(new Paper(paperFormat,
                    margin,
                    this.paperFormat.getRight(),
                    this.paperFormat.getTop(),
                    this.paperFormat.getBottom()));
        }
    }

    public Length getRightMargin()
    {
        return this.paperFormat.getRight();
    }

    public void setRightMargin(Length margin)
    {
        if (margin == null)
            throw new IllegalArgumentException("null margin not allowed!");
        // Same scheme as the left margin: a new format with only the right side replaced, reported
        // as PROP_PAPER.
        if (!this.paperFormat.getRight().equals(margin))
        {
            setPaperFormat(new Paper(paperFormat,
                    this.paperFormat.getLeft(),
                    margin,
                    this.paperFormat.getTop(),
                    this.paperFormat.getBottom()));
        }
    }

    public Length getTopMargin()
    {
        return this.paperFormat.getTop();
    }

    public void setTopMargin(Length margin)
    {
        if (margin == null)
            throw new IllegalArgumentException("null margin not allowed!");
        // A new format with only the top margin replaced, reported through setPaperFormat as
        // PROP_PAPER.
        if (!this.paperFormat.getTop().equals(margin))
        {
            setPaperFormat(new Paper(paperFormat,
                    this.paperFormat.getLeft(),
                    this.paperFormat.getRight(),
                    margin,
                    this.paperFormat.getBottom()));
        }
    }

    public Length getBottomMargin()
    {
        return this.paperFormat.getBottom();
    }

    public void setBottomMargin(Length margin)
    {
        if (margin == null)
            throw new IllegalArgumentException("null margin not allowed!");
        // A new format with only the bottom margin replaced, reported through setPaperFormat as
        // PROP_PAPER.
        if (!this.paperFormat.getBottom().equals(margin))
        {
            setPaperFormat(new Paper(paperFormat,
                    this.paperFormat.getLeft(),
                    this.paperFormat.getRight(),
                    this.paperFormat.getTop(),
                    margin));
        }
    }

    private boolean rotation;

    public boolean isRotation()
    {
        return rotation;
    }

    public void setRotation(boolean rotation)
    {
        if (rotation != this.rotation)
        {
            // When rotation is true, PagePreview inverts the aspect ratio and turns the canvas a
            // quarter turn.
            this.rotation = rotation;
            fireBooleanChange(PROP_ROTATION, !rotation, rotation);
        }
    }

    /**
     * Monochrome is on by default and is passed straight to the painter by PagePreview.
     */
    private boolean monochrome = true;

    public boolean isMonochrome()
    {
        return monochrome;
    }

    public void setMonochrome(boolean monochrome)
    {
        if (monochrome != this.monochrome)
        {
            this.monochrome = monochrome;
            fireBooleanChange(PROP_MONOCHROME, !monochrome, monochrome);
        }
    }

    /**
     * Millimetres by default; the Preferences constructor replaces this with the stored unit name,
     * defaulting to mm.
     */
    private LengthUnit lengthUnit = LengthUnit.MILLIMETER;

    public LengthUnit getLengthUnit()
    {
        return lengthUnit;
    }

    public void setLengthUnit(LengthUnit lengthUnit)
    {
        if (lengthUnit == null)
            throw new IllegalArgumentException("unit may not be null!");
        // Changing the unit does not convert any stored lengths, since each Length keeps its own
        // unit. It changes only how values are written by savePreferences and shown by the panel
        // through UnitChangeListener.
        if (!lengthUnit.equals(this.lengthUnit))
        {
            LengthUnit unit = this.lengthUnit;

            this.lengthUnit = lengthUnit;
            fireChange(PROP_LENGTH_UNIT, unit, lengthUnit);
        }
    }

    /**
     * EPS-Ausgabe?
     */
    private boolean epsOutput;

    /**
     * Anzahl Linien in der Preview.
     */
    private int previewLines = PagePreview.reduceLinesThreshold;

    /**
     * No setter exists; the value comes from the field default or from the preference read in the
     * constructor.
     */
    public int getPreviewLines()
    {
        return this.previewLines;
    }


    /**
     * Strichst&auml;rke beim Drucken.
     */
    private Length lineWidth = DEFAULT_LINE_WIDTH;

    public Length getLineWidth()
    {
        return this.lineWidth;
    }

    //**********************************************************************
    // Property-Change-Support
    //**********************************************************************
    private transient PropertyChangeSupport changeSupport = null;

    /**
     * The support object is created on first registration, and a null listener is ignored without
     * creating it.
     */
    public synchronized void addChangeListener(PropertyChangeListener listener)
    {
        if (listener == null)
            return;
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removeChangeListener(PropertyChangeListener listener)
    {
        if (listener == null)
            return;
        // Removing before any registration does nothing.
        if (changeSupport == null)
            return;
        changeSupport.removePropertyChangeListener(listener);
    }

    protected void fireBooleanChange(String prop, boolean oldValue, boolean newValue)
    {
        // Uses the shared Boolean constants instead of creating new wrapper objects.
        fireChange(prop,
                oldValue ? Boolean.TRUE : Boolean.FALSE,
                newValue ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void fireIntChange(String prop, int oldValue, int newValue)
    {
        // The values are boxed because PropertyChangeSupport works with objects; it skips the
        // event when the old and new values are equal and non-null.
        fireChange(prop,
                new Integer(oldValue),
                new Integer(newValue));
    }

    protected void fireDoubleChange(String prop, double oldValue, double newValue)
    {
        fireChange(prop,
                new Double(oldValue),
                new Double(newValue));
    }

    protected void fireChange(String prop, Object oldValue, Object newValue)
    {
        PropertyChangeSupport cs;

        // Reads the field once into a local; without any registration, changes are not reported at
        // all.
        if ((cs = this.changeSupport) == null)
            return;
        cs.firePropertyChange(prop, oldValue, newValue);
    }

    //**********************************************************************
    // Save-Preferences
    //**********************************************************************

    /**
     * Speichert Preferences-Daten.
     *
     * @param prefs Haupt-Knoten f&uuml;r Preferences
     * @see #PrintSettings(java.util.prefs.Preferences)
     */
    public void savePreferences(Preferences prefs)
    {
        // A null node saves nothing.
        if (prefs != null)
        {
            prefs.put(PROP_FILE, this.file);
            prefs.put(PROP_COMMAND, this.command);
            prefs.putBoolean(PROP_FILE_OR_COMMAND, this.fileOrCommand);

            // Saved through toString; the constructor reads it back with LengthUnit.fromName.
            prefs.put(PROP_LENGTH_UNIT, this.lengthUnit.toString());

            // A named format is saved by name only, and its size comes back from the format lookup
            // on load.
            if (paperFormat.getName() != null)
            {
                prefs.put(PREFIX + "PAPER-NAME", paperFormat.getName());
            }
            else
            {
                // An empty name matches no format, so the size below is read back instead of the
                // default A4 or an earlier format's name.
                prefs.put(PREFIX + "PAPER-NAME", "");
                // Written in the current unit, which is the unit the constructor reads before it
                // interprets these values.
                prefs.putDouble(PREFIX + "PAPER-WIDTH",
                        paperFormat.getWidth().getValue(this.lengthUnit));
                prefs.putDouble(PREFIX + "PAPER-HEIGHT",
                        paperFormat.getHeight().getValue(this.lengthUnit));
            }
            // Margins
            prefs.putDouble(PREFIX + "PAPER-MARGIN_LEFT",
                    paperFormat.getLeft().getValue(this.lengthUnit));
            // Margins are saved for every format, named or not, so custom margins on a named
            // format survive a reload.
            prefs.putDouble(PREFIX + "PAPER-MARGIN_RIGHT",
                    paperFormat.getRight().getValue(this.lengthUnit));
            prefs.putDouble(PREFIX + "PAPER-MARGIN_TOP",
                    paperFormat.getTop().getValue(this.lengthUnit));
            prefs.putDouble(PREFIX + "PAPER-MARGIN_BOTTOM",
                    paperFormat.getBottom().getValue(this.lengthUnit));

            // Align & rotate
            prefs.putInt(PROP_HORIZONTAL_ALIGNMENT,
                    horizontalAlignment);
            prefs.putInt(PROP_VERTICAL_ALIGNMENT,
                    verticalAlignment);
            prefs.putBoolean(PROP_ROTATION, rotation);
            prefs.putBoolean(PROP_MONOCHROME, monochrome);
            // EPS
            prefs.putBoolean(PREFIX + "EPS_OUTPUT", epsOutput);
        }
    }
}
