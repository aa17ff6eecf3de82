/*
 * Reads a color table file. read gets the text and version through PIAFile, accepts only VERSION_1
 * and parses the text into a node tree. It then walks the root's entries, storing data entries in
 * the table-wide fields and handing the plot_style and custom_lineweight_table nodes to helpers
 * that turn their numbered children into lists. PlotStyleEntry is an inner class with one instance
 * created per numbered plot style node. All state is filled during construction, and each list
 * stays null when its node is absent.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.io.plot.PIAFile.DataEntry;
import de.torrino.ac.io.plot.PIAFile.Entry;
import de.torrino.ac.io.plot.PIAFile.EntryType;
import de.torrino.ac.io.plot.PIAFile.NodeEntry;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.util.EnumBitMask;
import de.torrino.generics.Enums;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Class to read/represent color table [*.ctb] files.
 *
 */
public class CTBFile
{
    private static final String VERSION_1 = "CTBVER1";

    private static final byte[] MAGIC = PIAFile.createMagicHeaderBytes(VERSION_1);

    @NotNull
    public static Collection<byte[]> getMagicFileHeaders()
    {
        // A copy is returned so the shared MAGIC array used for header matching cannot be changed
        // by callers.
        return Collections.singleton(MAGIC.clone());
    }

    @NotNull private String description = "";
    /**
     * Table-wide factor from scale_factor; applyScaleFactor holds the apply_factor flag that goes
     * with it.
     */
    private double scaleFactor = 1.;
    private boolean applyScaleFactor = false;
    @NotNull
    private PlotSettings.PlotPaperUnits customLineWeightDisplayUnits =
            PlotSettings.PlotPaperUnits.Millimeters;

    /**
     * Stays null unless the file has a plot_style node; each list position equals the numbered
     * child name it came from.
     */
    private List<PlotStyleEntry> plotStyles;
    /**
     * Stays null unless the file has a custom_lineweight_table node, and holds one double per
     * numbered data entry.
     */
    private List<Double> customLineWeights;

    @SuppressWarnings("WeakerAccess")
    public class PlotStyleEntry
    {
        /**
         * Position of this style in the table, taken from its order in the plot_style node.
         */
        private final int index;

        @NotNull
        private final String name;

        @NotNull
        private String localizedName;

        @NotNull
        private String description;
        /**
         * -1 in the default constructor; otherwise the raw color integer read from the file.
         */
        private int color;

        /**
         * Flag mask decoded from color_policy; the default mask holds only Dithering.
         */
        @NotNull
        private EnumBitMask<ColorPolicyFlags> colorPolicy;

        private int physicalPenNumber;
        private int virtualPenNumber;
        private int screening;

        private double linePatternSize;

        @NotNull
        private PlotLinePattern linePattern;

        private boolean adaptiveLineType;

        /** Line weight referenced by index */
        private int lineWeightIndex;

        @NotNull
        private PlotFillStyle fillStyle;

        @NotNull
        private PlotLineCaps capsStyle;

        @NotNull
        private PlotLineJoin joinStyle;

        /**
         * Builds the default style for a slot. The name is one-based, so index 0 gets "Color_1",
         * and the pen numbers and screening are left at 0.
         */
        PlotStyleEntry(int index)
        {
            this.index = index;
            this.name = this.localizedName = "Color_" + (index + 1);
            description = "";
            color = -1;

            colorPolicy = ColorPolicyFlags.DITHERING;
            linePatternSize = 1.;
            linePattern = PlotLinePattern.ByObject;
            adaptiveLineType = false;
            lineWeightIndex = 0;
            fillStyle = PlotFillStyle.ByObject;
            capsStyle = PlotLineCaps.ByObject;
            joinStyle = PlotLineJoin.ByObject;
        }

        /**
         * Reads every field from named children of the style node through the PIAFile helpers. The
         * enum fields pass ByObject as the fallback choice to their fromInternal conversion.
         */
        PlotStyleEntry(int index, @NotNull PIAFile.NodeEntry entry)
                throws IOException
        {
            this.index = index;

            name = PIAFile.stringValue(entry, "name");
            localizedName = PIAFile.stringValue(entry, "localized_name");
            description = PIAFile.stringValue(entry, "description");
            color = PIAFile.intValue(entry, "color");

            // The raw integer is decoded as a 16-bit flag mask.
            colorPolicy = ColorPolicyFlags.fromInternal(PIAFile.intValue(entry, "color_policy"));
            physicalPenNumber = PIAFile.intValue(entry, "physical_pen_number");
            virtualPenNumber = PIAFile.intValue(entry, "virtual_pen_number");
            screening = PIAFile.intValue(entry, "screen");
            linePatternSize = PIAFile.doubleValue(entry, "linepattern_size");
            linePattern = PlotLinePattern.fromInternal(PIAFile.intValue(entry, "linetype"), PlotLinePattern.ByObject);
            adaptiveLineType = PIAFile.booleanValue(entry, "adaptive_linetype");
            lineWeightIndex = PIAFile.intValue(entry, "lineweight");
            fillStyle = PlotFillStyle.fromInternal(PIAFile.intValue(entry, "fill_style"), PlotFillStyle.ByObject);
            capsStyle = PlotLineCaps.fromInternal(PIAFile.intValue(entry, "end_style"), PlotLineCaps.ByObject);
            joinStyle = PlotLineJoin.fromInternal(PIAFile.intValue(entry, "join_style"), PlotLineJoin.ByObject);
        }
    }

