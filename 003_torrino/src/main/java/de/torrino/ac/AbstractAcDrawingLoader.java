package de.torrino.ac;

/**
 * Abstract base class for an AutoCAD drawing loader
 * (such as DXF or DWG reader or file access implementations).
 *
 * @deprecated Use {@link AcDrawingLoader} instead
 */
@Deprecated
public abstract class AbstractAcDrawingLoader implements AcDrawingLoader {
}
