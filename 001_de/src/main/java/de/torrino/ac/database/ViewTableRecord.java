/*
 * Holds one named view of a drawing: its 2D extent and center, 3D direction and target, clip
 * distances, twist, view and render modes, camera vectors and two optional UCS references. Reading
 * calls onStart first, then one onDouble, onShort, onString or onInt per group code; codes not
 * handled here go to the optional extension data and then to the superclass. Setters mostly fire a
 * property-change event only when the value really changes. visitTable writes the fields back
 * under the same group codes. copyFrom duplicates another record, passing its references through
 * the copy context together with helper receivers that fill the matching field.
 */
package de.torrino.ac.database;


import java.util.Collection;

import unnamed.AbstractPoint2;
import unnamed.CollectionUtil;
import unnamed.PointData;
import unnamed.Coords2D;
import unnamed.Coords3D;
import unnamed.Vector3DMutable;
import unnamed.AwtPoint2D;
import unnamed.Vector3;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Vec3;
import unnamed.Point22;
import unnamed.Point3;
import unnamed.EnumFlags;
import unnamed.Transforms;
import unnamed.Point32;

/**
 * A single view.
 */
public class ViewTableRecord extends SymbolTableRecord<ViewTableRecord> implements Binding
{
    /**
     * Built once and shared by every instance: ViewTargetPaper followed by the shared frozen
     * properties; returned unchanged by getTableFlags.
     */
    private static final Iterable<TableFlags> ALLOWED_KINDS = CollectionUtil.concat(
            CollectionUtil.asIterable( new TableFlags[] { TableFlags.ViewTargetPaper } ),
            SHARED_FROZEN_PROPERTIES );

    /**
     * Extent read from codes 40 and 41; only getViewHeight and getViewWidth return these, while
     * getHeight and getWidth return constants.
     */
    private double height;
    private double width;
    /**
     * Final and changed in place by onDouble, setCenter and copyFrom; getViewCenter hands out this
     * same object, so a caller that mutates it changes the record without any event.
     */
    private final AwtPoint2D          center        = new AwtPoint2D();
    /**
     * Starts as unit Z, and the reader overwrites single components, so a file that sends only
     * code 11 = 2.0 leaves (2, 0, 1).
     */
    private final Point32     viewDirection = new Point32( Vec3.UNIT_Z );
    private final Vector3         target        = new Vector3();
    private double focus;
    private double frontClipDistance;
    private double backClipDistance;

    /**
     * Defaults used when the file omits codes 50, 71 and 281.
     */
    private unnamed.Angle twistAngle = unnamed.Angle.ZERO_DEGREES;
    private EnumFlags<ViewFlag> viewMode = ViewFlag.none;
    private RenderMode renderMode = RenderMode.Optimized2D;
    private boolean perspective;
    private final Vector3     cameraPosition = new Vector3();
    private final Point32     lookDirection  = new Point32( Vec3.UNIT_X );
    private final Point32     upDirection    = new Point32( Vec3.UNIT_Y );
    /**
     * While this stays None, visitTable never writes the background reference (code 346).
     */
    private OrthoType sideOrientation = OrthoType.None;
    private double    depthFactor;

    /**
     * Package-visible so the loader and setter helpers can assign them after deferred resolution;
     * either may remain null, and visitTable skips a null one.
     */
    Ucs cameraRef;      // Optional
    Ucs backgroundRef;  // Optional
    private boolean cameraPlottable;

    // Additional Data
    private ExtensionData extension;
    /**
     * Kept as a raw Handle from code 361 and never turned into an object here; filled by
     * ViewPendingRefLoader when reading or by ViewOwnerRefSetter when copying.
     */
    Handle pendingRef;

    /**
     * Used by newInstanceIn for an empty record whose fields keep their defaults until read or
     * copied.
     */
    ViewTableRecord( de.torrino.autocad.Document document )
    {
        super( document );
    }

    /** Creates a ViewTableRecord with {@code name} */
    protected ViewTableRecord( String name, de.torrino.autocad.Document document )
    {
        super( name, document );
    }

