package app.json;

import com.google.gson.JsonElement;
import com.google.gson.internal.LazilyParsedNumber;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * A class representing a Json primitive value. A primitive value
 * is either a String, a Number or a Boolean.
 *
 */
public final class JsonPrimitive extends JsonElement {
  /**
   * Set only by the constructors, each of which rejects null, so it always holds a Boolean, Number
   * or String.
   */
  public final Serializable value;

  /**
   * Create a primitive wrapping a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    Objects.requireNonNull(bool);
    value = bool;
  }

  /**
   * Create a primitive wrapping a Number value.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    Objects.requireNonNull(number);
    value = number;
  }

  /**
   * Create a primitive wrapping a String value.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    Objects.requireNonNull(string);
    value = string;
  }

  /**
   * Returns this element as a {@code String}. If this element wraps a {@code String} value, the raw
   * value of that string is returned, otherwise the {@code String} representation of the underlying
   * value is returned.
   *
   */
  public String asString() {
    // The constructors admit only these three types, so the final branch is reached only if
    // another type gets into value.
    if (value instanceof String) {
      return (String) value;
    } else if (value instanceof Number) {
      return asNumber().toString();
    } else if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    } else {
      throw new AssertionError("Unexpected value type: " + this.value.getClass());
    }
  }

  /**
   * A wrapped Boolean is returned as is. Anything else goes through asString and parseBoolean,
   * which is true only for "true" in any case. So the Number 1 gives false.
   */
  public boolean asBoolean() {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Non-null value that's not of type Boolean type.
    // We must attempt to parse the value as a boolean.
    return Boolean.parseBoolean(asString());
  }

  /**
   * Returns the wrapped number, or a lazily parsed number if a string is wrapped.
   */
  public Number asNumber() {
    // A wrapped Boolean reaches the final throw.
    if (value instanceof Number) {
      return (Number) value;
    }

    // Must be type String, else the JSON was invalid
    // or we have a programming error somewhere in this class.
    if (value instanceof String) {
      // If a String, we may need to parse the value
      return new LazilyParsedNumber((String) value);
    }
    throw new UnsupportedOperationException("Primitive is neither a number nor a string");
  }

  /** Immutable, so the copy is this same instance. */
  @Override
  public JsonPrimitive deepCopy() {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (null == o || getClass() != o.getClass()) {
      return false;
    }

    JsonPrimitive that = (JsonPrimitive) o;
    if (this.value == null) {
      return that.value == null;
    }

    // Make an extra effort to normalize numbers so that
    // comparisons work more as intended with integral types.
    if (isIntegral(this) && isIntegral(that)) {
      return asNumber().longValue() == that.asNumber().longValue();
    }
    if (this.value instanceof Number && that.value instanceof Number) {
      double a = asNumber().doubleValue();
      double b = that.asNumber().doubleValue();
      // NaN is made equal to NaN, which plain == would deny.
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    // Two Strings, two Booleans, or a String and a Number fall through to here. So "1" never
    // equals the Number 1.
    return this.value.equals(that.value);
  }

  @Override
  public int hashCode() {
    if (this.value == null) {
      return 31;
    }
    if (isIntegral(this)) {
      long value = asNumber().longValue();
      // Folds the long to an int, as Long.hashCode does. For example, 5 gives 5, and -1 gives 0.
      return (int) (value ^ (value >>> 32));
    }
    if (this.value instanceof Number) {
      double number = asNumber().doubleValue();
      // A whole number hashes as the long it equals, so 1.0 hashes as 1 and -0.0 as 0.
      long value = number == (long) number ? (long) number : Double.doubleToLongBits(number);
      return (int) (value ^ (value >>> 32));
    }
    return this.value.hashCode();
  }

  /**
   * Float, Double and every other Number type count as non-integral.
   */
  public static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }
}
