package unnamed;

/**
 * A {@code Bridge} between {@code Double} and {@code String}.
 */
public class DoubleToStringConverter implements Bridge<Double, String> {
}
