package de.torrino.io.xml;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Helpers for reading DOM elements, e.g. those written by {@link SimpleXmlWriter}.
 * Missing or malformed data is reported by a {@link SAXException}.
 */
public final class XmlTool {
  /** Attribute holding the storage version. */
  private static final String ATTR_VERSION = "version";

  /**
   * Only static helpers, so no instances.
   */
  private XmlTool() {
  }

  /**
   * Parse an XML file.
   * @param path path of the file
   * @return the document
   * @throws IOException on read errors
   * @throws SAXException on parse errors
   * @throws ParserConfigurationException if no parser is available
   */
  @NotNull
  public static Document loadFromFile(@NotNull String path) throws IOException, SAXException, ParserConfigurationException {
    // A fresh factory on every call, so the feature settings below never reach other parsers.
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // These three features stop the parser from fetching external general entities, external
    // parameter entities and external DTDs, so parsing reads only the given file. setFeature
    // throws ParserConfigurationException if the parser implementation does not know a feature.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Include directives are not followed either.
    factory.setXIncludeAware(false);
    return factory.newDocumentBuilder().parse(new File(path));
  }

  /**
   * Check the name of an element and its {@code version} attribute.
   * @param element    the element
   * @param tag        expected element name
   * @param maxVersion highest supported version, versions start with 1
   * @return the version
   * @throws SAXException if the name is different or the version is unsupported
   */
  public static int checkTagAndVersion(@NotNull Element element, @NotNull String tag, int maxVersion) throws SAXException {
    // The name is checked first, so a wrong element is reported as such rather than as a bad
    // version.
    if (!tag.equals(element.getTagName())) {
      throw new SAXException(String.format("Expected element <%s>, but got <%s>!", tag, element.getTagName()));
    }
    // A missing or non-integer version attribute also ends in a SAXException, thrown by
    // getIntValue. Versions start at 1, so 0 and negative values are rejected. With maxVersion 2,
    // only 1 and 2 pass.
    final int version = getIntValue(element, ATTR_VERSION);
    if (version < 1 || version > maxVersion) {
      throw new SAXException(String.format("Unsupported version %d of <%s>, supported up to %d!", version, tag, maxVersion));
    }
    return version;
  }

