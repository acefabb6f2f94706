package kd.bos.dataentity.resource;

/**
 * Stands in for the host platform's resource manager; does only what the project's calls need:
 * it has no translations, so the text comes back as written.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
