package kd.bos.dataentity.utils;

/**
 * Stands in for the host platform's string utilities; does only what the project's calls need.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
