package app.json;

import com.google.gson.JsonParseException;

/**
 * Adds no state of its own. Each constructor only passes its arguments to the matching
 * JsonParseException constructor.
 */
public final class JsonParseError extends JsonParseException {

  /**
   * Creates a new {@code JsonParseError} with the given message.
   *
   * @param message the message to pass to {@code JsonParseError}'s constructor.
   */
  public JsonParseError(String message) {
    super(message);
  }

  /**
   * Creates a new {@code JsonParseError} with the given message and cause.
   *
   * @param message the message to pass to {@code JsonParseError}'s constructor.
   * @param cause the cause to pass to {@code JsonParseError}'s constructor.
   */
  public JsonParseError(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a new {@code JsonParseError} with the cause.
   *
   * @param cause the cause to pass to {@code JsonParseError}'s constructor.
   */
  public JsonParseError(Throwable cause) {
    super(cause);
  }
}
