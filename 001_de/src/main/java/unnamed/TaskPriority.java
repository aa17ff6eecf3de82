package unnamed;

/**
 * Priorities of scheduled tasks.<p>
 */
public enum TaskPriority {
  /**
   * Lowest priority.
   */
  Lowest,
  Lower,
  Low,
  MediumLow,
  Medium,
  MediumHigh,
  High,
  Higher,
  /**
   * Highest priority.
   */
  Highest;

  // Cached, as values() returns a new copy on each call.
  private static final TaskPriority[] constants = values();

  public TaskPriority lower() {
    return lowerOf(this);
  }

  /**
   * Steps one down by ordinal, and Lowest stays Lowest. This relies on the constants being
   * declared from lowest to highest.
   */
  public static TaskPriority lowerOf(TaskPriority p) {
    int nextOffset = p.ordinal() - 1;
    return nextOffset < 0 ? p : constants[nextOffset];
  }
}
