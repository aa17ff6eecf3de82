package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.EnumBitMask;

/**
 * A circle class for DWG/DXF files.
 */
public class AcCircle extends AcCircleBase<AcCircle>
{
    /**
     * The name of the class when reading/writing DXF.
     * Its value is {@value}.
     */
    public static final String ENTITY_TYPE = "CIRCLE";

    /**
     * Construct a new <code>AcCircle</code> object.
     *
     * @param drawing The drawing which will own the object
     */
    public AcCircle(@NotNull final Drawing drawing)
    {
        super(drawing);
    }

    /**
     * Construct a new <code>AcCircle</code> object with its center at z = 0.
     *
     * @param drawing The drawing which will own the object
     * @param radius   the radius
     * @param centerX  the X component of the center
     * @param centerY  the Y component of the center
     */
    public AcCircle(@NotNull final Drawing drawing, final double radius, final double centerX, final double centerY)
    {
        this(drawing, radius, centerX, centerY, 0.0d);
    }

    /**
     * Construct a new <code>AcCircle</code> object.
     *
     * @param drawing The drawing which will own the object
     * @param radius   the radius
     * @param centerX  the X component of the center
     * @param centerY  the Y component of the center
     * @param centerZ  the Z component of the center
     */
    public AcCircle(@NotNull final Drawing drawing, final double radius, final double centerX, final double centerY, final double centerZ)
    {
        // The setters run after the base constructor, so each compares against the initial value
        // and fires a property change event only when it differs. A radius of 0 fires no radius
        // event because the field starts at 0.
        this(drawing);
        setRadius(radius);
        setCenter(new ImmutablePoint3D(centerX, centerY, centerZ));
    }

    /**
     * Creates a new circle of the same class
     * @param drawing the drawing to create it for
     * @return a new yet uninitialized instance.
     */
    @Override
    @NotNull
    protected AcCircle create(@NotNull final Drawing drawing)
    {
        // Returns an empty instance of this exact class, so copies keep the subclass type rather
        // than the base type.
        return new AcCircle(drawing);
    }

    /**
     * Returns whether the class requires more than the default DWG class registration.
     * @param writeVersion the version which will be written to
     * @return always {@code false}
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion writeVersion)
    {
        // The default DWG class registration is enough for circles, so no extra class entry is
        // requested for any write version.
        return false;
    }

    /**
     * Double dispatch for {@link AcConverter}.
     * This method should delegate to the <code>convertXXX()</code> method with the matching
     * entity type.
     *
     * @param converter the converter to call
     * @param parameter the parameter to pass
     */
    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S parameter)
    {
        // Resolves to the converter's circle overload because this is statically an AcCircle.
        converter.convert(this, parameter);
    }

    /**
     * Hook for double dispatch.
     *
     * @param visitor the visitor that will be called
     */
    @Override
    public void accept(@NotNull final AcEntityVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Returns the enum value belonging to the entity type
     *
     * @return the entity type
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum()
    {
        return AcConverter.ENTITY_TYPE_CIRCLE;
    }

    /**
     * Returns the DXF name of the entity type of the object.
     * This is mainly intended for debugging purposes, never for
     * determining the type if a concrete object.
     *
     * @return "CIRCLE"
     */
    @Override
    @NotNull
    public String getEntityType()
    {
        return ENTITY_TYPE;
    }

    /**
     * Returns the severity of losing the entity from a drawing.
     *
     * @return {@link MissingSeverity#Substantial}
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Substantial;
    }

    /**
     * Returns the DWG privacy leak flags.
     *
     * @return the basic DWG privacy leak flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlagsDwg();
    }

    /**
     * Returns the DXF privacy leak flags.
     *
     * @return the basic DXF privacy leak flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlagsDxf();
    }
} // end of class AcCircle