    /**
     * Point fields are copied with set, so this record keeps its own mutable point objects;
     * twistAngle and viewMode share the source's instances.
     */
    @Override
    protected void copyFrom( DbObject<?> e, CopyContext context )
    {
        super.copyFrom( e, context );
        // The caller must pass a ViewTableRecord, or this cast throws ClassCastException.
        ViewTableRecord source = ( ViewTableRecord ) e;
        height = source.height;
        width = source.width;
        center.set( ( AbstractPoint2 ) source.center );
        viewDirection.set( ( PointData ) source.viewDirection );
        target.set( ( PointData ) source.target );
        focus = source.focus;
        frontClipDistance = source.frontClipDistance;
        backClipDistance = source.backClipDistance;
        twistAngle = source.twistAngle;
        viewMode = source.viewMode;
        renderMode = source.renderMode;
        perspective = source.perspective;
        cameraPosition.set( ( PointData ) source.cameraPosition );
        lookDirection.set( ( PointData ) source.lookDirection );
        upDirection.set( ( PointData ) source.upDirection );
        sideOrientation = source.sideOrientation;
        depthFactor = source.depthFactor;
        // The field takes resolveCopyOf's result now, and the receiver writes the same field if
        // the context delivers the copy through it.
        cameraRef = resolveCopyOf( source.cameraRef, context, CreateMode.SharedCreate, new ViewFirstRefSetter( this ) );
        backgroundRef = resolveCopyOf( source.backgroundRef, context, CreateMode.SharedCreate, new ViewSecondRefSetter( this ) );
        cameraPlottable = source.cameraPlottable;
        // With no source extension, any extension this record already holds is left as it is.
        if ( source.extension != null ) {
            extension = new ExtensionData( source.extension, context );
        }
        // pendingRef is not assigned here; it keeps its previous value until the context calls
        // ViewOwnerRefSetter with the copied handle.
        if ( source.pendingRef != null ) {
            context.copyObject( source.pendingRef, CreateMode.SharedCreate, new ViewOwnerRefSetter( this ) );
        }
    }

    /**
     * Copies nothing: it returns whatever the target document's getView finds for this record's
     * entry name.
     */
    public ViewTableRecord copyTo( de.torrino.autocad.Document target )
    {
        return target.getView( getEntryName() );
    }

    protected ViewTableRecord newInstanceIn( de.torrino.autocad.Document document )
    {
        return new ViewTableRecord( document );
    }

    /**
     * Creating the extension before any group code arrives lets the default branches route codes
     * to it; always returns true.
     */
    @Override
    public boolean onStart( unnamed.ReadContext context )
    {
        if ( context.acceptsTarget( de.torrino.autocad.DrawingVersion.R2007 ) ) {
            extension = new ExtensionData();
        }
        return true;
    }

    /**
     * Components of a point come as separate codes: 10/20 center, 11/21/31 view direction,
     * 12/22/32 target; 110, 111 and 112 are the x of camera position, look and up, with 12x giving
     * y and 13x giving z, so 121 sets look y.
     */
    @Override
    public boolean onDouble( short code, double value, unnamed.ReadContext context )
    {
        switch ( code ) {
            case 40:
                height = value;
                return true;
            case 41:
                width = value;
                return true;
            case 10:
                center.x = value;
                return true;
            case 20:
                center.y = value;
                return true;
            case 11:
                viewDirection.x = value;
                return true;
            case 21:
                viewDirection.y = value;
                return true;
            case 31:
                viewDirection.z = value;
                return true;
            case 12:
                target.x = value;
                return true;
            case 22:
                target.y = value;
                return true;
            case 32:
                this.target.z = value;
                return true;
            case 42:
                focus = value;
                return true;
            case 43:
                frontClipDistance = value;
                return true;
            case 44:
                backClipDistance = value;
                return true;
            // The file gives degrees; the value is stored as an Angle.
            case 50:
                twistAngle = unnamed.Angle.fromDegrees( value );
                return true;
            case 110:
                cameraPosition.x = value;
                return true;
            case 111:
                lookDirection.x = value;
                return true;
            case 112:
                upDirection.x = value;
                return true;
            case 120:
                cameraPosition.y = value;
                return true;
            case 121:
                lookDirection.y = value;
                return true;
            case 122:
                upDirection.y = value;
                return true;
            case 130:
                cameraPosition.z = value;
                return true;
            case 131:
                lookDirection.z = value;
                return true;
            case 132:
                upDirection.z = value;
                return true;
            case 146:
                depthFactor = value;
                return true;
            // The extension gets first refusal; if it returns false the superclass tries, and the
            // result is true when either accepted the code.
            default:
                return extension == null ? super.onDouble( code, value, context ) :
                        extension.onDouble( code, value, context ) || super.onDouble( code, value, context );
        }
    }

