/*
 * Holds one error report: the cause, the file format it refers to, a message, a severity,
 * privacy-leak flags, an attached database object with raw bytes, and the actions attached to it.
 * Values are set once in a constructor and read through getters that return the stored references
 * as they are.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.Collections2;
import unnamed.EnumFlags;

/**
 * Class ErrorReport
 *
 */

public class ErrorReport
{
  //================================================
  // Variables
  //================================================
  private final Throwable cause;
  /**
   * File format the report refers to, handed back by getSource.
   */
  private final FileFormat source;
  private final String message;
  private final Severity details;
  /**
   * Set of PrivacyLeakFlags values, handed back unchanged by getCategory.
   */
  private final EnumFlags<PrivacyLeakFlags> category;
  private final DbObjectBase attachment;
  private final byte[] attachmentData;
  private final List<ReportAction> actions;

  //================================================
  // Constructor
  //================================================

  public ErrorReport(
          Throwable cause,
          FileFormat source,
          String message,
          Severity details,
          EnumFlags<PrivacyLeakFlags> category,
          DbObjectBase attachment,
          byte[] attachmentData,
          ReportAction... actions)
  {
    // The actions array is turned into a list by Collections2.asList, and the list constructor
    // then stores it.
    this(cause, source, message, details, category, attachment, attachmentData, Collections2.asList(actions));
  }

  public ErrorReport(
          Throwable cause,
          FileFormat source,
          String message,
          Severity details,
          EnumFlags<PrivacyLeakFlags> category,
          DbObjectBase attachment,
          byte[] attachmentData,
          List<ReportAction> actions)
  {
    this.cause = cause;
    this.source = source;
    this.message = message;
    this.details = details;
    this.category = category;
    this.attachment = attachment;
    this.attachmentData = attachmentData;
    // Nothing is checked or copied here, so a null argument stays null and the caller's list is
    // the one getActions later returns.
    this.actions = actions;
  }

  //================================================
  // Access
  //================================================
  public Throwable getCause()
  {
    return cause;
  }

  public FileFormat getSource()
  {
    return source;
  }

  public String getMessage()
  {
    return message;
  }

  public Severity getDetails()
  {
    return details;
  }

  public EnumFlags<PrivacyLeakFlags> getCategory()
  {
    return category;
  }

  /**
   * Returns attachmentData, not the DbObjectBase attachment. The array is shared with the caller, not
   * copied.
   */
  public byte[] getAttachment()
  {
    return this.attachmentData;
  }

  public List<ReportAction> getActions()
  {
    return this.actions;
  }

}// ErrorReport
