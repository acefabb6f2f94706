package kd.bos.context;

/**
 * Stands in for the host platform's request context, a sign-in stand-in: it holds the user the operation runs for,
 * as the runner sets it. Does only what the project's calls need.
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