    public CTBFile(@NotNull InputStream in)
            throws IOException
    {
        read(in);
    }

    public CTBFile(@NotNull File f)
            throws IOException
    {
        try (InputStream in = new FileInputStream(f))
        {
            try (BufferedInputStream bin = new BufferedInputStream(in))
            {
                read(bin);
            }
        }
    }

    public CTBFile(@NotNull String fileName)
            throws IOException
    {
        this(new File(fileName));
    }

    private void read(@NotNull InputStream in)
            throws IOException
    {
        final Pair<String> pair = PIAFile.readDataFrom(in);
        final String version = pair.second;
        // The version is checked before parsing, so a file of another version is rejected without
        // building the tree.
        if (!VERSION_1.equals(version))
        {
            throw new IOException("Unsupported content version '" + version + "'!");
        }
        final NodeEntry root = PIAFile.textDataToNodeTree(pair.first);
        for (Entry entry : root.values())
        {
            // Each root entry is either data or a node, and the casts in both branches rely on
            // that split.
            if (entry.getEntryType() == EntryType.Data)
            {
                final DataEntry dentry = (DataEntry)entry;
                switch (entry.getName())
                {
                    case "description":
                        description = dentry.stringValue();
                        break;
                    case "aci_table_available":
                        // With assertions enabled, a false value stops reading with an
                        // AssertionError; otherwise the value is read and ignored.
                        boolean aci_table_available = dentry.booleanValue();
                        assert aci_table_available;
                        break;
                    case "scale_factor":
                        scaleFactor = dentry.doubleValue();
                        break;
                    case "apply_factor":
                        applyScaleFactor = dentry.booleanValue();
                        break;
                    case "custom_lineweight_display_units":
                        // The stored integer is used as an ordinal into PlotPaperUnits. The
                        // current value, Millimeters unless set earlier, is passed as the
                        // fallback.
                        customLineWeightDisplayUnits =
                                Enums.getEnumFromOrdinal(PlotSettings.PlotPaperUnits.values(),
                                         dentry.intValue(), customLineWeightDisplayUnits);
                        break;
                    default:
                        // An unknown data entry aborts the whole read, while an unknown node entry
                        // in the branch below is passed over.
                        throw new IOException("Unexpected entry with name '" + entry.getName() + "'!");
                }
            }
            else
            {
                final NodeEntry nentry = (NodeEntry)entry;
                switch (entry.getName())
                {
                    case "aci_table":
                        readAciTable(nentry);
                        break;
                    case "plot_style":
                        plotStyles = readPlotStyle(nentry);
                        break;
                    case "custom_lineweight_table":
                        customLineWeights = readLineWeights(nentry);
                        break;
                }
            }
        }
    }

    private void readAciTable(@NotNull NodeEntry aciEntry)
    {

    }

    @NotNull
    private List<PlotStyleEntry> readPlotStyle(@NotNull NodeEntry nodeEntry)
            throws IOException
    {
        List<PlotStyleEntry> plotStyles = new ArrayList<>(256);
        for (Entry entry : nodeEntry.values())
        {
            if (entry.getEntryType() != EntryType.Node)
            {
                throw new IOException(String.format("Indexed entry %s in plot style is not a node!", entry.getName()));
            }
            // Children are expected to be named "0", "1", ... in order. With assertions enabled, a
            // gap or reordering fails here, and the list position becomes the style's index.
            assert (entry.getName().equals(Integer.toString(plotStyles.size())));
            plotStyles.add(new PlotStyleEntry(plotStyles.size(), (NodeEntry)entry));
        }
        return plotStyles;
    }

    @NotNull
    private List<Double> readLineWeights(@NotNull NodeEntry nodeEntry)
            throws IOException
    {
        // This is the initial capacity only; the list grows to however many entries the node
        // holds.
        List<Double> lineWeights = new ArrayList<>(LineWeight.NUMBER_OF_PHYSICAL_LINEWEIGHTS);
        for (Entry entry : nodeEntry.values())
        {
            if (entry.getEntryType() != EntryType.Data)
            {
                throw new IOException(String.format("Indexed entry %s in line weight table is not a data node!", entry.getName()));
            }
            assert (entry.getName().equals(Integer.toString(lineWeights.size())));
            // Each numbered child contributes one weight, so list index n holds the value of child
            // "n".
            lineWeights.add(((DataEntry)entry).doubleValue());
        }
        return lineWeights;
    }

    public static void main(String[] args)
    {
        for (String file : args)
        {
            try
            {
                // The object is built only to parse and check the file. A failure is printed, and
                // the loop moves on to the next argument.
                new CTBFile(file);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
