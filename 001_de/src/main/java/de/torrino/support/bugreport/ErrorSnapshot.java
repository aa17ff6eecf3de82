/*
 * Freezes the data of an ErrorReport at construction: its exception, source format, message text,
 * attachment bytes, and action labels with their tooltips. It adds OS and Java system properties
 * and a revision read through Settings. writeContents streams all of it into a ReportWriter as one
 * bugreport document. The writeTo variants and toText wrap that call around a ReportTarget or a
 * string target, while ReportSender and FallbackSaveListener call writeContents on their own
 * stream writers.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.ReportAction;
import de.torrino.util.debug.Debug;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.ReportTarget;
import unnamed.ReportWriter;
import unnamed.Settings;
import unnamed.StringReportTarget;

public class ErrorSnapshot
{
   private final ErrorReport source;

   private final ThrowableInfo throwableInfo;
   private final FileFormat fileFormat;
   private final String fileVersion;
   private final byte[] data;
   /**
    * A HashMap, so the extra elements come out in no fixed order, and an action whose label
    * repeats an earlier one replaces that one's tooltip.
    */
   private final Map<String, String> extras = new HashMap<>();

   // OS
   private final String osName;
   private final String osArch;
   private final String osVersion;

   // Java
   private final String runtimeName;
   private final String javaVersion;
   private final String runtimeVersion;

   private final String vmName;
   private final String vmInfo;
   private final String vmVersion;
   private final String revisionDate;
   private final String revision;

   public ErrorSnapshot(ErrorReport report)
   {
      this.source = report;

      // report.getCause() must not be null, because ThrowableInfo calls getClass on it.
      this.throwableInfo = new ThrowableInfo(report.getCause());
      this.fileFormat = report.getSource();
      this.fileVersion = report.getMessage();
      // Kept as returned. writeContents reads data.length, so the attachment must be non-null by
      // the time the snapshot is written.
      this.data = report.getAttachment();
      for (ReportAction reportAction : report.getActions()) {
         this.extras.put(reportAction.getLabel(), reportAction.getTooltip());
      }

      this.osName = readProperty("os.name");
      this.osArch = readProperty("os.arch");
      this.osVersion = readProperty("os.version");

      this.javaVersion = readProperty("java.version");

      this.runtimeName = readProperty("java.runtime.name");
      this.runtimeVersion = readProperty("java.runtime.version");

      this.vmName = readProperty("java.vm.name");
      this.vmInfo = readProperty("java.vm.info");
      this.vmVersion = readProperty("java.vm.version");
      this.revision = Settings.read(getClass(), "<unknown>");
      this.revisionDate = "2018-05-03 18:31";
   }

   public void writeTo(ReportTarget target)
   {
      writeTo(target, -1);
   }

   public void writeTo(ReportTarget target, int indent)
   {
      final ReportWriter writer = new ReportWriter(target, indent);
      writeContents(writer);
   }

   public void writeContents(ReportWriter writer)
   {
      // The tag and attribute names match the constants BugReport reads back, because SendListener
      // parses the toText output with BugReport.readFromXml.
      writer.startElement("bugreport",
         "version", 0, // this is a version for the report format
         "fileformat", fileFormat,
         "fileversion", fileVersion
      );

      // Some library info
      writer.emptyElement("lib",
         "revision", revision,
         "date", revisionDate
      );

      // Environment
      writer.startElement("env", "version", javaVersion);
      writer.emptyElement("os",
         "name", osName,
         "arch", osArch,
         "version", osVersion);
      writer.emptyElement("vm",
         "name", vmName,
         "info", vmInfo,
         "version", vmVersion);
      writer.emptyElement("rt",
         "name", runtimeName,
         "version", runtimeVersion);
      // env is closed before the extras, so the extra, exception and data elements become siblings
      // of env under bugreport.
      writer.endElement();

      for (Map.Entry<String, String> entry : extras.entrySet()) {
         writer.startElement("extra", "tag", entry.getKey());
         writer.writeValue(entry.getValue());
         writer.endElement();
      }

      throwableInfo.writeTo(writer, 0);
      // size holds the raw byte count, for example 512 for a 512-byte attachment, however
      // writeBytes encodes the bytes.
      writer.startElement("data", "size", data.length);
      writer.writeBytes(data);
      writer.endDocument();
   }

   public String toText(@SuppressWarnings("SameParameterValue") int indent)
   {
      StringReportTarget target = new StringReportTarget();
      writeTo(target, indent);
      return target.contents();
   }

   /**
    * An unset key yields the <unknown> default. A SecurityException is logged through Debug.d and
    * returns the same placeholder, so a restricted property does not abort the snapshot.
    */
   private static String readProperty(String key)
   {
      try {
         return System.getProperty(key, "<unknown>");
      } catch (SecurityException se) {
         Debug.d(se);
         return "<unknown>";
      }
   }

   public ErrorReport getSource()
   {
      return source;
   }

   public ThrowableInfo getThrowableInfo()
   {
      return throwableInfo;
   }

   public FileFormat getFileFormat()
   {
      return fileFormat;
   }

   public String getFileVersion()
   {
      return fileVersion;
   }

   public byte[] getData()
   {
      return data;
   }

   /**
    * A read-only view; the map behind it is filled only in the constructor.
    */
   public Map<String, String> getExtras()
   {
      return Collections.unmodifiableMap(extras);
   }

   public String getOsName()
   {
      return osName;
   }

   public String getOsArch()
   {
      return osArch;
   }

   public String getOsVersion()
   {
      return osVersion;
   }

   public String getRuntimeName()
   {
      return runtimeName;
   }

   public String getJavaVersion()
   {
      return javaVersion;
   }

   public String getRuntimeVersion()
   {
      return runtimeVersion;
   }

   public String getVmName()
   {
      return vmName;
   }

   public String getVmInfo()
   {
      return vmInfo;
   }

   public String getVmVersion()
   {
      return vmVersion;
   }
}
