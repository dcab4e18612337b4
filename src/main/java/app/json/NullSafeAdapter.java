package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Wraps an existing {@link TypeAdapter} and allows it to work safely with {@code null} values.
 *
 */
public final class NullSafeAdapter extends TypeAdapter<Object> {

  private final TypeAdapter delegate;

  /**
   * Initializes a new instance of NullSafeAdapter.
   *
   * @param delegate other {@link TypeAdapter}.
   */
  public NullSafeAdapter(TypeAdapter delegate) {
    this.delegate = delegate;
  }

  /** {@inheritDoc} */
  @Override
  public Object read(JsonReader in) throws IOException {
    // JsonToken.NULL is the token for a JSON null
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return delegate.read(in);
  }

  /** {@inheritDoc} */
  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    // The delegate is never handed a null value.
    if (value == null) {
      out.nullValue();
    } else {
      delegate.write(out, value);
    }
  }
}
