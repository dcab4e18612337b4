package app.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Interface which allows the implementor to customize how a number is
 * interpreted from a JSON string.
 */
public interface NumberReader {
    /**
     * Read a number from a JSON payload.
     *
     * @param in instance of {@link JsonReader}.
     * @return Number instance.
     */
    Number readNumber(JsonReader in) throws IOException;
}