  /**
   * Get the child elements with a given name.
   * @param element the parent
   * @param tag     name of the children
   * @return the children in document order
   */
  @NotNull
  public static List<Element> getChildElements(@NotNull Element element, @NotNull String tag) {
    final List<Element> result = new ArrayList<>();
    // Only direct children are visited, unlike getElementsByTagName, which searches all
    // descendants. Text, comment and other non-element nodes are skipped. No match gives an empty
    // list.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
        result.add((Element) n);
      }
    }
    return result;
  }

  /**
   * Get the child elements with a given name.
   * @param element the parent
   * @param tag     name of the children
   * @return the children in document order
   */
  @NotNull
  public static Indexable<Element> getChildren(@NotNull Element element, @NotNull String tag) {
    return Indexable.viewList(getChildElements(element, tag));
  }

  /**
   * Get a given number of child elements with a given name.
   * @param element the parent
   * @param tag     name of the children
   * @param count   expected number of children
   * @return the children in document order
   * @throws SAXException if the number of children differs
   */
  @NotNull
  public static Indexable<Element> getChildren(@NotNull Element element, @NotNull String tag, int count) throws SAXException {
    final List<Element> children = getChildElements(element, tag);
    // A count of 0 accepts only the absence of such children.
    if (children.size() != count) {
      throw new SAXException(String.format("Expected %d <%s> in <%s>, but got %d!", count, tag, element.getTagName(), children.size()));
    }
    return Indexable.viewList(children);
  }

  /**
   * Get the only child element with a given name.
   * @param element the parent
   * @param tag     name of the child
   * @return the child
   * @throws SAXException if there is not exactly one such child
   */
  @NotNull
  public static Element getSingleChild(@NotNull Element element, @NotNull String tag) throws SAXException {
    // Reuses the count check, so zero matches and several matches both fail with the same
    // "Expected 1" message.
    return getChildren(element, tag, 1).get(0);
  }

  /**
   * Get the only child element.
   * @param element the parent
   * @return the child
   * @throws SAXException if there is not exactly one child element
   */
  @NotNull
  public static Element getSingleChild(@NotNull Element element) throws SAXException {
    Element result = null;
    // White space text between elements is ignored, and the names of the children do not matter
    // here. Fails at the second element found, without scanning further.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        if (result != null) {
          throw new SAXException(String.format("More than one child element in <%s>!", element.getTagName()));
        }
        result = (Element) n;
      }
    }
    if (result == null) {
      throw new SAXException(String.format("No child element in <%s>!", element.getTagName()));
    }
    return result;
  }

  /**
   * Get the child element with a given name, if there is one.
   * @param element the parent
   * @param tag     name of the child
   * @return the child, or {@code null} if there is none
   * @throws SAXException if there is more than one such child
   */
  @Nullable
  public static Element getOptionalSingleChild(@NotNull Element element, @NotNull String tag) throws SAXException {
    final List<Element> children = getChildElements(element, tag);
    if (children.size() > 1) {
      throw new SAXException(String.format("Expected at most one <%s> in <%s>, but got %d!", tag, element.getTagName(), children.size()));
    }
    return children.isEmpty() ? null : children.get(0);
  }

  /**
   * Get the text content of an element, including the text of all its descendants.
   * @param element the element
   * @param trim    remove white space at start and end?
   * @return the text
   */
  @NotNull
  public static String getContent(@NotNull Element element, boolean trim) {
    // getTextContent joins the text of all descendant nodes, so markup inside the element is
    // dropped, not rejected. String.trim removes all characters up to U+0020 at both ends.
    final String content = element.getTextContent();
    return trim ? content.trim() : content;
  }

  /**
   * Get the value of an attribute, if it is present.
   * @param element the element
   * @param attr    attribute name
   * @return the value, or {@code null} if the attribute is missing
   */
  @Nullable
  public static String getOptionalValue(@NotNull Element element, @NotNull String attr) {
    // DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is needed
    // to tell a missing attribute from one that is present but empty.
    return element.hasAttribute(attr) ? element.getAttribute(attr) : null;
  }

  /**
   * Get the value of an attribute.
   * @param element the element
   * @param attr    attribute name
   * @return the value
   * @throws SAXException if the attribute is missing
   */
  @NotNull
  public static String getValue(@NotNull Element element, @NotNull String attr) throws SAXException {
    final String value = getOptionalValue(element, attr);
    if (value == null) {
      throw new SAXException(String.format("Missing attribute %s in <%s>!", attr, element.getTagName()));
    }
    return value;
  }

  /**
   * Get the value of an integer attribute.
   * @throws SAXException if the attribute is missing or no integer
   */
  public static int getIntValue(@NotNull Element element, @NotNull String attr) throws SAXException {
    final String value = getValue(element, attr);
    try {
      // Surrounding white space is allowed. Values outside the int range fail like any other
      // non-integer.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new SAXException(String.format("Attribute %s in <%s> is no integer: %s", attr, element.getTagName(), value), e);
    }
  }

  /**
   * Get the value of a floating point attribute.
   * @throws SAXException if the attribute is missing or no number
   */
  public static double getDoubleValue(@NotNull Element element, @NotNull String attr) throws SAXException {
    final String value = getValue(element, attr);
    try {
      // parseDouble itself ignores surrounding white space and accepts "NaN" and "Infinity", so
      // callers that need a finite value must check it.
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      throw new SAXException(String.format("Attribute %s in <%s> is no number: %s", attr, element.getTagName(), value), e);
    }
  }

  /**
   * Get the value of a boolean attribute, {@code true} or {@code false}.
   * @throws SAXException if the attribute is missing or no boolean
   */
  public static boolean getBooleanValue(@NotNull Element element, @NotNull String attr) throws SAXException {
    final String value = getValue(element, attr);
    // Only the exact lowercase words pass, without trimming. "TRUE" or " true" fail, unlike
    // Boolean.parseBoolean, which never fails.
    if ("true".equals(value)) {
      return true;
    }
    if ("false".equals(value)) {
      return false;
    }
    throw new SAXException(String.format("Attribute %s in <%s> is no boolean: %s", attr, element.getTagName(), value));
  }

  /**
   * Get the value of a boolean attribute which may be missing.
   * @return the value, or {@code null} if the attribute is missing
   * @throws SAXException if the attribute is no boolean
   */
  @Nullable
  public static Boolean getTriStateValue(@NotNull Element element, @NotNull String attr) throws SAXException {
    // A present but empty attribute is not treated as missing; it fails as no boolean.
    return element.hasAttribute(attr) ? getBooleanValue(element, attr) : null;
  }

  /**
   * Get the value of an attribute holding the name of an enum constant.
   * @param enumClass the enum class
   * @throws SAXException if the attribute is missing or names no constant
   */
  @NotNull
  public static <E extends Enum<E>> E getEnumValue(@NotNull Element element, @NotNull String attr, @NotNull Class<E> enumClass) throws SAXException {
    final String value = getValue(element, attr);
    try {
      // The match is on the exact, case-sensitive constant name, without trimming.
      return Enum.valueOf(enumClass, value);
    } catch (IllegalArgumentException e) {
      throw new SAXException(String.format("Attribute %s in <%s> is no %s: %s", attr, element.getTagName(), enumClass.getSimpleName(), value), e);
    }
  }
}
