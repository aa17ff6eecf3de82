package de.torrino.support.bugreport;

import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.io.OutputStreamStringCollector;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A bug report: a read error, the file it happened in, and the local environment.
 * <p>
 * The environment is captured once, at construction. A report can be written as XML and read back
 * from it; a report read back has no {@link #getErrorInfo() error info}, its extra information is
 * only available as strings from {@link #getObjectExtra()}.
 */
public class BugReport {
    /** Version of the XML format. */
    private static final int FORMAT_VERSION = 0;
    /** Value of a system property which is not set. */
    private static final String UNKNOWN = "<unknown>";

    @Nullable
    private final ReadErrorHandler.ErrorInfo errorInfo;
    @NotNull
    private final ThrowableInfo error;
    @NotNull
    private final FileFormat fileFormat;
    @NotNull
    private final String fileVersion;
    @NotNull
    private final byte[] data;
    /** Extra information as data strings, mapped by their tags, in insertion order. */
    @NotNull
    private final Map<String, String> objectExtra = new LinkedHashMap<>();

    @NotNull
    private final String osName;
    @NotNull
    private final String osArchitecture;
    @NotNull
    private final String osVersion;
    @NotNull
    private final String javaVersion;
    @NotNull
    private final String javaRuntimeName;
    @NotNull
    private final String javaRuntimeVersion;
    @NotNull
    private final String javaVmName;
    @NotNull
    private final String javaVmVersion;
    @NotNull
    private final String javaVmInfo;

    /**
     * Create a bug report for a read error, in the current environment.
     * @param errorInfo the error
     */
    public BugReport(@NotNull ReadErrorHandler.ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
        error = new ThrowableInfo(errorInfo.getError());
        fileFormat = errorInfo.getFileFormat();
        fileVersion = errorInfo.getFileVersion();
        data = errorInfo.getData();
        for (ReadErrorHandler.ExtraInfo extraInfo : errorInfo.getExtraInfo()) {
            objectExtra.put(extraInfo.getTag(), extraInfo.getDataAsString());
        }

        osName = System.getProperty("os.name", UNKNOWN);
        osArchitecture = System.getProperty("os.arch", UNKNOWN);
        osVersion = System.getProperty("os.version", UNKNOWN);
        javaVersion = System.getProperty("java.version", UNKNOWN);
        javaRuntimeName = System.getProperty("java.runtime.name", UNKNOWN);
        javaRuntimeVersion = System.getProperty("java.runtime.version", UNKNOWN);
        javaVmName = System.getProperty("java.vm.name", UNKNOWN);
        javaVmVersion = System.getProperty("java.vm.version", UNKNOWN);
        javaVmInfo = System.getProperty("java.vm.info", UNKNOWN);
    }

    /**
     * Read a bug report from its XML element.
     * @param element the {@code bugreport} element
     * @throws SAXException if the element is no valid bug report
     */
    private BugReport(@NotNull Element element) throws SAXException {
        if (!TAG_BUGREPORT.equals(element.getTagName())) {
            throw new SAXException(String.format("Expected element <%s>, but got <%s>!", TAG_BUGREPORT, element.getTagName()));
        }
        errorInfo = null;
        fileFormat = XmlTool.getEnumValue(element, ATTR_FILE_FORMAT, FileFormat.class);
        fileVersion = XmlTool.getValue(element, ATTR_FILE_VERSION);

        final Element envTag = XmlTool.getSingleChild(element, TAG_ENV);
        javaVersion = XmlTool.getValue(envTag, ATTR_VERSION);
        final Element osTag = XmlTool.getSingleChild(envTag, TAG_OS);
        osName = XmlTool.getValue(osTag, ATTR_NAME);
        osArchitecture = XmlTool.getValue(osTag, ATTR_ARCH);
        osVersion = XmlTool.getValue(osTag, ATTR_VERSION);
        final Element vmTag = XmlTool.getSingleChild(envTag, TAG_VM);
        javaVmName = XmlTool.getValue(vmTag, ATTR_NAME);
        javaVmInfo = XmlTool.getValue(vmTag, ATTR_INFO);
        javaVmVersion = XmlTool.getValue(vmTag, ATTR_VERSION);
        final Element rtTag = XmlTool.getSingleChild(envTag, TAG_RT);
        javaRuntimeName = XmlTool.getValue(rtTag, ATTR_NAME);
        javaRuntimeVersion = XmlTool.getValue(rtTag, ATTR_VERSION);

        for (Element extraTag : XmlTool.getChildElements(element, TAG_EXTRA)) {
            objectExtra.put(XmlTool.getValue(extraTag, ATTR_TAG), XmlTool.getContent(extraTag, false));
        }

        error = new ThrowableInfo(element, 0);

        final Element dataTag = XmlTool.getSingleChild(element, TAG_DATA);
        try {
            data = Base64.getDecoder().decode(XmlTool.getContent(dataTag, true));
        } catch (IllegalArgumentException e) {
            throw new SAXException("Invalid data in <" + TAG_DATA + ">!", e);
        }
    }

    /**
     * Read a bug report written by {@link #writeXml(OutputStreamStringCollector)}.
     * @param inputStream the stream holding the XML document, not closed here
     * @return the bug report
     * @throws IOException on read errors
     * @throws SAXException if the document is no valid bug report
     */
    @NotNull
    public static BugReport readFromXml(@NotNull InputStream inputStream) throws IOException, SAXException {
        try {
            return new BugReport(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Write this report as an XML document.
     * @param collector where the document goes
     * @throws IOException if writing failed
     */
    public void writeXml(@NotNull OutputStreamStringCollector collector) throws IOException {
        writeXml(new SimpleXmlWriter(collector, 2));
        collector.rethrow();
    }

    /**
     * Get this report as an XML document.
     * @param indent number of spaces to indent each level
     * @return the document
     */
    @NotNull
    public String toXml(int indent) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeXml(new SimpleXmlWriter(new OutputStreamStringCollector(bos), indent));
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private void writeXml(@NotNull SimpleXmlWriter writer) {
        writer.begin(TAG_BUGREPORT,
                     ATTR_VERSION, FORMAT_VERSION,
                     ATTR_FILE_FORMAT, fileFormat,
                     ATTR_FILE_VERSION, fileVersion);

        writer.begin(TAG_ENV, ATTR_VERSION, javaVersion);
        writer.element(TAG_OS, ATTR_NAME, osName, ATTR_ARCH, osArchitecture, ATTR_VERSION, osVersion);
        writer.element(TAG_VM, ATTR_NAME, javaVmName, ATTR_INFO, javaVmInfo, ATTR_VERSION, javaVmVersion);
        writer.element(TAG_RT, ATTR_NAME, javaRuntimeName, ATTR_VERSION, javaRuntimeVersion);
        writer.end(TAG_ENV);

        for (Map.Entry<String, String> entry : objectExtra.entrySet()) {
            writer.begin(TAG_EXTRA, ATTR_TAG, entry.getKey())
                  .text(entry.getValue())
                  .end();
        }

        error.writeToXml(writer, 0);

        writer.begin(TAG_DATA, ATTR_SIZE, data.length)
              .text(Base64.getEncoder().encodeToString(data))
              .end();
        writer.close();
    }

    /**
     * @return the error info this report was created from, or {@code null} if it was read from XML
     */
    @Nullable
    public ReadErrorHandler.ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    @NotNull
    public ThrowableInfo getError() {
        return error;
    }

    @NotNull
    public FileFormat getFileFormat() {
        return fileFormat;
    }

    @NotNull
    public String getFileVersion() {
        return fileVersion;
    }

    @NotNull
    public byte[] getData() {
        return data;
    }

    /**
     * @return the extra information as strings, mapped by their tags (read-only)
     */
    @NotNull
    public Map<String, String> getObjectExtra() {
        return Collections.unmodifiableMap(objectExtra);
    }

    @NotNull
    public String getOsName() {
        return osName;
    }

    @NotNull
    public String getOsArchitecture() {
        return osArchitecture;
    }

    @NotNull
    public String getOsVersion() {
        return osVersion;
    }

    @NotNull
    public String getJavaVersion() {
        return javaVersion;
    }

    @NotNull
    public String getJavaRuntimeName() {
        return javaRuntimeName;
    }

    @NotNull
    public String getJavaRuntimeVersion() {
        return javaRuntimeVersion;
    }

    @NotNull
    public String getJavaVmName() {
        return javaVmName;
    }

    @NotNull
    public String getJavaVmVersion() {
        return javaVmVersion;
    }

    @NotNull
    public String getJavaVmInfo() {
        return javaVmInfo;
    }

    //
    // Constants
    //

    static final String TAG_BUGREPORT = "bugreport";
    static final String TAG_ENV = "env";
    static final String TAG_OS = "os";
    static final String TAG_VM = "vm";
    static final String TAG_RT = "rt";
    static final String TAG_EXTRA = "extra";
    static final String TAG_DATA = "data";
    static final String ATTR_VERSION = "version";
    static final String ATTR_FILE_FORMAT = "fileformat";
    static final String ATTR_FILE_VERSION = "fileversion";
    static final String ATTR_NAME = "name";
    static final String ATTR_ARCH = "arch";
    static final String ATTR_INFO = "info";
    static final String ATTR_TAG = "tag";
    static final String ATTR_SIZE = "size";
}
