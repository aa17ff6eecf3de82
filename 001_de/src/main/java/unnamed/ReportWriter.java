package unnamed;

import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;

/**
 * Writes a report as an XML document, element by element.
 * <p>
 * Attributes are given as name/value pairs; values are written with {@link String#valueOf(Object)},
 * and attributes with a {@code null} value are left out. Text and attribute values are escaped.
 * Text is written directly between the tags of its element, so it reads back unchanged.
 */
public class ReportWriter
{
	private final ReportTarget target;
	/** Spaces per nesting level; a negative value writes no line breaks at all. */
	private final int indent;
	/** Names of the open elements, innermost first. */
	private final Deque<String> openTags = new ArrayDeque<>();
	/** Whether the start tag of the innermost element still lacks its {@code >}. */
	private boolean startTagOpen;
	/** Whether the innermost element has text. */
	private boolean hasText;


	/**
	 * Creates a writer and writes the XML declaration.
	 */
	public ReportWriter( final ReportTarget target, final int indent )
	{
		this.target = target;
		this.indent = indent;
		// The declaration is written here, so it always precedes every element.
		target.add( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
	}


	/**
	 * Starts an element with the given attribute names, each followed by its value.
	 */
	public void startElement( final String tag, final Object... attributes )
	{
		// An odd count leaves the last name without a value.
		if( attributes.length % 2 != 0 )
		{
			throw new IllegalArgumentException( "Attribute name without value in <" + tag + ">!" );
		}
		// The parent's start tag must be closed before a child starts.
		finishStartTag();
		// The indentation uses the depth taken before the push, so the outermost element has level
		// 0.
		newLine( openTags.size() );
		final StringBuilder sb = new StringBuilder( "<" ).append( tag );
		for( int i = 0; i < attributes.length; i += 2 )
		{
			final Object value = attributes[i + 1];
			// A null value drops the whole attribute, including its name.
			if( value != null )
			{
				sb.append( ' ' ).append( attributes[i] ).append( "=\"" );
				escape( sb, String.valueOf( value ), true );
				sb.append( '"' );
			}
		}
		target.add( sb.toString() );
		openTags.push( tag );
		startTagOpen = true;
		// A new element has no text yet, so its end tag goes on its own line if only children
		// follow.
		hasText = false;
	}


	/**
	 * Writes an element without content.
	 */
	public void emptyElement( final String tag, final Object... attributes )
	{
		startElement( tag, attributes );
		endElement();
	}


	/**
	 * Writes text into the current element; {@code null} writes nothing.
	 */
	public void writeValue( final String value )
	{
		if( openTags.isEmpty() )
		{
			throw new IllegalStateException( "Text outside of any element!" );
		}
		if( value != null )
		{
			finishStartTag();
			final StringBuilder sb = new StringBuilder( value.length() + 16 );
			escape( sb, value, false );
			target.add( sb.toString() );
			hasText = true;
		}
	}


	/**
	 * Writes binary data into the current element as Base64 text.
	 */
	public void writeBytes( final byte[] bytes )
	{
		writeValue( Base64.getEncoder().encodeToString( bytes ) );
	}


	/**
	 * Ends the current element.
	 */
	public void endElement()
	{
		if( openTags.isEmpty() )
		{
			throw new IllegalStateException( "No element to end!" );
		}
		final String tag = openTags.pop();
		// Nothing was written inside the element, so it is closed as an empty tag.
		if( startTagOpen )
		{
			target.add( "/>" );
			startTagOpen = false;
		}
		else
		{
			// An element with text ends on the same line, so no whitespace is added to its text.
			if( !hasText )
			{
				newLine( openTags.size() );
			}
			target.add( "</" + tag + ">" );
		}
		hasText = false;
	}


	/**
	 * Ends all open elements, which ends the document.
	 */
	public void endDocument()
	{
		while( !openTags.isEmpty() )
		{
			endElement();
		}
		target.add( "\n" );
	}


	private void finishStartTag()
	{
		if( startTagOpen )
		{
			target.add( ">" );
			startTagOpen = false;
		}
	}


	private void newLine( final int level )
	{
		if( indent >= 0 )
		{
			// For example, level 2 with indent 4 writes a line break and then 8 spaces.
			target.add( "\n" + " ".repeat( level * indent ) );
		}
	}


	private static void escape( final StringBuilder sb, final String text, final boolean attribute )
	{
		for( int i = 0; i < text.length(); i++ )
		{
			final char ch = text.charAt( i );
			switch( ch )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				// In attributes, quotes, line breaks and tabs are escaped, since XML parsers turn
				// literal whitespace in attribute values into spaces. A carriage return is escaped
				// everywhere, because parsers normalize line ends.
				case '"': sb.append( attribute ? "&quot;" : "\"" ); break;
				case '\r': sb.append( "&#13;" ); break;
				case '\n': sb.append( attribute ? "&#10;" : "\n" ); break;
				case '\t': sb.append( attribute ? "&#9;" : "\t" ); break;
				default: sb.append( ch );
			}
		}
	}
}
