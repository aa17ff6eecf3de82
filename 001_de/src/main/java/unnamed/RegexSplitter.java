package unnamed;

import java.util.List;
import java.util.regex.Pattern;

/**
 * An adapter for a {@code Converter<List<String>, String>} that splits
 * its input around the matches of a regular expression.
 */
public class RegexSplitter implements Converter<List<String>, String> {

	/**
	 * A regular expression to be applied.
	 */
	private final Pattern pattern;

	/**
	 * @param pattern a regular expression to be applied.
	 */
	public RegexSplitter(final Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param pattern a regular expression to be applied.
	 */
	public RegexSplitter(final String pattern) {
		// The pattern is compiled once. An invalid expression throws PatternSyntaxException here.
		this(Pattern.compile(pattern));
	}

	/**
	 * {@inheritDoc}
	 */
	public List<String> apply(final String input) {
		// Pattern.split drops trailing empty strings, so "a,b,," split on "," gives [a, b].
		return Collections2.asList(pattern.split(input));
	}
}
