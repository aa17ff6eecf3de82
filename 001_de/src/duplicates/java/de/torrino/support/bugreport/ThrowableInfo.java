/*
 * Captures a Throwable as plain data: its class name, message, localized message, each stack frame
 * as its toString text, and the cause chain as nested ThrowableInfo objects. writeTo emits this as
 * an exception element that holds a message, a stacktrace element and, nested inside, the cause's
 * own exception element.
 */
package de.torrino.support.bugreport;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReportWriter;

public class ThrowableInfo
{
   private final String className;
   private final String message;
   private final String localizedMessage;
   private final List<String> stackTrace;
   private final ThrowableInfo cause;

   public ThrowableInfo(Throwable throwable)
   {
      this.className = throwable.getClass().getName();
      this.message = throwable.getMessage();
      this.localizedMessage = throwable.getLocalizedMessage();

      StackTraceElement[] stackTrace = throwable.getStackTrace();
      this.stackTrace = new ArrayList<>(stackTrace.length);
      for (StackTraceElement element : stackTrace) {
         this.stackTrace.add(element.toString());
      }

      Throwable throwableCause = throwable.getCause();
      // Recursion stops at the first null cause. A chain where A is caused by B yields A's info
      // holding B's info, whose cause is null.
      this.cause = throwableCause == null ? null : new ThrowableInfo(throwableCause);
   }

   public String getClassName()
   {
      return className;
   }

   public String getLocalizedMessage()
   {
      return localizedMessage;
   }

   public List<String> getStackTrace()
   {
      return stackTrace;
   }

   public ThrowableInfo getCause()
   {
      return cause;
   }

   public void writeTo(ReportWriter writer, @SuppressWarnings("SameParameterValue") int indent)
   {
      assert indent == 0;
      writer.startElement("exception", "type", className);
      if (message != null) {
         writer.startElement("message");
         writer.writeValue(message);
         writer.endElement();
      }

      // The size attribute equals the number of elem children written after it.
      writer.startElement("stacktrace", "size", stackTrace.size());
      for (String elem : stackTrace) {
         writer.emptyElement("elem", "pos", elem);
      }
      writer.endElement();
      if (cause != null) {
         // This is written before the closing endElement, so the cause's exception element nests
         // inside this one.
         cause.writeTo(writer, indent);
      }
      writer.endElement();
   }
}
