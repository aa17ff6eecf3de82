package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

/**
 * an AcBlockFlipParameter object represents an object
 * of type BLOCKFLIPPARAMETER in a dwg
 *
 */
public class AcBlockFlipParameter extends AcBlock2PtParameter<AcBlockFlipParameter>
{
	/**
	 * the DXF record name of objects of type BLOCKFLIPPARAMETER
	 */
	public static final String DXF_RECORD_NAME = "BLOCKFLIPPARAMETER";
	
	/**
	 * the AutoCAD class name
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockFlipParameter";
	
	/**
	 * the label text
	 */
	private @NotNull String labelText = "";
	
	/**
	 * the lable description
	 */
	private @NotNull String labelDescription = "";
	
	/**
	 * the label position
	 */
	private @NotNull IPoint3D labelPosition = IPoint3D.ZERO;
	
	/**
	 * the text for not-flipped mode
	 */
	private @NotNull String notFlippedText = "Not flipped";
	
	/**
	 * the text for flipped mode
	 */
	private @NotNull String flippedText = "Flipped";
	
	/**
	 * a parameter node connection
	 */
	private @NotNull AcEvalExpr.ParameterNodeConnection nodeConnection = new AcEvalExpr.ParameterNodeConnection(-1, "UpdateFlip");
	
	/** 
	 * Creates a new AcBlockFlipParameter object.
	 *
	 * @param drawing
	 */
	public AcBlockFlipParameter(final @NotNull Drawing drawing) {
		// The defaults above apply: empty label texts, the origin as label position, and a node
		// connection with node ID -1 named "UpdateFlip".
		super(drawing);
	}
	
