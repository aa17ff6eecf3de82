package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * An AcBlockHorizontalConstraintParameter represents objects of type
 * BLOCKHORIZONTALCONSTRAINTPARAMETER in a dwg file.
 *
 */
public class AcBlockHorizontalConstraintParameter extends AcBlockLinearConstraintParameter<AcBlockHorizontalConstraintParameter>
{
	/**
	 * the DXF record name of objects of type BLOCKHORIZONTALCONSTRAINTPARAMETER
	 */
	public final static String DXF_RECORD_NAME = "BLOCKHORIZONTALCONSTRAINTPARAMETER";
	
	/**
	 * the AutoCAD class name
	 */
	public final static String AUTOCAD_CLASS_NAME = "AcDbBlockHorizontalConstraintParameter";
	
	/** 
	 * Creates a new AcBlockHorizontalConstraintParameter object.
	 *
	 * @param drawing
	 */
	public AcBlockHorizontalConstraintParameter(final @NotNull Drawing drawing) {
		super(drawing);
	}
	
	/** 
	 * Creates a new AcBlockHorizontalConstraintParameter object.
	 *
	 * @param graph
	 * @param name
	 */
	public AcBlockHorizontalConstraintParameter(final @NotNull AcEvalGraph.Node graph, final @NotNull String name) {
		super(graph, name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void writeSubClassContent(final @NotNull ExtendedDxfWriter dxf) throws AcException {
		// This class has no fields of its own, so only the marker follows the superclass content;
		// reading falls through entirely to the superclass.
		super.writeSubClassContent(dxf);
		writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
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
	public AcBlockHorizontalConstraintParameter getSameObject(@NotNull Drawing other) {
		// Objects of this type are never matched across drawings, so null is always returned.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected AcBlockHorizontalConstraintParameter create(@NotNull final Drawing drawing) {
		// Used for copying; the new instance gets its state through deepCopyFrom in the
		// superclass.
		return new AcBlockHorizontalConstraintParameter(drawing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean needsClassRegister(@NotNull final AcVersion version) {
		// A class registration is always requested, whatever the target version.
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
