package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * {@link ProxyCommand} to contain and draw a circular arc.
 */
public class ArcCommand extends CircleCommand
{
    /**
     * Command ID, used to register the proxy command and to serialize commands.
     */
    static int ID = 0x04;

    @NotNull
    private final IVector3D startDirection;
    @NotNull
    private final Angle sweepAngle;
    @NotNull
    private final ArcType type;

    ArcCommand(final @NotNull ProxyGraphics proxyGraphics)
    {
        super(proxyGraphics);
        // This is read right after the circle data of the superclass; the order must match the
        // stored command layout.
        this.startDirection = proxyGraphics.readVector3D();
        this.sweepAngle = proxyGraphics.readAngle();
        // An unknown arc type value falls back to an open arc.
        this.type = ArcType.fromInternal(proxyGraphics.readInt(), ArcType.Open);
    }

    /**
     * The start point of the arc, given as a direction vector.
     */
    @NotNull
    public IVector3D getStartDirection()
    {
        return startDirection;
    }

    /**
     * The {@link Angle angle} between the start and end points of the arc, i.e. its <em>extents</em>.
     */
    @NotNull
    public Angle getSweepAngle()
    {
        return sweepAngle;
    }

    /**
     * Type of arc to be generated. This can be <em>ArcType.Open</em> (a linear segment),
     * <em>ArcType.Pie</em>(a filled piece with the center point added as additional vertex)
     * or <em>ArcType.Chord</em> (a filled piece with no additional vertex).
     */
    @NotNull
    public ArcType getType()
    {
        return type;
    }
    
    /**
     * Returns a "true" arc for this arc proxy
     * @return a {@link Arc3D}
     */
    @NotNull
    public Arc3D toArc3D()
    {
        // A new Arc3D is built from the stored values on each call, so every draw creates one.
        return new Arc3D(getCenter(), getRadius(), getNormal(), startDirection, sweepAngle, type);
    }

    /**
     * {@inheritDoc}
     *
     * @return {@link #ID}
     */
    public int getID()
    {
        return ID;
    }

    /**
     * {@inheritDoc}
     *
     * @return "Circular Arc"
     */
    @NotNull
    public String getName()
    {
        return "Circular Arc";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay gfxDisplay)
    {
        gfxDisplay.drawArc(toArc3D());
    }

    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent)
    {
        // The circle fields of the superclass are printed first, then the arc fields.
        super.dumpData(out, indent);
        out.printf("%s%20s: %s\n", indent, "start direction", startDirection);
        out.printf("%s%20s: %s\n", indent, "sweep angle", sweepAngle);
        out.printf("%s%20s: %s\n", indent, "arc type", type);
    }
}
