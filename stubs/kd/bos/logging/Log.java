package kd.bos.logging;

/**
 * Stands in for the host platform's logger; does only what the project's calls need: it writes to standard error.
 */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }

    public void error(Throwable error) {
        error(String.valueOf(error));
    }
}
