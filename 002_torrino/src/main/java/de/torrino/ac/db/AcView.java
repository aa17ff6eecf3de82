package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * The <code>AcView</code> class provides access to the data describing a named view.
 */
@SuppressWarnings("checkstyle:multiplestringliterals")
public class AcView extends AcFlaggedTable<AcView> implements ViewDescription {
	public static final String DXF_RECORD_NAME = "VIEW";
	public static final String AUTOCAD_CLASS_NAME = "AcDbViewTableRecord";

	/** Paper bit from TableFlags. */
	public static final short FLAG_PAPER = 0x01;

	public static final String PROPERTY_HEIGHT = "AC.VIEW.height";
	public static final String PROPERTY_WIDTH = "AC.VIEW.width";
	public static final String PROPERTY_CENTER = "AC.VIEW.center";
	public static final String PROPERTY_TARGET = "AC.VIEW.target";
	public static final String PROPERTY_VIEW_DIRECTION = "AC.VIEW.viewDirection";
	public static final String PROPERTY_FOCUS = "AC.VIEW.focus";
	public static final String PROPERTY_FRONT_CLIP_DISTANCE = "AC.VIEW.frontClipDistance";
	public static final String PROPERTY_BACK_CLIP_DISTANCE = "AC.VIEW.backClipDistance";
	public static final String PROPERTY_VIEW_TWIST_ANGLE = "AC.VIEW.viewTwistAngle";
	public static final String PROPERTY_VIEW_MODE = "AC.VIEW.viewMode";
	public static final String PROPERTY_RENDER_MODE = "AC.VIEW.renderMode";
	public static final String PROPERTY_CAMERA_PLOTTABLE = "AC.VIEW.cameraPlottable";

	/**
	 * View records accept the ViewTargetPaper flag in addition to the standard table flags.
	 */
	private static final Iterable<TableFlags> ALLOWED_FLAGS = Types.concat(
			Types.asList(TableFlags.ViewTargetPaper),
			AcView.STANDARD_ALLOWED_FLAGS
	);

	private double height;
	private double width;
	private final Point2D center = new Point2D();
	private final Vector3D viewDirection = new Vector3D(IVector3D.Z_AXIS);
	private final Point3D target = new Point3D();
	private double focus;
	private double frontClipDistance;
	private double backClipDistance;
	@NotNull
	private Angle rotation = Angle.ZERO_DEGREES;
	@NotNull
	private EnumBitMask<StatusFlags> viewMode = StatusFlags.NONE;
	@NotNull
	private RenderMode renderMode = RenderMode.Optimized2D;

	// UCS
	private boolean withUcs;
	@NotNull
	private final Point3D ucsOrigin = new Point3D();
	private final Vector3D ucsAxisX = new Vector3D(IVector3D.X_AXIS);
	private final Vector3D ucsAxisY = new Vector3D(IVector3D.Y_AXIS);
	@NotNull
	private AcUCS.OrthographicType ucsOrthoType = AcUCS.OrthographicType.None;
	private double ucsElevation;
	private AcUCS ucs;
	private AcUCS ucsBase;
	// Camera and shading
	private boolean cameraPlottable;
	private ShadingReferences shadingReferences;
	private AcHandle sunHandle;

	/**
	 * Construct a <code>AcView</code> object.
	 *
	 * @param drawing the database covered by this object
	 */
	AcView(@NotNull Drawing drawing) {
		super(drawing);
	}

