package bramerex.nadion.com.chat.model;

/**
 * A stored chat message: its text as HTML, its author and its time in milliseconds as text. The
 * key is the database's, set when the message is shown; it is not stored.
 */
public class ChatMessage {
    private UserModel userModel;
    private String message;
    private String timeStamp;
    private transient String key;

    public ChatMessage(UserModel userModel, String message, String timeStamp) {
        this.userModel = userModel;
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