    @Override
    public boolean onShort( short code, short value, unnamed.ReadContext context )
    {
        // Codes 72 and 73 treat any nonzero value as true, so 2 gives true; 79 and 281 are turned
        // into enums through fromIndex.
        switch ( code ) {
            case 71:
                viewMode = ViewFlag.fromValue( value );
                return true;
            case 72:
                perspective = value != 0;
                return true;
            case 73:
                cameraPlottable = value != 0;
                return true;
            case 79:
                sideOrientation = OrthoType.fromIndex( value );
                return true;
            case 281:
                renderMode = RenderMode.fromIndex( value );
                return true;
            default:
                return extension == null ? super.onShort( code, value, context ) :
                        extension.onShort( code, value, context ) || super.onShort( code, value, context );
        }
    }

    @Override
    public boolean onString( short code, String value, unnamed.ReadContext context )
    {
        // The handleId declared under case 345 is reused by the later cases, because all cases of
        // a switch share one scope.
        switch ( code ) {
            case 345:
                Long handleId = Handle.parse( value );
                // A zero handle means no reference: nothing is set, yet the code still counts as
                // handled.
                if ( handleId != 0L ) {
                    Handle handle = context.findObject( handleId );
                    // An object already read is resolved at once to a Ucs; otherwise the loader
                    // fills cameraRef when that object is read later.
                    if ( handle != null ) {
                        cameraRef = handle.getObject( Ucs.class );
                    } else {
                        context.awaitObject( handleId, new ViewCameraRefLoader( this ) );
                    }
                }
                return true;
            case 346:
                handleId = Handle.parse( value );
                if ( handleId != 0L ) {
                    Handle handle = context.findObject( handleId );
                    if ( handle != null ) {
                        backgroundRef = handle.getObject( Ucs.class );
                    } else {
                        context.awaitObject( handleId, new ViewBackgroundRefLoader( this ) );
                    }
                }
                return true;
            // Always deferred, even if the object is known already, and stored as a Handle rather
            // than a resolved object.
            case 361:
                handleId = Handle.parse( value );
                if ( handleId != 0L ) {
                    context.awaitObject( handleId, new ViewPendingRefLoader( this ) );
                }
                return true;
            default:
                return extension == null ? super.onString( code, value, context ) :
                        extension.onString( code, value, context ) || super.onString( code, value, context );
        }
    }

    /**
     * No int codes of its own, so every int goes to the extension, then the superclass.
     */
    @Override
    public boolean onInt( short code, int value, unnamed.ReadContext context )
    {
        return extension == null ? super.onInt( code, value, context ) :
                extension.onInt( code, value, context ) || super.onInt( code, value, context );
    }

    /**
     * Only a real change fires an event carrying old then new value; because NaN != NaN, setting
     * NaN fires again on every call.
     */
    public void setHeight( double height )
    {
        if ( height != this.height ) {
            double oldHeight = this.height;
            this.height = height;
            firePropertyChange( "AC.VIEW.height",
                    oldHeight, this.height );
        }
    }

    public void setWidth( double width )
    {
        if ( width != this.width ) {
            double oldWidth = this.width;
            this.width = width;
            firePropertyChange( "AC.VIEW.width",
                    oldWidth, width );
        }
    }

