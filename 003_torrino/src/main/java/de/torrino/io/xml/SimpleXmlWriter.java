package de.torrino.io.xml;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.io.OutputStreamStringCollector;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an indented UTF-8 XML document element by element.
 * <p>
 * Attributes are given as name/value pairs, values are written with {@link String#valueOf(Object)},
 * and attributes with a {@code null} value are left out. An element without content is written as an
 * empty element tag. Text is written directly between the tags of its element, without added
 * white space, so it reads back unchanged.
 */
public class SimpleXmlWriter implements AutoCloseable {
  @NotNull
  private final OutputStreamStringCollector out;
  /** Number of spaces per level. */
  private final int indent;
  /** Names of the open elements, innermost first. */
  @NotNull
  private final Deque<String> openTags = new ArrayDeque<>();
  /** Is the start tag of the innermost element still missing its {@code >}? */
  private boolean startTagOpen;
  /** Has the innermost element got text? */
  private boolean hasText;

  /**
   * Create a writer and write the XML declaration.
   * @param out    where the XML goes
   * @param indent number of spaces to indent each level
   */
  public SimpleXmlWriter(@NotNull OutputStreamStringCollector out, int indent) {
    this.out = out;
    this.indent = indent;
    // Written at once, without a line break; each element starts with one.
    out.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  }

  /**
   * Start an element.
   * @param tag                  element name
   * @param attributeNamesValues attribute names, each followed by its value
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter begin(@NotNull String tag, @NotNull Object... attributeNamesValues) {
    // Checked before anything is written, so a bad call leaves the output untouched.
    if (attributeNamesValues.length % 2 != 0) {
      throw new IllegalArgumentException("Attribute name without value in <" + tag + ">!");
    }
    // The parent's start tag gets its > before the child's line, so the parent can no longer
    // become an empty element tag.
    finishStartTag();
    // Depth before pushing; with indent 2, a child of the root starts on a new line after 2
    // spaces.
    newLine(openTags.size());
    final StringBuilder sb = new StringBuilder("<").append(tag);
    for (int i = 0; i < attributeNamesValues.length; i += 2) {
      final Object value = attributeNamesValues[i + 1];
      if (value != null) {
        // Attribute names are written unescaped, so they must be valid XML names.
        sb.append(' ').append(attributeNamesValues[i]).append("=\"");
        escape(sb, String.valueOf(value), true);
        sb.append('"');
      }
    }
    out.add(sb.toString());
    openTags.push(tag);
    // The > is held back so that end() can still turn this tag into />.
    startTagOpen = true;
    hasText = false;
    return this;
  }

  /**
   * Write text into the current element.
   * @param text the text
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter text(@NotNull String text) {
    if (openTags.isEmpty()) {
      throw new IllegalStateException("Text outside of any element!");
    }
    finishStartTag();
    final StringBuilder sb = new StringBuilder(text.length() + 16);
    escape(sb, text, false);
    out.add(sb.toString());
    hasText = true;
    return this;
  }

  /**
   * End the current element.
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter end() {
    if (openTags.isEmpty()) {
      throw new IllegalStateException("No element to end!");
    }
    final String tag = openTags.pop();
    // No content: written as <tag .../> instead of a start and an end tag.
    if (startTagOpen) {
      out.add("/>");
      startTagOpen = false;
    } else {
      // With only child elements, the closing tag goes on its own line at the element's level;
      // after text it follows directly, so the text gains no trailing white space.
      if (!hasText) {
        newLine(openTags.size());
      }
      out.add("</" + tag + ">");
    }
    hasText = false;
    return this;
  }

  /**
   * End the current element, which must have the given name.
   * @param tag element name
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter end(@NotNull String tag) {
    // With no element open, peek gives null, which also ends here.
    if (!tag.equals(openTags.peek())) {
      throw new IllegalStateException("Cannot end <" + tag + ">, open element is <" + openTags.peek() + ">!");
    }
    return end();
  }

  /**
   * Write an element without content.
   * @param tag                  element name
   * @param attributeNamesValues attribute names, each followed by its value
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter element(@NotNull String tag, @NotNull Object... attributeNamesValues) {
    return begin(tag, attributeNamesValues).end();
  }

  /**
   * Write an element holding a sequence of objects.
   * @param tag      element name
   * @param sizeAttr name of the attribute holding the number of objects
   * @param items    the objects, each writing its own element
   * @return this writer
   */
  @NotNull
  public SimpleXmlWriter loop(@NotNull String tag, @NotNull String sizeAttr, @NotNull Countable<? extends XmlStorable> items) {
    // The count comes from size() and is written before the items are iterated.
    begin(tag, sizeAttr, items.size());
    for (XmlStorable item : items) {
      item.storeXml(this);
    }
    // The checked end throws if an item left an element open.
    return end(tag);
  }

  /**
   * End all open elements and flush the output. Write errors are kept by the collector.
   */
  @Override
  public void close() {
    // Unclosed elements are ended so the document stays well-formed.
    while (!openTags.isEmpty()) {
      end();
    }
    out.add("\n");
    // Flushes but leaves the stream open; write errors stay in the collector.
    out.close();
  }

  private void finishStartTag() {
    if (startTagOpen) {
      out.add(">");
      startTagOpen = false;
    }
  }

  private void newLine(int level) {
    // indent must not be negative once level > 0; String.repeat rejects a negative count.
    out.add("\n" + " ".repeat(level * indent));
  }

  private static void escape(@NotNull StringBuilder sb, @NotNull String text, boolean attribute) {
    for (int i = 0; i < text.length(); i++) {
      final char ch = text.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        // Quotes, line feeds and tabs stay raw in text; in attributes, value normalization would
        // change them, so they become references there.
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        // Carriage returns are escaped everywhere, since parsers turn raw ones into line feeds.
        case '\r': sb.append("&#13;"); break;
        case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
        case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
        default: sb.append(ch);
      }
    }
  }
}
