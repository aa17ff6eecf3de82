package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlStorable;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Container for providing curves to be mapped.
 */
public interface MapCurveProvider extends XmlStorable
{
  /**
   * Tag name in XML elements
   */
  String XML_TAG_MAP_CURVE_PROVIDER = "map_curve_provider";
  /**
   * Curve index
   */
  String XML_ATTR_CURVE_INDEX = "curve_index";


  /**
   * Obtain the original (unmapped) curve (located on an original {@link NurbsSurface})
   * @return the original (especially three-dimensional) curve
   */
  @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getOriginalCurve();


  /**
   * Obtain the mapped curve on the 2D surface (if available).
   *
   * @return the predefined mapped curve if any
   */
  @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> getPredefinedMappedCurve();

  /**
   * Curve index (in passed collection of {@link MapCurveProvider}s).
   *
   * @return the curve index, or {@code -1} if unknown
   */
  int getCurveIndex();

  @Override
  default void storeXml(@NotNull SimpleXmlWriter writer)
  {
    // Version 1 is written here, while reading also accepts version 2.
    writer.begin(XML_TAG_MAP_CURVE_PROVIDER, "version", 1, XML_ATTR_CURVE_INDEX,
                 getCurveIndex());
    getOriginalCurve().storeXml(writer);
    // The predefined curve is written after the original, because reading takes the last curve
    // child as the predefined one.
    NurbsCurve<?, ?, ?, IPoint2D, IVector2D> predefinedMappedCurve = getPredefinedMappedCurve();
    if (predefinedMappedCurve != null) {
      predefinedMappedCurve.storeXml(writer);
    }
    writer.end(XML_TAG_MAP_CURVE_PROVIDER);
  }

  /**
   * Creates a new map curve provider based on infos from {@code element}.
   *
   * @param element the DOM element to get the infos from, must represent a {@value #XML_TAG_MAP_CURVE_PROVIDER} element
   * @return the new map curve provider
   * @throws SAXException if the element cannot be parsed
   */
  @NotNull
  static MapCurveProvider fromXmlElement(@NotNull Element element) throws SAXException
  {
    // Stored versions 1 and 2 are read. Version 1 holds the original curve as a NURBS curve, while
    // version 2 may hold any parametric curve.
    final int version = XmlTool.checkTagAndVersion(element, XML_TAG_MAP_CURVE_PROVIDER, 2);
    final int convertedVersion;
    switch (version) {
      case 1: convertedVersion = 0; break;
      case 2: convertedVersion = 1; break;
      default: throw new SAXException(String.format("Unsupported storage version %d!", version));
    }
    int curveIndex = XmlTool.getIntValue(element, XML_ATTR_CURVE_INDEX);

    BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> predefinedCurve = null;
    // The first curve child is always the original. An optional second one is the predefined
    // mapped 2D curve, so none or three curves is a format error.
    Indexable<Element> nurbsChildren = XmlTool.getChildren(element, "nurbscurve");
    switch (nurbsChildren.size()) {
      case 1:
        break;
      case 2:
        predefinedCurve = BasicNurbsCurve.fromXmlElement2D(nurbsChildren.last());
        break;
      default:
        throw new SAXException("Format error! Expected 1 or 2 curves, but got " + nurbsChildren.size());
    }
    ParametricCurve<?, ?, ?, IPoint3D, IVector3D> originalCurve;
    if (convertedVersion != 0) {
      originalCurve = ParametricCurve.fromXmlElement3D(nurbsChildren.first());
    }
    else {
      originalCurve = BasicNurbsCurve.fromXmlElement3D(nurbsChildren.first());
    }
    return view(originalCurve, predefinedCurve, curveIndex);
  }

  /**
   * Creates a new map curve provider based on the passed curves.
   *
   * @param originalCurve the original 3D-curve
   * @param predefinedMappedCurve the predefined 2D-curve
   * @return the new map curve provider
   */
  @NotNull
  static MapCurveProvider view(
      @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> originalCurve,
      @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> predefinedMappedCurve)
  {
    // -1 marks the curve index as unknown.
    return view(originalCurve, predefinedMappedCurve, -1);
  }

  /**
   * Creates a new map curve provider based on the passed curves.
   *
   * @param originalCurve the original 3D-curve
   * @param predefinedMappedCurve the predefined 2D-curve
   * @param curveIndex the curve index in some list
   * @return the new map curve provider
   */
  @NotNull
  static MapCurveProvider view(
      @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> originalCurve,
      @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> predefinedMappedCurve,
      int curveIndex)
  {
    // The returned provider holds the passed curves as given and always reports the same values.
    return new MapCurveProvider()
    {
      @Override
      public @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getOriginalCurve()
      {
        return originalCurve;
      }

      @Override
      public @Nullable NurbsCurve<?, ?, ?, IPoint2D, IVector2D> getPredefinedMappedCurve()
      {
        return predefinedMappedCurve;
      }

      @Override
      public int getCurveIndex()
      {
        return curveIndex;
      }
    };
  }
}