    /**
     * Compared in 2D; the old center is copied first because the field is overwritten in place.
     * The argument must be a Coords2D for the cast, and it is the event's new value.
     */
    public void setCenter( ModelEvent center )
    {
        if ( ! Transforms.equals2D( center, this.center ) ) {
            Point22 oldCenter = new Point22( this.center );
            this.center.set( ( Coords2D ) center );
            firePropertyChange( "AC.VIEW.center",
                    oldCenter, center );
        }
    }

    /**
     * getCenter, getWidth and getHeight return fixed values, not the stored view; the stored ones
     * come from getViewCenter, getViewWidth and getViewHeight.
     */
    @Override
    public Point2 getCenter()
    {
        return defaultCenter;
    }

    @Override
    public double getWidth()
    {
        return 1.0;
    }

    @Override
    public double getHeight()
    {
        return 1.0;
    }

    @Override
    public ModelEvent getViewCenter()
    {
        return center;
    }

    @Override
    public double getViewHeight()
    {
        return height;
    }

    @Override
    public double getViewWidth()
    {
        return width;
    }

    @Override
    public Vec3 getViewDirection()
    {
        return viewDirection;
    }

    /**
     * Same pattern as setCenter, but compared in 3D and with a 3D copy of the old direction.
     */
    public void setViewDirection( Vec3 viewDirection )
    {
        if ( ! Transforms.equals3D( ( Coords3D ) viewDirection, ( Coords3D ) this.viewDirection ) ) {
            Vector3DMutable oldDirection = new Vector3DMutable( this.viewDirection );
            this.viewDirection.set( ( Coords3D ) viewDirection );
            firePropertyChange( "AC.VIEW.viewDirection",
                    oldDirection, viewDirection );
        }
    }

    @Override
    public Point2 getViewTarget()
    {
        return target;
    }

    /**
     * Though typed as Point2, the argument is compared in 3D and must be a Coords3D for the cast.
     */
    public void setTarget( Point2 target )
    {
        if ( ! Transforms.equals3D( target, this.target ) ) {
            Point3 oldTarget = new Point3( this.target );
            this.target.set( ( Coords3D ) target );
            firePropertyChange( "AC.VIEW.target",
                    oldTarget, target );
        }
    }

    @Override
    public double getFocalLength()
    {
        return focus;
    }

    public void setFocus( double focus )
    {
        if ( focus != this.focus ) {
            double oldFocus = this.focus;
            this.focus = focus;
            firePropertyChange( "AC.VIEW.focus",
                    oldFocus, focus );
        }
    }

    @Override
    public double getFrontClipDistance()
    {
        return frontClipDistance;
    }

    public void setFrontClipDistance( double frontClipDistance )
    {
        if ( frontClipDistance != this.frontClipDistance ) {
            double oldFrontClipDistance = this.frontClipDistance;
            this.frontClipDistance = frontClipDistance;
            firePropertyChange( "AC.VIEW.frontClipDistance",
                    oldFrontClipDistance, frontClipDistance );
        }
    }

    @Override
    public double getBackClipDistance()
    {
        return backClipDistance;
    }

    public void setBackClipDistance( double backClipDistance )
    {
        if ( backClipDistance != this.backClipDistance ) {
            double oldBackClipDistance = this.backClipDistance;
            this.backClipDistance = backClipDistance;
            firePropertyChange( "AC.VIEW.backClipDistance",
                    oldBackClipDistance, backClipDistance );
        }
    }

    @Override
    public unnamed.Angle getViewTwistAngle()
    {
        return twistAngle;
    }

    /**
     * A null angle is ignored and fires no event.
     */
    public void setTwistAngle( unnamed.Angle twistAngle )
    {
        if ( twistAngle != null && ! this.twistAngle.equals( twistAngle ) ) {
            unnamed.Angle oldTwistAngle = this.twistAngle;
            this.twistAngle = twistAngle;
            firePropertyChange( "AC.VIEW.viewTwistAngle",
                    oldTwistAngle, twistAngle );
        }
    }

    @Override
    public EnumFlags<ViewFlag> getViewMode()
    {
        return getViewModeValue();
    }

