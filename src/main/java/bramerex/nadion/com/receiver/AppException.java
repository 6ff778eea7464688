/*
 * Checked exception that carries a BillingResult. The constructors taking an int and a message
 * wrap them in a new one, and every constructor ends in the last one, which takes the exception
 * message from it.
 */
package bramerex.nadion.com.receiver;

public class AppException extends Exception {
    BillingResult errorInfo;

    public AppException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public AppException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public AppException(BillingResult errorInfo) {
        this(errorInfo, null);
    }

    public AppException(BillingResult errorInfo, Exception cause) {
        // A null errorInfo throws NullPointerException here.
        super(errorInfo.getMessage(), cause);
        this.errorInfo = errorInfo;
    }

    public BillingResult getErrorInfo() {
        return this.errorInfo;
    }
}
