package kd.hr.hbp.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stands in for the host platform's HR JSON utilities; does only what the project's calls need, through Jackson.
 */
public class HRJSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    /**
     * Reads the text as the type, with the given type parameters when there are any.
     */
    public static <T> T cast(String json, Class<T> type, Class<?>... elementTypes) throws IOException {
        if (elementTypes.length == 0) {
            return MAPPER.readValue(json, type);
        }
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructParametricType(type, elementTypes));
    }
}