    public EnumFlags<ViewFlag> getViewModeValue()
    {
        return viewMode;
    }

    /**
     * A null argument throws NullPointerException from the equals call.
     */
    public void setViewMode( EnumFlags<ViewFlag> viewMode )
    {
        if ( ! viewMode.equals( this.viewMode ) ) {
            EnumFlags<ViewFlag> oldViewMode = this.viewMode;
            this.viewMode = viewMode;
            firePropertyChange( "AC.VIEW.viewMode",
                    oldViewMode, viewMode );
        }
    }

    public RenderMode getRenderMode()
    {
        return renderMode;
    }

    public void setRenderMode( RenderMode renderMode )
    {
        if ( renderMode != this.renderMode ) {
            RenderMode oldRenderMode = this.renderMode;
            this.renderMode = renderMode;
            firePropertyChange( "AC.VIEW.renderMode",
                    oldRenderMode, renderMode );
        }
    }

    public boolean isPerspective()
    {
        return perspective;
    }

    /**
     * This setter and the ones down to setBackgroundRef assign directly and fire no event.
     */
    public void setPerspective( boolean perspective )
    {
        this.perspective = perspective;
    }

    public Point2 getCameraPosition()
    {
        return cameraPosition;
    }

    public void setCameraPosition( Point2 position )
    {
        this.cameraPosition.set( ( Coords3D ) position );
    }

    public Vec3 getLookDirection()
    {
        return lookDirection;
    }

    public void setLookDirection( Vec3 direction )
    {
        this.lookDirection.set( ( Coords3D ) direction );
    }

    public Vec3 getUpDirection()
    {
        return upDirection;
    }

    public void setUpDirection( Vec3 direction )
    {
        this.upDirection.set( ( Coords3D ) direction );
    }

    public OrthoType getSideOrientation()
    {
        return sideOrientation;
    }

    public void setSideOrientation( OrthoType sideOrientation )
    {
        this.sideOrientation = sideOrientation;
    }

    public double getDepthFactor()
    {
        return depthFactor;
    }

    public void setDepthFactor( double depthFactor )
    {
        this.depthFactor = depthFactor;
    }

    public void setCameraRef( Ucs cameraRef )
    {
        this.cameraRef = cameraRef;
    }

    public void setBackgroundRef( Ucs backgroundRef )
    {
        this.backgroundRef = backgroundRef;
    }

    /**
     * The old value sent with the event is the negation of the new one, since only a change gets
     * this far.
     */
    public void setCameraPlottable( boolean cameraPlottable )
    {
        if ( cameraPlottable != this.cameraPlottable ) {
            this.cameraPlottable = cameraPlottable;
            firePropertyChange( "AC.VIEW.cameraPlottable",
                    ! cameraPlottable, this.cameraPlottable );
        }
    }

    /**
     * True only when the record's flags contain ViewTargetPaper.
     */
    @Override
    public boolean isDisplayable()
    {
        return flags.contains( TableFlags.ViewTargetPaper );
    }

    @Override
    public Collection<LayerRecord> getFrozenLayers()
    {
        return null;
    }

    @Override
    public String getTypeName()
    {
        return "VIEW";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbViewTableRecord";
    }

