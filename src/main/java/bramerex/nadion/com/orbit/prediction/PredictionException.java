package bramerex.nadion.com.orbit.prediction;

/**
 * Thrown when passes cannot be predicted from an element set.
 */
public class PredictionException extends Exception {

    public PredictionException(String message) {
        super(message);
    }
}
