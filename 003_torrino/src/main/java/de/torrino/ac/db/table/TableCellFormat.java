package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Undocumented format for {@code TABLECELL}.
 */
public class TableCellFormat
implements StackedDxfIOInterface, DrawingCloneable<TableCellFormat> {
    private int unknownFlags;
    private double value40;
    private double value41;
    private int geometryDataFlags;
    private AcHandle unknownHandle;
    private CellContentGeometry cellGeometry;

    /**
     * Create {@code TABLECELLFORMAT}
     */
    public TableCellFormat() {
    }


    /**
     * ctor for cloning
     */
    protected TableCellFormat(@NotNull TableCellFormat other, @NotNull CloneContext context) {
        // Plain values are copied as is; the cell geometry is not copied, so a clone starts
        // without one.
        this.unknownFlags = other.unknownFlags;
        this.value40 = other.value40;
        this.value41 = other.value41;
        this.geometryDataFlags = other.geometryDataFlags;

        // The handle may point at an object not cloned yet; a clone listener fills it in once the
        // shared clone is created, so the field can stay null until then.
        if(other.unknownHandle != null) {
            this.unknownHandle = context.getRegisteredCloneHandle(other.unknownHandle);
            if(this.unknownHandle == null) {
                context.addCloneListener(other.unknownHandle, CloneContext.CloneCreation.SharedCreate,
                        (handle, unknownHandle ) -> this.unknownHandle = unknownHandle);
            }
        }
    }


    @NotNull
    @Override
    public TableCellFormat getDeepClone(@NotNull CloneContext context) {
        return new TableCellFormat(this, context);
    }

    @Override
    public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi) {
        // nothing to do here
    }

	@Override
	public boolean setGroup(short groupCode, double value40, @NotNull DxfReadState state) {
		// The parameter named value40 carries the value of whatever real group arrived, so code 41
		// also stores from it.
		switch(groupCode) {
			case 40:	// real value; unknown
                this.value40 = value40;
				return true;
			case 41:	// real value; unknown
                this.value41 = value40;
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, int unknownFlags, @NotNull DxfReadState state) {
		switch(groupCode) {
			case 91:
                this.unknownFlags = unknownFlags;
				return true;
			// Group 92 is the last group this reader takes; it pops itself right after storing it,
			// so any group after 92 goes to the parent.
			case 92:
                this.geometryDataFlags = unknownFlags;
				StackedIOHelper.popActiveReader(state);
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		switch(groupCode) {
			case 330:
			    // A zero handle means no reference; the field is then left unchanged and no
			    // resolver is registered.
			    Long handle = AcHandle.parseHandle(value);
			    if(handle != 0) {
			        // The handle is resolved later by the read state, since the referenced object
			        // may not have been read yet.
			        state.addHandleResolver(handle, unknownHandle -> TableCellFormat.this.unknownHandle = unknownHandle);
                }
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state) {
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		return false;
	}

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
    }

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		// Group order here mirrors the read order; 92 must stay last because reading it pops this
		// reader.
		writer.writeInt32(91, unknownFlags);
		writer.writeFloat(40, value40);
		writer.writeFloat(41, value41);
		writer.write(330, unknownHandle);
		// Always writes 0 for group 92, whatever geometryDataFlags holds after a read.
		writer.writeInt32(92, 0);
	}

	/**
	 * Get the unknown data flags.
	 * @return the unknown flags
	 */
	public int getUnknownFlags() {
		return unknownFlags;
	}

	/**
	 * Set the unknown data flags.
	 * @param flags The unknown flags to set.
	 */
	public void setUnknownFlags(int flags) {
		this.unknownFlags = flags;
	}

	/**
	 * Get value 40
	 * @return the value read with group code 40
	 */
	public double getValue40() {
		return value40;
	}

	/**
	 * Set value 40
	 * @param value the value written with group code 40
	 */
	public void setValue40(double value) {
		this.value40 = value;
	}

	/**
	 * Get value 41
	 * @return the value read with group code 41
	 */
	public double getValue41() {
		return value41;
	}

	/**
	 * Set value 41
	 * @param value the value written with group code 41
	 */
	public void setValue41(double value) {
		this.value41 = value;
	}

	/**
	 * Get the used content data flags.
	 * @return the content data flags
	 */
	public int getGeometryDataFlags() {
		return geometryDataFlags;
	}

	/**
	 * Set the used content data flags.
	 * @param flags The content data flags to set.
	 */
	public void setGeometryDataFlags(int flags) {
		this.geometryDataFlags = flags;
	}

	/**
	 * Get the unknown handle.
	 * @return The unknown handle, if any.
	 */
	@Nullable
	public AcHandle getUnknownHandle() {
		return unknownHandle;
	}

	/**
	 * Set the unknown handle.
	 * @param handle The unknown handle or {@code null}.
	 */
	public void setUnknownHandle(@Nullable AcHandle handle) {
		this.unknownHandle = handle;
	}

	/**
	 * Get the cell geometry.
	 * @return The geometry descriptor or {@code null}.
	 */
	@Nullable
	public CellContentGeometry getCellGeometry() {
		return cellGeometry;
	}

	/**
	 * Set the cell geometry.
	 * @param geometry The geometry descriptor or {@code null}.
	 */
	public void setCellGeometry(CellContentGeometry geometry) {
		this.cellGeometry = geometry;
	}

	/**
	 * Require the cell geometry.
	 * If there is none, it will be created.
	 * @return The geometry descriptor.
	 */
	public CellContentGeometry requireCellGeometry() {
		if(this.cellGeometry == null) {
			this.cellGeometry = new CellContentGeometry();
		}
		return cellGeometry;
	}
}