    /**
     * The order of codes is fixed. 281 and 72 are written only for new-format documents, and the
     * camera block only when perspective is on. Render mode and side orientation are written as
     * ordinals, and 346 also needs a side orientation other than None. For R2007 and later, 73 is
     * written only when it differs from false, then the extension, then 361 when pendingRef is not
     * null.
     */
    @Override
    public void visitTable( unnamed.CountingWriter writer )
    {
        writeHeader( writer );
        writer.addDouble( 40, getViewHeight() );
        writer.writePoint( 10, getViewCenter() );
        writer.addDouble( 41, getViewWidth() );
        writer.writePoint3d( 11, getViewDirection() );
        writer.writePoint3d( 12, getViewTarget() );
        writer.addDouble( 42, getFocalLength() );
        writer.addDouble( 43, getFrontClipDistance() );
        writer.addDouble( 44, getBackClipDistance() );
        writer.writeValue( 50, getViewTwistAngle() );
        writer.writeEnumBitmask( 71, getViewModeValue() );
        if ( getDocument().isNewFormat() ) {
            writer.addShort( 281, getRenderMode().ordinal() );
            writer.addBoolean( 72, isPerspective() );
            if ( isPerspective() ) {
                writer.writePoint3d( 110, getCameraPosition() );
                writer.writePoint3d( 111, getLookDirection() );
                writer.writePoint3d( 112, getUpDirection() );
                writer.addShort( 79, getSideOrientation().ordinal() );
                writer.addDouble( 146, getDepthFactor() );
                if ( cameraRef != null ) {
                    writer.writeEntityRef( 345, cameraRef );
                }
                if ( backgroundRef != null && getSideOrientation() != OrthoType.None ) {
                    writer.writeEntityRef( 346, backgroundRef );
                }
            }
        }
        if ( getVersion().isAtLeast( de.torrino.autocad.DrawingVersion.R2007 ) ) {
            writer.writeBooleanIfChanged( 73, cameraPlottable, false );
            if ( extension != null ) {
                extension.visitTable( writer );
            }
            writer.writeReferenceIfChanged( 361, pendingRef, null );
        }
        writeExtras( writer );
    }

    @Override
    public void accept( TableRecordVisitor visitor )
    {
        visitor.visit( this );
    }

    @Override
    public boolean visit( TableRecordVisitor visitor )
    {
        return visitor.tryVisit( this );
    }

    /**
     * ForbiddenClash whenever the document's view table already has an entry with this name, which
     * includes this record itself once it is in that table.
     */
    @Override
    public ClashMode getClashMode()
    {
        return checkName( getEntryName() ) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override
    public boolean checkName( String name )
    {
        return getDocument().getTables().getViewTable().hasEntry( name );
    }

    @Override
    public Iterable<TableFlags> getTableFlags()
    {
        return ALLOWED_KINDS;
    }

    /**
     * Adds entries after the superclass ones, each tagged with its group code; status bits come
     * with a bitmask provider over all ViewFlag values, and render mode is shown by its display
     * name.
     */
    @Override
    public void collect( Collection<Node> collection )
    {
        super.collect( collection );
        collection.add( ValueEntry.create( "infVIEWheight", height, new int[] { 40 } ) );
        collection.add( ValueEntry.create( "infVIEWwidth", width, new int[] { 41 } ) );
        collection.add( ValueEntry.create( "infVIEWcenterPoint", center, 10 ) );
        collection.add( ValueEntry.create( "infVIEWdirection", viewDirection, 11 ) );
        collection.add( ValueEntry.create( "infVIEWtarget", target, 12 ) );
        collection.add( ValueEntry.create( "infVIEWfocus", focus, new int[] { 42 } ) );
        collection.add( ValueEntry.create( "infVIEWfrontClipDist", frontClipDistance, new int[] { 43 } ) );
        collection.add( ValueEntry.create( "infVIEWbackClipDist", backClipDistance, new int[] { 44 } ) );
        collection.add( ValueEntry.create( "infVIEWtwist", twistAngle, new int[] { 50 } ) );
        EnumFlags<ViewFlag> value = getViewMode();
        collection.add( ValueEntry.create( "infVIEWPORTstatusBits", value, new EnumBitMaskPropertyInfoProvider<>( ViewFlag.values(), value ), 71 ) );
        collection.add( ValueEntry.create( "infVIEWPORTrenderMode", renderMode.getDisplayName(), new int[] { 281 } ) );
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return getDefaultKeys();
    }

    /**
     * newCopy makes a fresh empty record, whereas newObject goes through copyTo and so returns the
     * view with the same name that already exists in the target document.
     */
    @Override
    protected ViewTableRecord newCopy( de.torrino.autocad.Document source )
    {
        return newInstanceIn( source );
    }

    @Override
    public ViewTableRecord newObject( de.torrino.autocad.Document to )
    {
        return copyTo( to );
    }

}
