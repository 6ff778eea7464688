package bramerex.nadion.com.receiver;

/**
 * A billing response code with its message, as AppException carries it.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
