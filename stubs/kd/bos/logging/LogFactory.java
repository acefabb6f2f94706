package kd.bos.logging;

/**
 * Stands in for the host platform's log factory; does only what the project's calls need.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
