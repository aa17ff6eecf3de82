package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.tuple.ITuple2;
import de.torrino.generics.tuple.Tuple;
import de.torrino.geom.Accuracy;
import de.torrino.geom.ShapeAnalyzer;
import de.torrino.io.OutputStreamStringCollector;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.util.FileTool;
import de.torrino.util.TriState;
import de.torrino.util.debug.Debug;
import de.torrino.util.templ.Template;

import java.awt.Shape;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Container for a {@link LoopMapping} input and result test.
 */
public class LoopMappingTestData
{
  /**
   * Tag name in XML elements
   */
  public static final String XML_TAG = "loop_mapping_test_data";

  private static final String XML_ATTR_LOCATION = "loc";
  private static final String XML_ATTR_OFFSET = "offset";
  private static final String XML_ATTR_USE_PREDEFINED = "predef";
  private static final String XML_ATTR_CCW = "ccw";
  private static final String XML_ATTR_SIZE = "size";
  private static final String XML_TAG_LOOPS = "loops";
  private static final String XML_TAG_LOOP = "loop";
  private static final String XML_TAG_BOUNDARY = "boundary";
  private static final String XML_ATTR_SERIALIZATION = "serialization";
  private static final String XML_TAG_DESCRIPTION = "description";

  @NotNull
  private final String location;
  @NotNull
  private final BasicNurbsSurface<?, ?, ?> incomingSurface;
  @NotNull
  private final Countable<? extends Countable<? extends MapCurveProvider>> loops;
  private final double offset;
  private final boolean ccw;
  @NotNull
  private final Accuracy accuracy;
  private final boolean usingPredefined;
  @Nullable
  private final Shape boundary;

  @NotNull
  private String description = "";

  /**
   * Constructor
   *
   * @param location The location specification.
   *                 Looks like something like "hatTop_0", i.e. a local identifier
   *                 followed by an '_' and the face number
   * @param incomingSurface The incoming surface
   * @param loops the loops of curves to map
   * @param offset the wanted offset
   * @param ccw outer loops should be counter-clockwise
   * @param accuracy the accuracy settings
   * @param usingPredefined use predefined curves if possible
   * @param boundary optional expected result of the mapping
   */
  public LoopMappingTestData(
      @NotNull String location, @NotNull BasicNurbsSurface<?, ?, ?> incomingSurface,
      @NotNull Countable<? extends Countable<? extends MapCurveProvider>> loops,
      double offset, boolean ccw, @NotNull Accuracy accuracy, boolean usingPredefined,
      @Nullable Shape boundary)
  {
    // The description starts empty and can be set later with setDescription.
    this(location, incomingSurface, loops, offset, ccw, accuracy, usingPredefined, boundary, "");
  }

  /**
   * Constructor
   *
   * @param location The location specification.
   *                 Looks like something like "hatTop_0", i.e. a local identifier
   *                 followed by an '_' and the face number
   * @param incomingSurface The incoming surface
   * @param loops the loops of curves to map
   * @param offset the wanted offset
   * @param ccw outer loops should be counter-clockwise
   * @param accuracy the accuracy settings
   * @param usingPredefined use predefined curves if possible
   * @param boundary optional expected result of the mapping
   * @param description the description
   */
  public LoopMappingTestData(
      @NotNull String location, @NotNull BasicNurbsSurface<?, ?, ?> incomingSurface,
      @NotNull Countable<? extends Countable<? extends MapCurveProvider>> loops,
      double offset, boolean ccw, @NotNull Accuracy accuracy, boolean usingPredefined,
      @Nullable Shape boundary, @NotNull String description)
  {
    this.location = location;
    this.incomingSurface = incomingSurface;
    this.loops = loops;
    this.offset = offset;
    this.ccw = ccw;
    this.accuracy = accuracy;
    this.usingPredefined = usingPredefined;
    this.boundary = boundary;
    this.description = description;
  }

  /**
   * Creates a new LoopMappingTestData object identical to {@code this} but with a different boundary.
   *
   * @param shape the wanted shape
   * @return the LoopMappingTestData with the new shape
   */
  @NotNull
  public LoopMappingTestData withNewBoundary(@Nullable Shape shape)
  {
    // The surface, loops and accuracy objects are passed on as they are, so both instances refer
    // to the same ones.
    return new LoopMappingTestData(location, incomingSurface, loops, offset, ccw,
                                    accuracy, usingPredefined, shape, description);
  }