	/**
	 * Construct a <code>AcView</code> object with a name.
	 *
	 * @param name    name for the view
	 * @param drawing the database covered by this object
	 */
	protected AcView(@NotNull String name, @NotNull Drawing drawing) {
		super(name, drawing);
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext ctx) {
		super.deepCopyFrom(source, ctx);
		AcView src = (AcView)source;
		this.height = src.height;
		this.width = src.width;
		this.center.setFrom(src.center);
		this.viewDirection.setFrom(src.viewDirection);
		this.target.setFrom(src.target);
		this.focus = src.focus;
		this.frontClipDistance = src.frontClipDistance;
		this.backClipDistance = src.backClipDistance;
		this.rotation = src.rotation;
		this.viewMode = src.viewMode;
		this.renderMode = src.renderMode;
		this.withUcs = src.withUcs;
		this.ucsOrigin.setFrom(src.ucsOrigin);
		this.ucsAxisX.setFrom(src.ucsAxisX);
		this.ucsAxisY.setFrom(src.ucsAxisY);
		this.ucsOrthoType = src.ucsOrthoType;
		this.ucsElevation = src.ucsElevation;
		// Shared UCS objects are cloned once per clone context. The callback can assign the field
		// later, when the clone is created after this call, so the initial return value may be
		// replaced.
		this.ucs = getDeepCloneOf(src.ucs, ctx, CloneContext.CloneCreation.SharedCreate, clone -> this.ucs = clone);
		this.ucsBase = getDeepCloneOf(src.ucsBase, ctx, CloneContext.CloneCreation.SharedCreate, clone -> this.ucsBase = clone);
		this.cameraPlottable = src.cameraPlottable;
		if (src.shadingReferences != null) {
			// Shading references are copied through the clone context so that their own handles
			// map to the cloned objects.
			this.shadingReferences = new ShadingReferences(src.shadingReferences, ctx);
		}
		if (src.sunHandle != null) {
			// The sun object is not copied here; the field is set only when the clone context
			// reports the matching clone, so it remains null until then.
			ctx.addCloneListener(src.sunHandle, CloneContext.CloneCreation.SharedCreate, (l, c) -> {
				this.sunHandle = c;
			});
		}
	}

	@Override
	protected void collectReferences(@NotNull HandleCollector collector) {
		super.collectReferences(collector);
		collector.add(ucs);
		collector.add(ucsBase);
		collector.add(sunHandle);
	}

	@Override
	@Nullable
	public AcView getSameObject(@NotNull Drawing other) {
		return other.getView(getName());
	}

	@Override
	@NotNull
	protected AcView create(@NotNull Drawing drawing) {
		return new AcView(drawing);
	}

