/*
 * Converts any object to its string form; null becomes "null".
 */
package unnamed;

final class StringifyFunction implements Converter<String, Object> {
  @Override
  public String apply(Object o) {
    return String.valueOf(o);
  }
}