  /////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Obtain the location specification, looking something like "hatTop_0", i.e. a local identifier
   * followed by an underscore and the face number
   *
   * @return the location specification
   * @see #getIdentAndFaceIndex()
   */
  @NotNull
  public String getLocation()
  {
    return location;
  }

  /**
   * Obtain the incoming surface
   *
   * @return the incoming surface
   */
  @NotNull
  public BasicNurbsSurface<?, ?, ?> getIncomingSurface()
  {
    return incomingSurface;
  }

  /**
   * Obtain the {@link MapCurveProvider}s describing the incoming loops
   *
   * @return the {@link MapCurveProvider}s
   */
  @NotNull
  public Countable<? extends Countable<? extends MapCurveProvider>> getLoops()
  {
    return loops;
  }

  /**
   * Obtain the desired offset distance
   *
   * @return the offset
   */
  public double getOffset()
  {
    return offset;
  }

  /**
   * Obtain the desired output orientation
   *
   * @return the CCW setting
   */
  public boolean isCCW()
  {
    return ccw;
  }

  /**
   * Obtain the desired accuracy settings
   *
   * @return the accuracy settings
   */
  @NotNull
  public Accuracy getAccuracy()
  {
    return accuracy;
  }

  /**
   * Obtain the setting if predefined mapped curves should be used
   *
   * @return {@code true} if predefined mapped curves may be used
   */
  public boolean isUsingPredefined()
  {
    return usingPredefined;
  }

  /**
   * Obtain the boundary information
   *
   * @return the boundary information (may be {@code null})
   */
  @Nullable
  public Shape getBoundary()
  {
    return boundary;
  }

  /**
   * Obtain the (human) description of that mapping
   *
   * @return the description, if any
   */
  @NotNull
  public String getDescription()
  {
    return description;
  }

  /**
   * {@link #description Sets the description} of that mapping.
   *
   * @param description the wanted description
   */
  public void setDescription(@NotNull String description)
  {
    this.description = description;
  }

  /**
   * Create a {@link LoopMapping} from the current object.
   *
   * @return the new LoopMapping instance
   */
  @NotNull
  public LoopMapping<?, ?, ?> toMapping()
  {
    // Location, description and boundary are not passed to the mapping. The boundary is only the
    // expected result.
    return new LoopMapping<>(getIncomingSurface(), getLoops(), getOffset(), isCCW(), getAccuracy(), isUsingPredefined());
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * Stores itself to the passed {@code writer} in its XML representation.
   *
   * @param writer the XML writer to append to
   */
  public void storeXml(@NotNull SimpleXmlWriter writer)
  {
    // Version 1 is the one fromXmlElement insists on, so both must change together.
    writer.begin(XML_TAG, "version", 1,
                 XML_ATTR_LOCATION, location,
                 XML_ATTR_OFFSET, offset,
                 XML_ATTR_CCW, ccw,
                 XML_ATTR_USE_PREDEFINED, usingPredefined);

    accuracy.storeXml(writer);
    incomingSurface.storeXml(writer);
    // The size attributes are only written. Reading counts the loop and provider children instead.
    writer.loop(XML_TAG_LOOPS, XML_ATTR_SIZE, loops.view(loop -> w ->
        w.loop(XML_TAG_LOOP, XML_ATTR_SIZE, loop)));

    // An empty description is still written as an element, because reading requires exactly one
    // description child.
    if (description.isEmpty()) {
      writer.element(XML_TAG_DESCRIPTION);
    }
    else {
      writer.begin(XML_TAG_DESCRIPTION)
          .text(description)
          .end();
    }

    if (boundary != null) {
      // Boundary serialization
      String serialization;
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          // The returned serialization name is stored beside the data, because reading the shape
          // back needs it.
          serialization = ShapeAnalyzer.writeShape(baos, boundary);
        } catch (IOException e) {
          // The stream is in memory, so an IOException here is passed on unchecked rather than
          // declared.
          throw new RuntimeException(e);
        }
        // The shape bytes are stored as hex text inside the element.
        writer.begin(XML_TAG_BOUNDARY, XML_ATTR_SERIALIZATION, serialization)
            .text(ByteIndexable.viewArray(baos.toByteArray()).toHexString())
            .end();
      }

    }