	/**
	 * Called once at the beginning of the reading process to indicate that we may read.
	 * 
	 * @param state the reader state
	 * @return <code>true</code>
	 */
	@Override
	public boolean startReading(@NotNull DxfReadState state) {
		// Shading references are only created for files at or after their introducing version, so
		// older files route unknown group codes straight to the superclass in every setGroup
		// overload.
		if (state.isVersionSameOrNewer(ShadingReferences.SINCE)) {
			shadingReferences = new ShadingReferences();
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean setGroup(final short groupCode, final double value, @NotNull DxfReadState state) {
		switch (groupCode) {
			case 10:
				this.center.x = value;
				break;
			case 20:
				this.center.y = value;
				break;
			case 40:
				this.height = value;
				break;
			case 41:
				this.width = value;
				break;
			case 11:
				this.viewDirection.x = value;
				break;
			case 21:
				this.viewDirection.y = value;
				break;
			case 31:
				this.viewDirection.z = value;
				break;
			case 12:
				this.target.x = value;
				break;
			case 22:
				this.target.y = value;
				break;
			case 32:
				this.target.z = value;
				break;
			case 42:
				this.focus = value;
				break;
			case 43:
				this.frontClipDistance = value;
				break;
			case 44:
				this.backClipDistance = value;
				break;
			case 50:
				this.rotation = Angle.degrees(value);
				break;
			case 110:
				this.ucsOrigin.x = value;
				break;
			case 120:
				this.ucsOrigin.y = value;
				break;
			case 130:
				this.ucsOrigin.z = value;
				break;
			case 111:
				this.ucsAxisX.x = value;
				break;
			case 121:
				this.ucsAxisX.y = value;
				break;
			case 131:
				this.ucsAxisX.z = value;
				break;
			case 112:
				this.ucsAxisY.x = value;
				break;
			case 122:
				this.ucsAxisY.y = value;
				break;
			case 132:
				this.ucsAxisY.z = value;
				break;
			case 146:
				this.ucsElevation = value;
				break;
			default:
				if (shadingReferences == null) {
					return super.setGroup(groupCode, value, state);
				}
				// Shading references get first chance at any group code not handled here; only if
				// they do not consume it does the code fall back to the superclass. When shading
				// references are null, because the file version predates them, the superclass
				// handles everything.
				return shadingReferences.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean setGroup(final short groupCode, final short value, @NotNull DxfReadState state) {
		switch (groupCode) {
			case 71:
				viewMode = StatusFlags.fromInternal(value);
				break;
			case 281:
				renderMode = RenderMode.fromInternal(value);
				break;
			case 72:
				withUcs = value != 0;
				break;
			case 79:
				ucsOrthoType = AcUCS.OrthographicType.fromInternal(value);
				break;
			case 73:
				cameraPlottable = value != 0;
				break;
			default:
				if (shadingReferences == null) {
					return super.setGroup(groupCode, value, state);
				}
				return shadingReferences.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean setGroup(final short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		switch (groupCode) {
			case 345: {
				Long handle = AcHandle.parseHandle(value);
				// A parsed handle of zero means no reference and is ignored. Unboxing the Long
				// would throw if parseHandle ever returned null.
				if (handle != 0) {
					AcHandle h = state.getHandle(handle);
					if (h != null) {
						this.ucs = h.getObjectAs(AcUCS.class);
					} else {
						state.addHandleResolver(handle, h2 -> this.ucs = h2.getObjectAs(AcUCS.class));
					}
				}
				break;
			}
			case 346: {
				Long handle = AcHandle.parseHandle(value);
				if (handle != 0) {
					AcHandle h = state.getHandle(handle);
					if (h != null) {
						this.ucsBase = h.getObjectAs(AcUCS.class);
					} else {
						state.addHandleResolver(handle, h2 -> this.ucsBase = h2.getObjectAs(AcUCS.class));
					}
				}
				break;
			}
			case 361: {
				Long handle = AcHandle.parseHandle(value);
				if (handle != 0) {
					// The sun handle is always resolved through a deferred resolver, even if the
					// handle is already known. The field stays null until the resolver runs.
					state.addHandleResolver(handle, h -> this.sunHandle = h);
				}
				break;
			}
			default:
				if (shadingReferences == null) {
					return super.setGroup(groupCode, value, state);
				}
				return shadingReferences.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
		if (shadingReferences == null) {
			return super.setGroup(groupCode, value, state);
		}
		return shadingReferences.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
	}

	/**
	 * Returns the height of the view.
	 *
	 * @return the height of the view in DCS units
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Sets the height of the view.
	 *
	 * @param height the height of the view in DCS units
	 */
	public void setHeight(double height) {
		// Exact double comparison means that any tiny change fires an event, while NaN always
		// compares unequal and therefore fires every time.
		if (height != this.height) {
			double actualOldHeight = this.height;
			this.height = height;
			firePropertyChange(PROPERTY_HEIGHT, actualOldHeight, this.height);
		}
	}

	/**
	 * Returns the width of the view.
	 *
	 * @return the width of the view in DCS units
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Sets the width of the view.
	 *
	 * @param width the width of the view in DCS units
	 */
	public void setWidth(double width) {
		if (width != this.width) {
			double actualOldWidth = this.width;
			this.width = width;
			firePropertyChange(PROPERTY_WIDTH, actualOldWidth, width);
		}
	}

	/**
	 * Returns the center of the view.
	 *
	 * @return the center of the view in DCS units
	 */
	@NotNull
	public IPoint2D getCenter() {
		return center;
	}

	/**
	 * Sets the center of the view.
	 *
	 * @param center the center of the view in DCS units
	 */
	public void setCenter(@NotNull IPoint2D center) {
		if (!TrafoUtil.equals(center, this.center)) {
			// The old center is snapshotted before the mutable point is overwritten, otherwise
			// listeners would receive the new value twice.
			ImmutablePoint2D actualOldCenter = new ImmutablePoint2D(this.center);
			this.center.setFrom(center);
			firePropertyChange(PROPERTY_CENTER, actualOldCenter, center);
		}
	}

	/** {@inheritDoc} Always returns {@link ViewDescription#DEFAULT_VIEWPORT_CENTER}. */
	@NotNull
	@Override
	public IPoint3D getViewportCenter() {
		// A named view has no viewport of its own, so fixed unit values describe the viewport
		// side.
		return DEFAULT_VIEWPORT_CENTER;
	}

	/** {@inheritDoc} Always returns 1. */
	@Override
	public double getViewportWidth() {
		return 1;
	}

	/** {@inheritDoc} Always returns 1. */
	@Override
	public double getViewportHeight() {
		return 1;
	}

	/**
	 * {@inheritDoc}
	 * Same as {@link #getCenter()}.
	 */
	@NotNull
	@Override
	public IPoint2D getViewCenter() {
		return center;
	}

	/**
	 * {@inheritDoc}
	 * Same as {@link #getHeight()}.
	 */
	@Override
	public double getViewHeight() {
		return height;
	}

	/**
	 * {@inheritDoc}
	 * Same as {@link #getWidth()}.
	 */
	@Override
	public double getViewWidth() {
		return width;
	}

	/**
	 * Returns the view direction vector of the view.
	 *
	 * @return the view direction from target of the view in WCS
	 */
	@NotNull
	@Override
	public IVector3D getViewDirection() {
		return viewDirection;
	}

	/**
	 * Sets the view direction vector of the view.
	 *
	 * @param viewDirection the view direction from target of the view in WCS
	 */
	public void setViewDirection(@NotNull IVector3D viewDirection) {
		if (!TrafoUtil.equals(viewDirection, this.viewDirection)) {
			ImmutableVector3D actualOldDirection = new ImmutableVector3D(this.viewDirection);
			this.viewDirection.setFrom(viewDirection);
			firePropertyChange(PROPERTY_VIEW_DIRECTION, actualOldDirection, viewDirection);
		}
	}

	/**
	 * Returns the target point of the view.
	 *
	 * @return the target point of the view in WCS
	 */
	@NotNull
	@Override
	public IPoint3D getViewTarget() {
		return target;
	}

	/**
	 * Sets the target point of the view.
	 *
	 * @param target the target point of the view in WCS
	 */
	public void setViewTarget(@NotNull IPoint3D target) {
		if (!TrafoUtil.equals(target, this.target)) {
			ImmutablePoint3D actualOldTarget = new ImmutablePoint3D(this.target);
			this.target.setFrom(target);
			firePropertyChange(PROPERTY_TARGET, actualOldTarget, target);
		}
	}

	/**
	 * Returns the focal length of the view.
	 *
	 * @return the focal length of the view in mm
	 */
	@Override
	public double getFocalLength() {
		return focus;
	}

	/**
	 * Sets the focal length of the view.
	 *
	 * @param focus the focal length of the view in mm
	 */
	public void setFocalLength(double focus) {
		if (focus != this.focus) {
			double actualOldFocus = this.focus;
			this.focus = focus;
			firePropertyChange(PROPERTY_FOCUS, actualOldFocus, focus);
		}
	}

	/**
	 * Returns the front clip distance from the target of the view.
	 *
	 * @return the front clip distance the target point of the target view in DCS units
	 */
	@Override
	public double getFrontClipDistance() {
		return frontClipDistance;
	}

	/**
	 * Sets the front clip distance from the target of the view.
	 *
	 * @param frontClipDistance the front clip distance from the target of the view in DCS units
	 */
	public void setFrontClipDistance(double frontClipDistance) {
		if (frontClipDistance != this.frontClipDistance) {
			double actualOldFrontClip = this.frontClipDistance;
			this.frontClipDistance = frontClipDistance;
			firePropertyChange(PROPERTY_FRONT_CLIP_DISTANCE, actualOldFrontClip, frontClipDistance);
		}
	}

	/**
	 * Returns the back clip distance from the target of the view.
	 *
	 * @return the back clip distance from the target of the view in DCS units
	 */
	@Override
	public double getBackClipDistance() {
		return backClipDistance;
	}

	/**
	 * Sets the back clip distance from the target of the view.
	 *
	 * @param backClipDistance the back clip distance from the target of the view in DCS units
	 */
	public void setBackClipDistance(double backClipDistance) {
		if (backClipDistance != this.backClipDistance) {
			double actualOldBackClip = this.backClipDistance;
			this.backClipDistance = backClipDistance;
			firePropertyChange(PROPERTY_BACK_CLIP_DISTANCE, actualOldBackClip, backClipDistance);
		}
	}

	/**
	 * Returns the view twist angle of the view.
	 *
	 * @return the view twist or rotation angle of the view
	 */
	@NotNull
	@Override
	public Angle getViewTwistAngle() {
		return rotation;
	}

	/**
	 * Sets the view twist angle of the view.
	 *
	 * @param rotation the view twist or rotation angle of the view
	 */
	public void setViewTwistAngle(@NotNull Angle rotation) {
		if (!this.rotation.equals(rotation)) {
			Angle actualOldRotationAngle = this.rotation;
			this.rotation = rotation;
			firePropertyChange(PROPERTY_VIEW_TWIST_ANGLE, actualOldRotationAngle, rotation);
		}
	}

	/**
	 * {@inheritDoc}
	 * Always returns {@link Angle#ZERO_DEGREES}.
	 */
	@NotNull
	@Override
	public Angle getPlotRotationAngle() {
		return Angle.ZERO_DEGREES;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>Same as {@link #getViewModeFlags()}.</p>
	 */
	@NotNull
	@Override
	public EnumBitMask<StatusFlags> getStatusFlags() {
		return getViewModeFlags();
	}

	/**
	 * Gets the view mode flags.
	 *
	 * @return the bitwise or'ed flags of the view mode (see {@link StatusFlags})
	 */
	@NotNull
	public EnumBitMask<StatusFlags> getViewModeFlags() {
		return viewMode;
	}

	/**
	 * Sets the view mode flags.
	 *
	 * @param viewMode the bitwise or'ed flags of the view mode (see {@link StatusFlags})
	 */
	public void setViewModeFlags(@NotNull EnumBitMask<StatusFlags> viewMode) {
		if (!viewMode.equals(this.viewMode)) {
			EnumBitMask<StatusFlags> actualOldViewMode = this.viewMode;
			this.viewMode = viewMode;
			firePropertyChange(PROPERTY_VIEW_MODE, actualOldViewMode, viewMode);
		}
	}

	/**
	 * Returns the render mode (the visual style) of the view.
	 *
	 * @return the render mode of the view
	 */
	@NotNull
	@Override
	public RenderMode getRenderMode() {
		return renderMode;
	}

	/**
	 * Sets the render mode (the visual style) of the view.
	 *
	 * @param renderMode the render mode of the view
	 */
	public void setRenderMode(@NotNull RenderMode renderMode) {
		if (renderMode != this.renderMode) {
			RenderMode actualOldMode = this.renderMode;
			this.renderMode = renderMode;
			firePropertyChange(PROPERTY_RENDER_MODE, actualOldMode, renderMode);
		}
	}

	/**
	 * Returns the flag for storing UCS data.
	 *
	 * @return <code>true</code> if UCS data is stored
	 */
	public boolean hasUCS() {
		return withUcs;
	}

	/**
	 * Sets the flag for storing UCS data.
	 * This flag should be set to <code>true</code>
	 * if the UCS data such as {@link #getUcsOrigin()}, {@link #getUcsAxisX()},
	 * {@link #getUcsAxisY()}, {@link #getUcsOrthoType()} or {@link #getUcsElevation()}
	 * is used.
	 * This call should be done before any UCS data are written.
	 *
	 * @param withUcs <code>true</code> to enable storing of UCS data
	 */
	public void setWithUcs(boolean withUcs) {
		// This and the other UCS setters fire no property change event, unlike the view geometry
		// setters.
		this.withUcs = withUcs;
	}

	/**
	 * Returns the origin of the UCS.
	 * Needs the flag {@link #hasUCS() hasUCS} to be set to <code>true</code>
	 * if this view was not read from a file.
	 *
	 * @return the origin of the UCS when this view was current
	 */
	@NotNull
	public IPoint3D getUcsOrigin() {
		return ucsOrigin;
	}

	/**
	 * Sets the origin of the UCS.
	 * Only used if the flag {@link #hasUCS() hasUCS} is set to <code>true</code>

	 * @param ucsOrigin the origin of the UCS when this view was current
	 */
	public void setUcsOrigin(@NotNull IPoint3D ucsOrigin) {
		this.ucsOrigin.setFrom(ucsOrigin);
	}

	/**
	 * Returns the x axis direction of the UCS.
	 * Needs the flag {@link #hasUCS() hasUCS} to be set to <code>true</code>
	 * if this view was not read from a file.
	 *
	 * @return the x axis direction of the UCS when this view was current
	 */
	@NotNull
	public IVector3D getUcsAxisX() {
		return ucsAxisX;
	}

	/**
	 * Sets the x axis direction of the UCS.
	 * Only used if the flag {@link #hasUCS() hasUCS} is set to <code>true</code>
	 *
	 * @param ucsAxisX the x axis direction of the UCS when this view was current
	 */
	public void setUcsAxisX(@NotNull IVector3D ucsAxisX) {
		this.ucsAxisX.setFrom(ucsAxisX);
	}

	/**
	 * Returns the y axis direction of the UCS.
	 * Needs the flag {@link #hasUCS() hasUCS} to be set to <code>true</code>
	 * if this view was not read from a file.
	 *
	 * @return the y axis direction of the UCS when this view was current
	 */
	@NotNull
	public IVector3D getUcsAxisY() {
		return ucsAxisY;
	}

	/**
	 * Set the y axis direction of the UCS.
	 * Only used if the flag {@link #hasUCS() hasUCS} is set to <code>true</code>
	 *
	 * @param ucsAxisY the y axis direction of the UCS when this view was current
	 */
	public void setUcsAxisY(@NotNull IVector3D ucsAxisY) {
		this.ucsAxisY.setFrom(ucsAxisY);
	}

	/**
	 * Returns the orthographic type of the UCS.
	 * Needs the flag {@link #hasUCS() hasUCS} to be set to <code>true</code>
	 * if this view was not read from a file.
	 *
	 * @return the orthographic type of the UCS when this view was current
	 */
	@NotNull
	public AcUCS.OrthographicType getUcsOrthoType() {
		return ucsOrthoType;
	}

	/**
	 * Sets the orthographic type of the UCS.
	 * Only used if the flag {@link #hasUCS() hasUCS} is set to <code>true</code>

	 * @param ucsOrthoType orthographic type of the UCS when this view was current
	 */
	public void setUcsOrthoType(@NotNull AcUCS.OrthographicType ucsOrthoType) {
		this.ucsOrthoType = ucsOrthoType;
	}

	/**
	 * Returns the elevation of the UCS when this view was current.
	 * Needs the flag {@link #hasUCS() hasUCS} to be set to <code>true</code>
	 * if this view was not read from a file.
	 *
	 * @return the elevation of the UCS when this view was current
	 */
	public double getUcsElevation() {
		return ucsElevation;
	}

	/**
	 * Sets the elevation of the UCS when this view was current.
	 * Only used if the flag {@link #hasUCS() hasUCS} is set to <code>true</code>
	 *
	 * @param ucsElevation the elevation of the UCS when this view was current
	 */
	public void setUcsElevation(double ucsElevation) {
		this.ucsElevation = ucsElevation;
	}

	/**
	 * Returns the UCS definiton object.
	 *
	 * @return the UCS definiton object
	 */
	@Nullable
	public AcUCS getUcs() {
		return ucs;
	}

	 /**
	  * Sets the UCS definiton object.
	  *
	  * @param ucs the UCS definiton object
	  */
	public void setUcs(AcUCS ucs) {
		this.ucs = ucs;
	}
	
	/**
	 * Returns the base UCS definition object.
	 *
	 * @return the base UCS definition object
	 */
	@Nullable
	public AcUCS getUcsBase() {
		return ucsBase;
	}

	/**
	 * Sets the base UCS definition object.
	 *
	 * @param ucsBase the base UCS definition object
	 */
	public void setUcsBase(AcUCS ucsBase) {
		this.ucsBase = ucsBase;
	}

	/**
	 * Returns the shading references.
	 * The object returned is <code>null</code> if the drawing version is prior to
	 * {@link ShadingReferences#SINCE}.
	 *
	 * @return the shading references
	 */
	@Nullable
	public ShadingReferences getShadingReferences() {
		// Create shading settings object if capable to support that
		if (shadingReferences == null && getDrawing().getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
			shadingReferences = new ShadingSettings(getDrawing());
		}
		return shadingReferences;
	}

	/**
	 * Gets camera plottable flag for the view.
	 *
	 * @return <code>true</code> if the camera of the view is plottable
	 */
	public boolean isCameraPlottable() {
		return cameraPlottable;
	}

	/**
	 * Sets camera plottable flag for the view.
	 *
	 * @param cameraPlottable <code>true</code> if the camera of the view is plottable
	 */
	public void setCameraPlottable(boolean cameraPlottable) {
		if (cameraPlottable != this.cameraPlottable) {
			this.cameraPlottable = cameraPlottable;
			// The old value is derived as the negation, which is valid only because a change has
			// been detected.
			firePropertyChange(PROPERTY_CAMERA_PLOTTABLE, !cameraPlottable, cameraPlottable);
		}
	}

	/**
	 * Gets the handle for the sun object if it exists.
	 *
	 * @return the sun handle if it exists
	 */
	@Nullable
	public AcHandle getSunHandle() {
		return sunHandle;
	}

	/**
	 * Sets the handle for the sun object if it exists.
	 *
	 * @param sunHandle the sun handle if it exists
	 */
	public void setSunHandle(@Nullable AcHandle sunHandle) {
		this.sunHandle = sunHandle;
	}

	/**
	 * Returns the handle of the clipping boundary.
	 * Always returns {@code null}.
	 *
	 * @return the handle of the clipping boundary
	 */
	@Nullable
	@Override
	public AcHandle getClippingBoundaryHandle() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTargetPaper() {
		return flags.isSet(TableFlags.ViewTargetPaper);
	}

	/** {@inheritDoc} Returns {@link #DXF_RECORD_NAME} */
	@NotNull
	@Override
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	/** {@inheritDoc} Returns {@link #AUTOCAD_CLASS_NAME} */
	@NotNull
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	/** Write accumulated data. */
	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		writePreamble(writer);
		writer.writeFloat(40, getViewHeight());
		writer.write(10, getViewCenter());
		writer.writeFloat(41, getViewWidth());
		writer.write(11, getViewDirection());
		writer.write(12, getViewTarget());
		writer.writeFloat(42, getFocalLength());
		writer.writeFloat(43, getFrontClipDistance());
		writer.writeFloat(44, getBackClipDistance());
		writer.write(50, getViewTwistAngle());
		// Only the bits in VIEW_MODE_MASK are written; other status bits held in viewMode are
		// dropped.
		writer.write(71, getViewModeFlags().and(StatusFlags.VIEW_MODE_MASK));

		Drawing d = getDrawing();
		// Render mode and UCS data are only written for R13 or newer drawings. Older drawings lose
		// these values on write.
		if (d.isR13orNewer()) {
			// The render mode and the ortho type are written as their enum ordinals, so reordering
			// those enums changes the file output.
			writer.writeInt16(281, getRenderMode().ordinal());
			writer.write(72, hasUCS());
			// UCS fields are written only while the UCS flag is set, so values set through the UCS
			// setters are dropped unless setWithUcs(true) is called.
			if (hasUCS()) {
				writer.write(110, getUcsOrigin());
				writer.write(111, getUcsAxisX());
				writer.write(112, getUcsAxisY());
				writer.writeInt16(79, getUcsOrthoType().ordinal());
				writer.writeFloat(146, getUcsElevation());
				if (ucs != null) {
					writer.writeHandle(345, ucs);
				}
				// The base UCS is written only together with a non-None orthographic type, because
				// it is meaningless for a plain UCS.
				if (ucsBase != null && getUcsOrthoType() != AcUCS.OrthographicType.None) {
					writer.writeHandle(346, ucsBase);
				}
			}
		}

		// Camera plottable, shading references and sun handle only exist from the shading version
		// on. The extra arguments are the default values passed to the writer.
		if (getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
			writer.write(73, cameraPlottable, false);
			if (shadingReferences != null) {
				shadingReferences.write(writer);
			}
			writer.write(361, sunHandle, null);
		}

		writeEEDAndUnknownEmbeddedObjects(writer);
	}

	/** {@inheritDoc} Add an <code>AcView</code> object. */
	@Override
	public void addToCollector(@NotNull AcTableEntryCollector collector) {
		collector.addTableEntry(this);
	}

	/** {@inheritDoc} Remove an <code>AcView</code> object. */
	@Override
	public boolean removeFromCollector(@NotNull AcTableEntryCollector collector) {
		return collector.removeTableEntry(this);
	}

	/** {@inheritDoc} Returns {@link NamedObject.ClashStatus#ForbiddenClash} if a view with the same name already exists. */
	@NotNull
	@Override
	public NamedObject.ClashStatus checkClash() {
		return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
	}

	/** {@inheritDoc} Checks whether the VIEW table already contains the given name. */
	@Override
	public boolean isClashing(@NotNull String name) {
		// The name test relies on the VIEW table key lookup, so case handling is whatever that map
		// applies.
		return getDrawing().getTables().getTableVIEW().containsKey(name);
	}

	/** {@inheritDoc} */
	@NotNull
	@Override
	public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver) {
		return resolver.resolve(this);
	}

	/** {@inheritDoc} Always returns {@link MissingSeverity#Substantial}. */
	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	/**
	 * Provides a list of {@link TableFlags table flags} that are applicable.
	 *
	 * @return the list of {@link TableFlags table flags} that are applicable for this object type
	 */
	@NotNull
	@Override
	public Iterable<TableFlags> getPossibleTableFlags() {
		return ALLOWED_FLAGS;
	}

	/** {@inheritDoc} */
	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
		super.collectProperties(consumer);
		consumer.accept(ObjectPropertyInfo.get("infVIEWheight",      height,        40));
		consumer.accept(ObjectPropertyInfo.get("infVIEWwidth",       width,         41));
		consumer.accept(ObjectPropertyInfo.get("infVIEWcenterPoint", center,        10));
		consumer.accept(ObjectPropertyInfo.get("infVIEWdirection",   viewDirection, 11));
		consumer.accept(ObjectPropertyInfo.get("infVIEWtarget",      target,        12));
		consumer.accept(ObjectPropertyInfo.get("infVIEWfocus",          focus,               42));
		consumer.accept(ObjectPropertyInfo.get("infVIEWfrontClipDist",  frontClipDistance,   43));
		consumer.accept(ObjectPropertyInfo.get("infVIEWbackClipDist",   backClipDistance,    44));
		consumer.accept(ObjectPropertyInfo.get("infVIEWtwist",          rotation,            50));
		EnumBitMask<StatusFlags> statusFlags = getStatusFlags();
		// Status flags are shown with the viewport labels, because this view shares the viewport
		// status flag set.
		consumer.accept(ObjectPropertyInfo.get("infVIEWPORTstatusBits", statusFlags, new EnumBitMaskPropertyInfoProvider<>(StatusFlags.values(), statusFlags), 71));
		consumer.accept(ObjectPropertyInfo.get("infVIEWPORTrenderMode", renderMode.getLocalizedDescription(), 281));
	}

	/** {@inheritDoc} */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return getBasicPrivacyLeakFlags();
	}

	/** {@inheritDoc} */
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlags();
	}

}