	/** 
	 * Creates a new AcBlockFlipParameter object.
	 *
	 * @param graph
	 * @param name
	 */
	public AcBlockFlipParameter(final @NotNull AcEvalGraph.Node graph, final @NotNull String name) {
		super(graph, name);
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected void deepCopyFrom(final @NotNull AcHandledObject<?> source,
	                            final @NotNull CloneContext ctx) {
		// Base state is copied first; the cast relies on source being of this class, which the
		// shared copy logic provides.
		super.deepCopyFrom(source, ctx);
		final AcBlockFlipParameter other = (AcBlockFlipParameter) source;
		this.labelText = other.labelText;
		this.labelDescription = other.labelDescription;
		this.labelPosition = other.labelPosition;
		this.notFlippedText = other.notFlippedText;
		this.flippedText = other.flippedText;
		// The node connection is mutable and is changed in place while reading, so it is copied
		// instead of shared. The strings and the point are shared as they are.
		this.nodeConnection = other.nodeConnection.getCopy();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final @NotNull String s,
	                        final @NotNull DxfReadState context) {
		// Group codes 100 and 1001 fall through to the superclass even inside this class section,
		// so subclass markers and extended data are handled by the shared base logic rather than
		// rejected here.
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 100:
			case 1001:
				break;
			case 305:
				this.labelText = s;
				return true;
			case 306:
				this.labelDescription = s;
				return true;
			case 307:
				this.notFlippedText = s;
				return true;
			case 308:
				this.flippedText = s;
				return true;
			case 309:
				this.nodeConnection.connectionName = s;
				return true;
			// Any other string group inside this class section is reported as unhandled; it is not
			// passed up, because the superclass does not own codes from this section.
			default:
				return false;
			}
		}
		return super.setGroup(groupCode, s, context);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final int i,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 96:
				this.nodeConnection.nodeID = i;
				return true;
			}
			// Only group 96, the node ID of the node connection, is read as an integer here; other
			// integers in this class section are reported unhandled.
			return false;
		}
		return super.setGroup(groupCode, i, context);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final double d,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 1022:
			case 1032:
			case 1012:
				// The label position arrives as three separate double groups; each call replaces
				// one coordinate of the current point, so the order of 1012, 1022 and 1032 does
				// not matter and missing ones keep their previous value, initially zero.
				this.labelPosition = CoordHelper.set(this.labelPosition, groupCode, d);
				return true;
			}
			// Inside this class section, doubles other than the label position coordinates are
			// reported unhandled instead of going to the superclass.
			return false;
		}
		return super.setGroup(groupCode, d, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void writeSubClassContent(final @NotNull ExtendedDxfWriter dxf) throws AcException {
		// Superclass content is written first so that its subclass sections come before this
		// class's marker, the same order the reader expects when it switches class context.
		super.writeSubClassContent(dxf);
		writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
		dxf.write(305, this.labelText);
		dxf.write(306, this.labelDescription);
		dxf.write(307, this.notFlippedText);
		dxf.write(308, this.flippedText);
		// The label position is written under 1012 only; the writer is expected to emit the
		// matching 1022 and 1032 coordinates that the reader collects above.
		dxf.write(1012, this.labelPosition);
		dxf.write(309, this.nodeConnection.getConnectionName());
		dxf.writeInt32(96, this.nodeConnection.getNodeID());
	}
	
	
	/**
	 * get the labelText
	 *
	 * @return the labelText 
	 */
	public @NotNull String getLabelText() {
		return this.labelText;
	}
	
	/**
	 * set the labelText
	 *
	 * @param labelText the labelText to set
	 */
	public void setLabelText(final @NotNull String labelText) {
		this.labelText = labelText;
	}
	
	/**
	 * get the labelDescription
	 *
	 * @return the labelDescription 
	 */
	public @NotNull String getLabelDescription() {
		return this.labelDescription;
	}
	
	/**
	 * set the labelDescription
	 *
	 * @param labelDescription the labelDescription to set
	 */
	public void setLabelDescription(final @NotNull String labelDescription) {
		this.labelDescription = labelDescription;
	}
	
	/**
	 * get the labelPosition
	 *
	 * @return the labelPosition 
	 */
	public @NotNull IPoint3D getLabelPosition() {
		return this.labelPosition;
	}
	
	/**
	 * set the labelPosition
	 *
	 * @param labelPosition the labelPosition to set
	 */
	public void setLabelPosition(final @NotNull IPoint3D labelPosition) {
		this.labelPosition = labelPosition;
	}
	
	/**
	 * get the notFlippedText
	 *
	 * @return the notFlippedText 
	 */
	public @NotNull String getNotFlippedText() {
		return this.notFlippedText;
	}
	
	/**
	 * set the notFlippedText
	 *
	 * @param notFlippedText the notFlippedText to set
	 */
	public void setNotFlippedText(final @NotNull String notFlippedText) {
		this.notFlippedText = notFlippedText;
	}
	
	/**
	 * get the flippedText
	 *
	 * @return the flippedText 
	 */
	public @NotNull String getFlippedText() {
		return this.flippedText;
	}
	
	/**
	 * set the flippedText
	 *
	 * @param flippedText the flippedText to set
	 */
	public void setFlippedText(final @NotNull String flippedText) {
		this.flippedText = flippedText;
	}
	
	/**
	 * get the nodeConnection
	 *
	 * @return the nodeConnection 
	 */
	public @NotNull AcEvalExpr.ParameterNodeConnection getNodeConnection() {
		return this.nodeConnection;
	}
	
	/**
	 * set the nodeConnection
	 *
	 * @param nodeConnection the nodeConnection to set
	 */
	public void setNodeConnection(final @NotNull AcEvalExpr.ParameterNodeConnection nodeConnection) {
		this.nodeConnection = nodeConnection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void accept(@NotNull AcEvalExprVisitor visitor) {
		visitor.visit(this);
	}

	/**
	* {@inheritDoc}
	 */
	@Nullable
	@Override
	public AcBlockFlipParameter getSameObject(@NotNull Drawing other) {
		// There is never a matching object in another drawing, so callers always get null for this
		// type.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected AcBlockFlipParameter create(@NotNull Drawing drawing) {
		return new AcBlockFlipParameter(drawing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		// Objects of this type always need a class registration, whatever the target version.
		return true;
	}

	/**
	 * Get the capability flags of objects of this class.
	 *
	 * @return the capability flags, never {@code null}.
	 * Any legal change of a drawing represented by this object
	 * demands the capability flags of this object to be set
	 * in the drawing's header.
	 */
	@NotNull
	@Override
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return AcEvalGraph.CAPABILITY_FLAGS;
	}

	/**
	 * Get the severity of an "object missing" error for objects
	 * the represented java class.
	 * <p>
	 * That method is meant to be used only for objects that may
	 * or may not be necessary for a drawing,
	 * or you may want to use this in your graphical UI to
	 * display objects in different styles.
	 * <p>
	 * The default implementation returns {@link MissingSeverity#Venial}.
	 *
	 * @return a "missing severity", never {@code null}.
	 */
	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	/**
	 * Get the bit flags indicating classified privacy data
	 * so such data can be removed (not implemented yet).
	 * For objects of this class in a dwg file.
	 * Note that the {@link #PRIVACY_DWG_FLAGS_MASK return mask}
	 * is being ignored.
	 *
	 * @return the flags of privacy data contained in an object of this class.
	 */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NAMES;
	}

	/**
	 * Get the bit flags indicating classified privacy data
	 * so such data can be removed (not implemented yet).
	 * For objects of this class in a dxf file.
	 * Note that the {@link #PRIVACY_DXF_FLAGS_MASK return mask}
	 * is being ignored.
	 *
	 * @return the flags of privacy data contained in an object of this class.
	 */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NAMES;
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}
	
}
