package app.json;

import com.google.gson.JsonElement;

/**
 * Allows a type to be converted to a Json {@link JsonElement}.
 *
 */
public interface JsonTreeConverter<T> {
  /**
   * Provides a Json element for this object.
   *
   * @return Instance of {@link JsonElement}.
   */
  JsonElement toJsonElement();
}
