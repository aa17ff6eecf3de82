/*
 * Captures a throwable as plain strings (class name, message, localized message, one string per
 * stack frame) and its cause chain as nested instances, so it can be written as XML and read back.
 * Both write methods emit an exception element holding an optional message and a stacktrace with
 * one elem per frame, with the cause's element nested inside. Only one message is written, so
 * reading restores it into both message fields.
 */
package de.torrino.support.bugreport;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import unnamed.ReportWriter;

/**
 * Information about a throwable.
 */
public class ThrowableInfo
{
	/**
	 * The exception type (read-only).
	 */
	@NotNull
	private final String type;
	/**
	 * The exception message (may be {@code null}).
	 */
	@Nullable
	private final String message;
	/**
	 * The exception's local message (not necessarily equal to {@link #message}).
	 */
	@Nullable
	private final String localizedMessage;
	
	/**
	 * The stack trace of the exception (read-only).
	 */
	@NotNull
	private final List<String> stackTrace;
	
	/**
	 * An exception that "caused" this exception (may be {@code null}).
	 */
	@Nullable
	private final ThrowableInfo causeInfo;
	
	public ThrowableInfo(final @NotNull Throwable t) {
		type = t.getClass().getName();
		message = t.getMessage();
		localizedMessage = t.getLocalizedMessage();
		final StackTraceElement[] stackTraceIn = t.getStackTrace();
		// Each frame is kept as its toString text, so the original StackTraceElement objects
		// cannot be rebuilt.
		stackTrace = new ArrayList<>(stackTraceIn.length);
		for (final StackTraceElement e : stackTraceIn) {
			stackTrace.add(e.toString());
		}
		final Throwable cause = t.getCause();
		// Recursion follows getCause to the end of the chain, creating one nested instance per
		// cause.
		causeInfo = cause == null ? null : new ThrowableInfo(cause);
	}
	
	/**
	 * Expects the element that contains the exception element, found via getSingleChild; depth
	 * must be 0.
	 */
	ThrowableInfo(final @NotNull Element element, final int depth) throws SAXException {
		assert depth == 0;
		
		final Element exceptionTag = XmlTool.getSingleChild(element, TAG_EXCEPTION);
		type = XmlTool.getValue(exceptionTag, ATTR_TYPE);
		
		final Element messageTag = XmlTool.getOptionalSingleChild(exceptionTag, TAG_MESSAGE);
		if (messageTag == null) {
			message = null;
			localizedMessage = null;
		} else {
			message = XmlTool.getContent(messageTag, true);
			// writeToXml never stores the localized message, so it is restored as a copy of the
			// message.
			localizedMessage = message;
		}
		
		final Element stacktraceTag = XmlTool.getSingleChild(exceptionTag, TAG_TRACE);
		stackTrace = new ArrayList<>();
		for (final Element traceTag : XmlTool.getChildElements(stacktraceTag, TAG_TRACE_ELEM)) {
			// The stored size attribute is not read; the frame count comes from the number of elem
			// children.
			stackTrace.add(XmlTool.getValue(traceTag, ATTR_POS));
		}
		
		final Element causeTag = XmlTool.getOptionalSingleChild(exceptionTag, TAG_EXCEPTION);
		causeInfo = causeTag == null ? null : new ThrowableInfo(exceptionTag, depth);
	}
	
	@NotNull
	public String getType() {
		return type;
	}
	
	@Nullable
	public String getMessage() {
		return message;
	}
	
	@Nullable
	public String getLocalizedMessage() {
		return localizedMessage;
	}
	
	@NotNull
	public List<String> getStackTrace() {
		return stackTrace;
	}
	
	@Nullable
	public ThrowableInfo getCauseInfo() {
		return causeInfo;
	}
	
	public void writeToXml(final @NotNull SimpleXmlWriter writer, final int depth) {
		assert depth == 0;
		
		// This element stays open until the final end below, so the cause's element is nested
		// inside it.
		writer.begin(TAG_EXCEPTION, ATTR_TYPE, type);
		if (message != null) {
			writer.begin(TAG_MESSAGE)
				  .text(message)
				  .end();
		}
		writer.begin(TAG_TRACE, "size", stackTrace.size());
		for (final String e : stackTrace) {
			writer.element(TAG_TRACE_ELEM, ATTR_POS, e);
		}
		// Closes the stacktrace element before the cause is written.
		writer.end();
		if (causeInfo != null) {
			causeInfo.writeToXml(writer, depth);
		}
		writer.end();
	}
	
	/**
	 * Writes the same structure as writeToXml through a ReportWriter; indent must be 0 and is
	 * passed unchanged to the cause.
	 */
	public void writeTo(final @NotNull ReportWriter writer, final int indent) {
		assert indent == 0;
		writer.startElement(TAG_EXCEPTION, ATTR_TYPE, type);
		if (message != null) {
			writer.startElement(TAG_MESSAGE);
			writer.writeValue(message);
			writer.endElement();
		}
		writer.startElement(TAG_TRACE, "size", stackTrace.size());
		for (final String e : stackTrace) {
			writer.emptyElement(TAG_TRACE_ELEM, ATTR_POS, e);
		}
		writer.endElement();
		if (causeInfo != null) {
			causeInfo.writeTo(writer, indent);
		}
		// Closes the exception element after its cause.
		writer.endElement();
	}
	
	//
	//
	// Constants
	//
	//
	
	static final String TAG_EXCEPTION = "exception";
	static final String ATTR_TYPE = "type";
	static final String TAG_MESSAGE = "message";
	static final String TAG_TRACE = "stacktrace";
	static final String TAG_TRACE_ELEM = "elem";
	static final String ATTR_POS = "pos";
}
