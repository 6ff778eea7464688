package bramerex.nadion.com.chat.api;

/**
 * The translation service's answer: the language it found in the text, and the text in the asked
 * language.
 */
public class TranslationResponse {
    private String detected_language;
    private String translation;

    public String getDetected_language() {
        return detected_language;
    }

    public String getTranslation() {
        return translation;
    }
}