    writer.end(XML_TAG);
  }


  /**
   * Creates a new instance based on infos from {@code element}.
   *
   * @param element the DOM element to get the infos from, must represent a {@value #XML_TAG} element
   * @return a new LoopMappingTestData from the DOM element
   * @throws SAXException if any error occurs while parsing the element
   */
  @NotNull
  public static LoopMappingTestData fromXmlElement(@NotNull Element element) throws SAXException
  {
    // Only a loop mapping test data element of version 1 is accepted.
    XmlTool.checkTagAndVersion(element, XML_TAG, 1);

    String location = XmlTool.getValue(element, XML_ATTR_LOCATION);
    BasicNurbsSurface<?, ?, ?> incomingSurface =
        BasicNurbsSurface.fromXmlElement(XmlTool.getSingleChild(element, "nurbssurface"));
    double offset = XmlTool.getDoubleValue(element, XML_ATTR_OFFSET);
    boolean ccw = XmlTool.getBooleanValue(element, XML_ATTR_CCW);
    boolean usingPredefined = XmlTool.getBooleanValue(element, XML_ATTR_USE_PREDEFINED);
    Accuracy accuracy = Accuracy.fromXmlElement(XmlTool.getSingleChild(element, "accuracy"));
    Indexable<Element> loopChildren = XmlTool.getChildren(XmlTool.getSingleChild(element, XML_TAG_LOOPS), XML_TAG_LOOP);
    List<Countable<? extends MapCurveProvider>> loops = new ArrayList<>(loopChildren.size());
    // Each loop element becomes one inner Countable of providers, in document order.
    for (Element loop : loopChildren) {
      loops.add(Countable.viewCollection(Types.mapFragile(
          XmlTool.getChildren(loop, MapCurveProvider.XML_TAG_MAP_CURVE_PROVIDER), MapCurveProvider::fromXmlElement)));
    }
    String description = XmlTool.getContent(XmlTool.getSingleChild(element, XML_TAG_DESCRIPTION), false);

    Shape boundary;

    // Boundary is optional, matching storeXml, which writes it only when present.
    Element boundaryElement = XmlTool.getOptionalSingleChild(element, XML_TAG_BOUNDARY);
    if (boundaryElement != null) {
      String serialization = XmlTool.getValue(boundaryElement, XML_ATTR_SERIALIZATION);
      String content = XmlTool.getContent(boundaryElement, true);
      try {
        // The serialization attribute must name the format used when the hex content was written.
        boundary = ShapeAnalyzer.readShape(new ByteArrayInputStream(ByteIndexable.bytesFromHexString(content)), serialization);
      } catch (IOException e) {
        throw new SAXException("Cannot recreate shape!", e);
      }
    }
    else {
      boundary = null;
    }
    return new LoopMappingTestData(location, incomingSurface, Countable.viewCollection(loops), offset, ccw, accuracy, usingPredefined,
                                   boundary, description);
  }

  /**
   * Creates a new instance based on infos from {@code inputStream}.
   *
   * @param inputStream the input stream to get the infos from, must represent a {@value #XML_TAG} element
   * @return a new LoopMappingTestData from the DOM element in the input stream
   * @throws ParserConfigurationException if a document builder cannot be created which satisfies the configuration requested
   * @throws SAXException if any parse errors occur
   * @throws IOException if any IO errors occur
   */
  @NotNull
  public static LoopMappingTestData fromInputStream(@NotNull InputStream inputStream) throws ParserConfigurationException, IOException, SAXException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // don't resolve external entities or DTDs referenced by the read data
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    return fromXmlElement(factory.newDocumentBuilder().parse(inputStream).getDocumentElement());
  }

  /**
   * Creates a new instance based on infos from {@code file}.
   *
   * @param file the input file to get the infos from, must represent a {@value #XML_TAG} element
   * @return a new LoopMappingTestData from the DOM element in the input file
   * @throws ParserConfigurationException if a document builder cannot be created which satisfies the configuration requested
   * @throws SAXException if any parse errors occur
   * @throws IOException if any IO errors occur
   */
  @NotNull
  public static LoopMappingTestData fromFile(@NotNull File file) throws IOException, ParserConfigurationException, SAXException
  {
    try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
      return fromInputStream(inputStream);
    }
  }

  /**
   * Stores itself to a file.
   *
   * @param file the file to store in
   * @throws IOException if any IO error occurs
   */
  public void writeToFile(@NotNull File file) throws IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
      OutputStreamStringCollector collector = new OutputStreamStringCollector(outputStream);
      // The writer is closed first so all output has gone to the collector before its error is
      // checked.
      try (SimpleXmlWriter writer = new SimpleXmlWriter(collector, 2)) {
        storeXml(writer);
      }
      // The collector keeps a write error instead of throwing it. The partial file is removed,
      // then that error is thrown.
      if (collector.getError() != null) {
        file.delete();
        collector.rethrow();
      }
    }
  }

  /**
   * Stores this in a directory as test PLUS a data xml file describing the input
   *
   * @param testsRoot the root directory below which the package directories are located
   * @param packageName the package where the test should be stored in
   * @param decide function to decide what to do if a matching test already exists:
   *               {@code On} reuses its number, {@code Off} uses a new number, anything else quits
   * @param editDescription function to edit the description (like user input).
   *                        Gets the existing description (or an empty String if a new test) as its parameter,
   *                        and returns the new description or {@code null} if storing should quit
   * @throws IOException if any IO error occurs
   * @see #getLocation()
   */
  @SuppressWarnings("ConstantConditions")
  public void storeAsTest(
      @NotNull File testsRoot, @NotNull String packageName, @NotNull Function<String, TriState> decide,
      @NotNull Function<String, String> editDescription) throws IOException
  {
    if (!testsRoot.isDirectory()) {
      throw new IOException("Test root is not a directory: " + testsRoot);
    }
    File packageDirectory = testsRoot;
    // split takes a regex, so the dot is quoted. For example, "a.b" becomes testsRoot/a/b, and
    // each missing level is created in turn.
    for (String packageSegment : packageName.split(Pattern.quote("."))) {
      packageDirectory = new File(packageDirectory, packageSegment);
      if (!packageDirectory.isDirectory()) {
        // A plain file in place of a package segment stops the store rather than being replaced.
        if (packageDirectory.exists()) {
          throw new IOException("Not a package directory: " + packageDirectory);
        }
        if (!packageDirectory.mkdirs()) {
          throw new IOException("Cannot create directory " + packageDirectory);
        }
      }
    }

    // Only files for this same location are matched, as four digits then "_" + location + ".xml".
    // The location is quoted so regex characters in it match literally. For example, location
    // "hatTop_0" matches "0007_hatTop_0.xml", and group 1 is "0007".
    Pattern xmlNamePattern = Pattern.compile(NUMBER_PATTERN + Pattern.quote(String.format(XML_FILE_SUFFIX, getLocation())));
    int testNumber;
    String oldDescription;
    // The filter keeps only names matching the full pattern, so a file for another location that
    // merely ends the same way is not picked up.
    String[] matchingFilenames = packageDirectory.list((dir, name) -> xmlNamePattern.matcher(name).matches());
    assert matchingFilenames != null;
    // Only the first listed match is used. If several numbers exist for one location, which one is
    // reused depends on the order of the directory listing.
    if (matchingFilenames.length > 0) {
      Matcher matcher = xmlNamePattern.matcher(matchingFilenames[0]);
      // matches() has to run again on this new matcher before group(1) can be read.
      matcher.matches();
      testNumber = Integer.parseInt(matcher.group(1));
      // The decision gets the Java test file name, e.g. "TestMapping0007.java". On keeps the
      // number and the old description, Off falls through to a fresh number, and any other answer
      // leaves without writing anything.
      switch (decide.apply(String.format(MAP_TEST_FILE_FORMAT, testNumber))) {
        case On:
          try {
            LoopMappingTestData old = fromFile(new File(packageDirectory, matchingFilenames[0]));
            oldDescription = old.getDescription();
          } catch (IOException | ParserConfigurationException | SAXException e) {
            // An unreadable old file does not stop the store. The number is still reused, starting
            // from an empty description.
            Debug.error(e);
            oldDescription = "";
          }
          break;
        case Off:
          // -1 marks "no number yet", so the check below picks the first free one.
          testNumber = -1;
          oldDescription = "";
          break;
        default:
          return;
      }
    }
    else {
      testNumber = -1;
      oldDescription = "";
    }
    // Only negative values reach here, from a new location or an Off answer.
    if (testNumber < 0) {
      testNumber = getFirstFreeMapTestNumber(packageDirectory);
    }
    // testNumber = current number, oldDescription = current description or empty string

    String xmlFilename = String.format(XML_FILE_FORMAT, testNumber, getLocation());
    // The editor gets the old description, or "" for a new test. Returning null quits before any
    // file is written.
    String newDescription = editDescription.apply(oldDescription);
    if (newDescription == null) {
      return; // abort requested
    }
    // This object is changed before writing so the stored XML carries the new description. The
    // change stays even if writing fails later.
    setDescription(newDescription);
    // The XML is written before the Java test. If the Java file cannot be stored, the XML file
    // remains.
    writeToFile(new File(packageDirectory, xmlFilename));
    String testName = String.format(MAP_TEST_FORMAT, testNumber);
    LocalDateTime now = LocalDateTime.now();
    // USER and EMAIL are never passed here. All other placeholders of the template are filled from
    // this call.
    String testContent = TEST_TEMPLATE.apply("TESTNAME", testName, "PACKAGE", packageName, "TESTFILE", xmlFilename,
                                             "YEAR", now.format(YEAR_FORMAT),
                                             "DATETIME", now.format(DATETIME_FORMAT),
                                             "DATE", now.format(DATE_FORMAT));
    // Reusing a number overwrites both the XML file and the Java test of that number.
    FileTool.store(new File(packageDirectory, String.format(MAP_TEST_FILE_FORMAT, testNumber)),
                   testContent.getBytes(StandardCharsets.UTF_8));
  }

  private static final String MAP_TEST_FILE_NAME = "TestMapping";
  private static final String MAP_TEST_NUMBER_FORMAT = "%04d";
  /**
   * Exactly four digits, matching MAP_TEST_NUMBER_FORMAT for numbers 0 to 9999.
   */
  private static final String NUMBER_PATTERN = "(\\d\\d\\d\\d)";
  /**
   * For example, 7 gives "TestMapping0007". The .java form is "TestMapping0007.java".
   */
  private static final String MAP_TEST_FORMAT = MAP_TEST_FILE_NAME + MAP_TEST_NUMBER_FORMAT;
  private static final String MAP_TEST_FILE_FORMAT = MAP_TEST_FORMAT + ".java";
  /** Java file names matching that pattern get the test id number matched by the first group in the pattern */
  public static final Pattern MAP_TEST_NAME_PATTERN =
      Pattern.compile(Pattern.quote(MAP_TEST_FILE_NAME) + NUMBER_PATTERN + Pattern.quote(".java"));
  private static final String XML_FILE_SUFFIX = "_%s.xml";
  /**
   * For example, 7 and "hatTop_0" give "0007_hatTop_0.xml".
   */
  private static final String XML_FILE_FORMAT = MAP_TEST_NUMBER_FORMAT + XML_FILE_SUFFIX;
  private static final Pattern XML_NAME_PATTERN =
      Pattern.compile("^" + NUMBER_PATTERN + Pattern.quote("_") + ".+" + Pattern.quote(".xml") + "$");

  private static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("d/M/y hh:mm %a");
  private static final DateTimeFormatter YEAR_FORMAT = DateTimeFormatter.ofPattern("yyyy");
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("LLL dd, yyyy");
  private static final Template TEST_TEMPLATE;

  static {
    // Template.from throws a checked ParseException. Wrapping it makes a bad template fail class
    // initialization.
    try {
      // The generated test loads the XML as a resource next to its own class, so both files must
      // be in the same package directory. It passes when both shapes are null, or when the stored
      // boundary minus the new result is empty.
      TEST_TEMPLATE = Template.from(
          "// ============================================================================\n" +
              "// File:               %{TESTNAME}\n" +
              "//\n" +
              "// Project:            CAFF\n" +
              "//\n" +
              "// Purpose:            \n" +
              "//\n" +
              "// Author:             Jane Doe\n" +
              "//\n" +
              "// Copyright Notice:   © %{YEAR}  %{USER|<Jane Doe>} (%{EMAIL|<jdoe@mail.example>})\n" +
              "//                     The usage of this source code in commercial or open \n" +
              "//                     source projects is not allowed without explicit \n" +
              "//                     permission.\n" +
              "//\n" +
              "// Created:            %{DATETIME}\n" +
              "//=============================================================================\n" +
              "package %{PACKAGE};\n" +
              "\n" +
              "import junit.framework.TestCase;\n" +
              "import org.w3c.dom.Document;\n" +
              "import org.xml.sax.SAXException;\n" +
              "\n" +
              "import javax.xml.parsers.DocumentBuilder;\n" +
              "import javax.xml.parsers.DocumentBuilderFactory;\n" +
              "import javax.xml.parsers.ParserConfigurationException;\n" +
              "import java.awt.*;\n" +
              "import java.awt.geom.Area;\n" +
              "import java.io.IOException;\n" +
              "import java.io.InputStream;\n" +
              "import java.util.Objects;\n" +
              "\n" +
              "/**\n" +
              " * Automatically created test.\n" +
              " * @author <a href=\"%{EMAIL|<mailto:jdoe@mail.example>}\">%{USER|<Jane Doe>}</a>\n" +
              " * @since %{DATE}\n" +
              " */\n" +
              "public class %{TESTNAME}\n" +
              "        extends TestCase\n" +
              "{\n" +
              "  private static final String TEST_FILE_NAME = \"%{TESTFILE}\";\n" +
              "\n" +
              "  public void test() throws ParserConfigurationException, IOException, SAXException\n" +
              "  {\n" +
              "    final InputStream is = getClass().getResourceAsStream(TEST_FILE_NAME);\n" +
              "    Objects.requireNonNull(is, \"Cannot access  \"+TEST_FILE_NAME);\n" +
              "    final LoopMappingTestData data = LoopMappingTestData.fromInputStream(is);\n" +
              "\n" +
              "    final LoopMapping<?, ?, ?> loopMapping = data.toMapping();\n" +
              "    final Shape oldResultShape = data.getBoundary();\n" +
              "    final Shape newResultShape = loopMapping.performMapping();\n" +
              "    assertFalse(newResultShape != null  ^  oldResultShape != null);\n" +
              "    if (oldResultShape != null) {\n" +
              "      final Area area = new Area(oldResultShape);\n" +
              "      area.subtract(new Area(newResultShape));\n" +
              "      assertTrue(area.isEmpty());\n" +
              "    }\n" +
              "  }\n" +
              "}\n"
      );
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  private static int getFirstFreeMapTestNumber(@NotNull File packageDirectory)
  {
    assert packageDirectory.isDirectory();
    // Only Java test files are checked. A number whose XML file exists without its Java file
    // counts as free.
    String[] mapTestFiles = Objects.requireNonNull(packageDirectory.list((dir, name) -> MAP_TEST_NAME_PATTERN.matcher(name).matches()));
    Set<String> mapTestFileSet = new HashSet<>(Types.asList(mapTestFiles));
    // The search stops at 9999 because "%04d" gives five digits from 10000 on, which
    // NUMBER_PATTERN would no longer match.
    for (int i = 0; i < 10000; i++) {
      if (!mapTestFileSet.contains(String.format(MAP_TEST_FILE_FORMAT, i))) {
        return i;
      }
    }
    throw new NoSuchElementException("Couldn't find an unused test name!");
  }


  /**
   * Analyses the {@link #getLocation() location text} which should comply with a
   * local-identifier + '_' + face-number.
   *
   * @return the local identifier before the underscore and the face-number after the underscore
   * @throws IOException if {@link #getLocation()} does not have a correct format
   */
  @NotNull
  public ITuple2<String, Integer> getIdentAndFaceIndex() throws IOException
  {
    return splitToIdentAndFaceIndex(getLocation());
  }

  /**
   * Analyses the given string which should comply with a local-identifier + '_' + face-number.
   *
   * @param location the location text to parse
   * @return the local identifier before the underscore and the face-number after the underscore
   * @throws IOException if {@code location} does not have a correct format
   */
  @NotNull
  public static ITuple2<String, Integer> splitToIdentAndFaceIndex(@NotNull String location) throws IOException
  {
    String id;
    // The last underscore is used, so the identifier may contain underscores itself. For example,
    // "hat_top_3" gives ("hat_top", 3).
    int i = location.lastIndexOf('_');
    // This rejects a missing underscore (-1), a leading one (0) and a trailing one, such as "_3"
    // or "hatTop_".
    if (i <= 0 || i >= location.length()-1) {
      throw new IOException("Invalid location string (missing underscore near but not at end): " + location);
    }
    id = location.substring(0, i);
    String faceNumber = location.substring(i+1);
    try {
      // parseInt also accepts a sign, so "hatTop_-1" gives face -1. "hatTop_x" throws an
      // IOException.
      return Tuple.of(id, Integer.parseInt(faceNumber));
    } catch (NumberFormatException e) {
      throw new IOException("Invalid face number: " + faceNumber);
    }
  }

}
