package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Cell style definition.
 */
public class TableCellStyle extends ContentFormat
implements StackedDxfIOInterface {
    /**
     * Object marker prefix for title cells.
     */
    public static final String NAME_TITLE = "_TITLE";
    /**
     * Index for title cells.
     */
    public static final int INDEX_TITLE = 1;
    /**
     * Object marker prefix for header cells.
     */
    public static final String NAME_HEADER = "_HEADER";
    /**
     * Index for header cells.
     */
    public static final int INDEX_HEADER = 2;
    /**
     * Object marker prefix for data cells.
     */
    public static final String NAME_DATA = "_DATA";
    /**
     * Index for data cells.
     */
    public static final int INDEX_DATA = 3;
    /**
     * Table-wide style entry, next to the title, header and data indices 1 to 3.
     */
    public static final String NAME_TABLE = "Table";
    public static final int INDEX_TABLE = 4;

    /**
     * {@code TABLEFORMAT}
     */
    public static final String DATA_ID = "TABLEFORMAT";

    public static final String DATA_BEGIN = "TABLEFORMAT_BEGIN";
    public static final String DATA_END = "TABLEFORMAT_END";

    public static final String NAME = "TABLEFORMAT";

    private String name;
    @NotNull
    private CellStyleType type;
    private ContentFormat overrides;
    private MarginFormat marginFormat;
    @NotNull
    private Collection<EdgeFormat> edgeOverrides;
    private AcColor backgroundColor;
    @NotNull
    private EnumBitMask<ContentLayoutFlags> contentLayoutFlags = ContentLayoutFlags.FLOW;   // default: flow
    @NotNull
    private EnumBitMask<ContentFormatOverrideFlags> mergeFlags = ContentFormatOverrideFlags.NONE;

    /**
     * Construct table cell style with given type and default name.
     * @param type The type of this table cell style.
     */
    public TableCellStyle(@NotNull CellStyleType type) {
    	// Default name is the type marker followed by "TABLEFORMAT", e.g. marker "_TITLE" gives
    	// "_TITLETABLEFORMAT".
    	this(type, type.getMarker() + NAME);
    }

    /**
     * Construct table cell style with given type and name.
     * @param type The type of this table cell style.
     * @param name The name of this table cell style.
     */
    public TableCellStyle(@NotNull CellStyleType type, @NotNull String name) {
        this.type = type;
        this.name = name;
        this.edgeOverrides = new LinkedList<>();
    }

    /**
     * ctor for cloning
     */
    public TableCellStyle(@NotNull TableCellStyle other, @NotNull CloneContext context) {
        super(other, context);

        this.type = other.type;
        this.name = other.name;

        if(other.overrides != null) {
            this.overrides = new ContentFormat(other.overrides, context);
        }
        if(other.marginFormat != null) {
            this.marginFormat = new MarginFormat(other.marginFormat);
        }
        // An empty source gets a fresh LinkedList instead of a zero-sized ArrayList; each edge
        // format is deep-cloned, never shared.
        if(other.edgeOverrides.isEmpty()) {
            this.edgeOverrides = new LinkedList<>();
        } else {
            this.edgeOverrides = new ArrayList<>(other.edgeOverrides.size());
            for(EdgeFormat ef : other.edgeOverrides) {
                this.edgeOverrides.add(new EdgeFormat(ef, context));
            }
        }
        // The merge and content layout flag masks are shared with the source, not copied.
        this.mergeFlags = other.mergeFlags;
        this.contentLayoutFlags = other.contentLayoutFlags;
        this.backgroundColor = other.getBackgroundColor();
    }

    /**
     * Replaces this style's state with a deep copy of the other's; overrides and margin format are
     * kept unchanged when the other has none.
     */
    public void setFrom(@NotNull TableCellStyle other, @NotNull CloneContext context) {
        super.setFrom(other, context);

        this.type = other.type;
        this.name = other.name;

        if(other.overrides != null) {
            this.overrides = new ContentFormat(other.overrides, context);
        }
        if(other.marginFormat != null) {
            this.marginFormat = new MarginFormat(other.marginFormat);
        }
        if(other.edgeOverrides.isEmpty()) {
            this.edgeOverrides = new LinkedList<>();
        } else {
            this.edgeOverrides = new ArrayList<>(other.edgeOverrides.size());
            for(EdgeFormat ef : other.edgeOverrides) {
                this.edgeOverrides.add(new EdgeFormat(ef, context));
            }
        }
        this.mergeFlags = other.mergeFlags;
        this.contentLayoutFlags = other.contentLayoutFlags;
        this.backgroundColor = other.getBackgroundColor();
    }

    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        super.collectReferences(collector);
        if(overrides != null) {
            overrides.collectReferences(collector);
        }
        edgeOverrides.forEach(format -> format.collectReferences(collector));
    }

    @NotNull
    @Override
    public TableCellStyle getDeepClone(@NotNull CloneContext context) {
        return new TableCellStyle(this, context);
    }

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch(groupCode) {
            // The override object is created only for a true flag, so group 300 and
            // CONTENTFORMAT_BEGIN later find a target.
            case 170:       // has overrides (bool)
                this.overrides = value != 0 ? new ContentFormat() : null;
                return true;
            case 171:       // has margin format (bool)
                // Only a true flag creates a margin format and hands following groups to it until
                // it pops itself.
                if(value != 0) {
                    this.marginFormat = new MarginFormat();
                    StackedIOHelper.pushActiveReader(state, marginFormat);
                }
                return true;
            default:
                return super.setGroup(groupCode, value, state);
        }
	}

	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        switch(groupCode) {
            case 90:        // CellStyleType as int (this MUST match)
                // The read is accepted only if the stored type's ordinal equals the value; a
                // mismatch returns false.
                return value == this.type.ordinal();
            case 94:        // number of edge overrides (32bit int)
                // The count itself is ignored; edges are collected by the following 95 groups into
                // a fresh list.
                this.edgeOverrides = new ArrayList<>();
                return true;
            case 95:        // single edge override 32bit int internal flags:
                {
                    // Each edge override gets its own reader, pushed so the groups after 95 go to
                    // it until it pops.
                    EdgeFormat ef = new EdgeFormat(state.getDrawing(), EdgeFlags.fromInternal(value));
                    this.edgeOverrides.add(ef);
                    StackedIOHelper.pushActiveReader(state, ef);
                }
                return true;
            default:
                return super.setGroup(groupCode, value, state);
        }
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 1:
                if("CONTENTFORMAT_BEGIN".equals(value)) {
                    // Relies on group 170 having created the overrides before this marker arrives.
                    StackedIOHelper.pushActiveReader(state, this.overrides);
                    return true;
                }
                break;
            case 300:
                if(this.overrides != null) {
                    // Only accepted while overrides exist; otherwise the group falls through to
                    // the parent reader.
                    return "CONTENTFORMAT".equals(value);
                }
                break;
            case 309:
                // Only the TABLEFORMAT_END marker ends this block; other 309 values go to the
                // parent reader.
                if(value.equals(DATA_END)) {
                    StackedIOHelper.popActiveReader(state);
                    return true;
                }
                break;
            default:
                break;
        }

        return super.setGroup(groupCode, value, state);
	}

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        super.prepareWrite(preparator);
        if(this.overrides != null) {
            this.overrides.prepareWrite(preparator);
        }
        if(this.marginFormat != null) {
            this.marginFormat.prepareWrite(preparator);
        }
    }

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
	    writer.write(300, getName());
	    writer.write(1, DATA_BEGIN);

	    writer.writeInt32(90, type.ordinal());
	    // Group 170 tells readers whether the override block follows; margins and edges are only
	    // written inside it.
	    writer.write(170, overrides != null);
	    if(overrides != null) {
	        writer.write(91, getContentPropertyFlagsOverride());
	        writer.writeInt32(92, getDataTypeOverride().getInternalValue());
	        writer.writeInt16(62, getContentColorOverride().getBestMatchingColorIndex());
	        writer.writeInt32(93, getUnitTypeOverride().ordinal());
	        if(overrides != null) {
	            overrides.write(writer);
	        }
	        if(marginFormat == null) {
	            writer.write(171, false);
            } else {
                writer.write(171, true);
                marginFormat.write(writer);
            }

            // The count written here must match the number of edge blocks that follow.
            writer.writeInt32(94, edgeOverrides.size());
	        for(EdgeFormat ef : edgeOverrides) {
	            ef.write(writer);
            }
        }

	    writer.write(309, DATA_END);
	}

    /**
     * @return the type
     */
    @NotNull
    public CellStyleType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(@NotNull CellStyleType type) {
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

	/**
	 * Get the content format overrides.
	 *
	 * @return content format overrides or {@code null}
	 */
	@Nullable
	public ContentFormat getOverrides() {
		return overrides;
	}

	/**
	 * Get the content format overrides.
	 * If there are none, it is created.
	 *
	 * @return The content format overrides
	 */
	@NotNull
	public ContentFormat requireOverrides() {
		if(this.overrides == null) {
			this.overrides = new ContentFormat();
		}
		return overrides;
	}

	/**
	 * Switch the content format overrides on (creating them if there are none) or off.
	 *
	 * @param usingOverrides whether to use overrides
	 */
	public void setUsingOverrides(boolean usingOverrides) {
		this.overrides = usingOverrides ? requireOverrides() : null;
	}

	/**
	 * Get the margin format.
	 *
	 * @return The margin format or {@code null}.
	 */
	@Nullable
	public MarginFormat getMarginFormat() {
		return marginFormat;
	}

	/**
	 * Get the margin format.
	 * If there is none, it is created.
	 *
	 * @return the margin format.
	 */
	@NotNull
	public MarginFormat requireMarginFormat() {
		if(this.marginFormat == null) {
			this.marginFormat = new MarginFormat();
		}
		return marginFormat;
	}

	/**
	 * Get the collection with the edge overrides.
	 *
	 * @return edge overrides
	 */
	@NotNull
	public Collection<EdgeFormat> getEdgeOverrides() {
		return edgeOverrides;
	}

	/**
	 * Get the merge flags.
	 *
	 * @return merge flags mask
	 */
	@NotNull
	public EnumBitMask<ContentFormatOverrideFlags> getMergeFlags() {
		return mergeFlags;
	}

	/**
	 * Set the merge flags.
	 *
	 * @param mergeFlags the flags
	 */
	public void setMergeFlags(@NotNull EnumBitMask<ContentFormatOverrideFlags> mergeFlags) {
		this.mergeFlags = mergeFlags;
	}

    /**
     * Get the background color.
     * @return the color or {@code null}.
     */
    public AcColor getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the background color.
     * @param backgroundColor the color to set
     */
    public void setBackgroundColor(AcColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Get the content layout flags.
     * @return the flags
     */
    @NotNull
    public EnumBitMask<ContentLayoutFlags> getContentLayoutFlags() {
        return contentLayoutFlags;
    }

    /**
     * Set the content layout flags.
     * @param contentLayoutFlags the flags to set
     */
    public void setContentLayoutFlags(@NotNull EnumBitMask<ContentLayoutFlags> contentLayoutFlags) {
        this.contentLayoutFlags = contentLayoutFlags;
    }
}
