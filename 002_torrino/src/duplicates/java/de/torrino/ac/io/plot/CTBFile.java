/*
 * Loads a plot style table from a stream, a file or a file name. PIAFile reads the raw content,
 * its version tag must be CTBVER1, and the text part is parsed into a node tree. Data children of
 * the root set the scalar settings, and a data child with an unknown name aborts with IOException.
 * Node children fill the plot style list and the custom line weight list, and node children with
 * other names are ignored. Each plot style child becomes a PlotStyleEntry that reads its own
 * values by key from its node.
 */
package de.torrino.ac.io.plot;

import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.PlotSettings;
import de.torrino.ac.io.plot.PIAFile.DataEntry;
import de.torrino.ac.io.plot.PIAFile.Entry;
import de.torrino.ac.io.plot.PIAFile.EntryType;
import de.torrino.ac.io.plot.PIAFile.NodeEntry;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;
import de.torrino.generics.Pair;
import de.torrino.util.EnumBitMask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CTBFile {
    private static final String VERSION_1 = "CTBVER1";
    /**
     * Header bytes built from the version tag; the one array is shared by all instances, so
     * callers only ever get copies of it.
     */
    private static final byte[] MAGIC = PIAFile.createMagicHeaderBytes(VERSION_1);

    @NotNull
    public static Collection<byte[]> getMagicFileHeaders() {
        // Cloning hands the caller a separate array, so changing it cannot alter MAGIC for later
        // callers.
        return Collections.singleton(MAGIC.clone());
    }

    /**
     * Parses directly from the given stream, without adding a buffer in front of it.
     */
    public CTBFile(@NotNull InputStream individualSource) throws IOException {
        read(individualSource);
    }

    public CTBFile(@NotNull File source) throws IOException {
        // Both streams are closed by try-with-resources, also when read throws.
        try (InputStream is = Files.newInputStream(source.toPath())) {
            try (InputStream bis = new BufferedInputStream(is)) {
                read(bis);
            }
        }
    }

    public CTBFile(@NotNull String fileName) throws IOException {
        this(new File(fileName));
    }

    /**
     * Field initializers run before any constructor body, so these defaults are in place before
     * read overwrites them; a table that lacks an entry keeps the default shown here.
     */
    @NotNull
    private String description = "";
    private double scaleFactor = 1.0;
    private boolean applyScaleFactor = false;
    // aci_table_available: expected to be always true
    @NotNull
    private PlotSettings.PlotPaperUnits customLineWeightDisplayUnits = PlotSettings.PlotPaperUnits.Millimeters;

    /**
     * Both lists stay null unless the tree holds a plot_style or a custom_lineweight_table node.
     */
    private List<PlotStyleEntry> plotStyles;
    private List<Double> customLineWeights;

    private void read(@NotNull InputStream individualSource) throws IOException {
        // first read all data
        final Pair<String, String> encoded = PIAFile.readDataFrom(individualSource);
        // The pair's second element is the version tag, and its first is the text content parsed
        // further down.
        final String version = encoded.second;

        if (!VERSION_1.equals(version)) {
            throw new IOException("Unsupported content version '" + version + "'!");
        }

        final NodeEntry root = PIAFile.textDataToNodeTree(encoded.first);
        for (Entry e : root.values()) {
            if (e.getEntryType() == EntryType.Data) {
                final DataEntry de = (DataEntry) e;
                switch (e.getName()) {
                    case "description":
                        description = de.stringValue();
                        break;

                    case "aci_table_available":
                        // The value is read only to feed the assert, so a false value is caught
                        // only when assertions are enabled.
                        final boolean always_true = de.booleanValue();
                        assert always_true;
                        break;

                    case "scale_factor":
                        scaleFactor = de.doubleValue();
                        break;

                    case "apply_factor":
                        applyScaleFactor = de.booleanValue();
                        break;

                    case "custom_lineweight_display_units":
                        // The stored integer is used as an ordinal of PlotPaperUnits, and the
                        // current value, Millimeters unless set earlier, is passed as the
                        // fallback.
                        customLineWeightDisplayUnits =
                                Enums.getEnumFromOrdinal(PlotSettings.PlotPaperUnits.values(),
                                        de.intValue(), customLineWeightDisplayUnits);
                        break;

                    default:
                        throw new IOException("Unexpected entry with name '" + e.getName() + "'!");
                }
            } else {
                final NodeEntry ne = (NodeEntry) e;
                // Unlike data children, node children whose names match none of the cases below
                // fall through without error.
                switch (e.getName()) {
                    case "aci_table":
                        readAciTable(ne);
                        break;

                    case "plot_style":
                        plotStyles = readPlotStyle(ne);
                        break;

                    case "custom_lineweight_table":
                        customLineWeights = readLineWeights(ne);
                        break;
                }
            }
        }
    }

    private void readAciTable(@NotNull NodeEntry node) {
        // not yet implemented
    }

    @NotNull
    private List<PlotStyleEntry> readPlotStyle(@NotNull NodeEntry node) throws IOException {
        // The 256 is only an initial capacity; the list grows if the table has more entries.
        final List<PlotStyleEntry> ret = new ArrayList<>(256);
        for (Entry e : node.values()) {
            if (e.getEntryType() != EntryType.Node) {
                throw new IOException(String.format("Indexed entry %s in plot style is not a node!", e.getName()));
            }
            // Children must come in index order and be named by position, so the third child must
            // be named 2; this is checked only with assertions enabled.
            assert e.getName().equals(Integer.toString(ret.size()));
            // The current list size becomes the entry's index, so the first child gets 0.
            ret.add(new PlotStyleEntry(ret.size(), (NodeEntry) e));
        }

        return ret;
    }

    @NotNull
    private List<Double> readLineWeights(@NotNull NodeEntry node) throws IOException {
        // Same positional scheme as the plot styles, with each data child giving one weight in
        // list order.
        final List<Double> ret = new ArrayList<>(LineWeight.NUMBER_OF_PHYSICAL_LINEWEIGHTS);
        for (Entry e : node.values()) {
            if (e.getEntryType() != EntryType.Data) {
                throw new IOException(String.format("Indexed entry %s in line weight table is not a data node!", e.getName()));
            }
            assert e.getName().equals(Integer.toString(ret.size()));
            ret.add(((DataEntry) e).doubleValue());
        }

        return ret;
    }

    public static void main(String[] args) {
        // Parses each argument as a file name; a failure prints its stack trace and the loop goes
        // on with the next argument.
        for (String arg : args) {
            try {
                new CTBFile(arg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-static inner class, so each entry is bound to the CTBFile instance that created it.
     */
    public class PlotStyleEntry {
        private final int index;
        @NotNull
        private final String name;
        @NotNull
        private String localizedName;
        @NotNull
        private String description;
        private int color;
        @NotNull
        private EnumBitMask<ColorPolicyFlags> colorPolicy;
        private int physicalPenNumber;
        private int virtualPenNumber;
        private int screening;
        private double linePatternSize;
        @NotNull
        private PlotLinePattern linePattern;
        private boolean adaptiveLineType;
        private int lineWeightIndex;
        @NotNull
        private PlotFillStyle fillStyle;
        @NotNull
        private PlotLineCaps capsStyle;
        @NotNull
        private PlotLineJoin joinStyle;

        PlotStyleEntry(int index, @NotNull NodeEntry node) throws IOException {
            this.index = index;
            name = PIAFile.stringValue(node, "name");
            localizedName = PIAFile.stringValue(node, "localized_name");
            description = PIAFile.stringValue(node, "description");
            color = PIAFile.intValue(node, "color");
            // The stored integer is converted into a set of color policy flags.
            colorPolicy = ColorPolicyFlags.fromInternal(PIAFile.intValue(node, "color_policy"));
            physicalPenNumber = PIAFile.intValue(node, "physical_pen_number");
            virtualPenNumber = PIAFile.intValue(node, "virtual_pen_number");
            screening = PIAFile.intValue(node, "screen");
            linePatternSize = PIAFile.doubleValue(node, "linepattern_size");
            // ByObject is passed as the fallback for the line type, just as for the fill, end and
            // join styles below.
            linePattern = PlotLinePattern.fromInternal(PIAFile.intValue(node, "linetype"), PlotLinePattern.ByObject);
            adaptiveLineType = PIAFile.booleanValue(node, "adaptive_linetype");
            lineWeightIndex = PIAFile.intValue(node, "lineweight");
            // Fill style codes go through PlotFillStyle's offset, so a stored 64 gives Solid.
            fillStyle = PlotFillStyle.fromInternal(PIAFile.intValue(node, "fill_style"), PlotFillStyle.ByObject);
            capsStyle = PlotLineCaps.fromInternal(PIAFile.intValue(node, "end_style"), PlotLineCaps.ByObject);
            joinStyle = PlotLineJoin.fromInternal(PIAFile.intValue(node, "join_style"), PlotLineJoin.ByObject);
        }

        /**
         * Builds a default entry for an index without any node data; fields not set here keep
         * Java's zero defaults.
         */
        PlotStyleEntry(int index) {
            this.index = index;
            // Names count from one, so index 0 gets Color_1.
            name = localizedName = "Color_" + (index + 1);
            description = "";
            color = -1;
            colorPolicy = ColorPolicyFlags.DITHERING;
            linePatternSize = 1.0;
            linePattern = PlotLinePattern.ByObject;
            adaptiveLineType = false;
            lineWeightIndex = 0;
            fillStyle = PlotFillStyle.ByObject;
            capsStyle = PlotLineCaps.ByObject;
            joinStyle = PlotLineJoin.ByObject;
        }
    }
}
