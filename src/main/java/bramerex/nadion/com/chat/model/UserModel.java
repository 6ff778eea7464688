package bramerex.nadion.com.chat.model;

/**
 * The author of a chat message. photo_profile is null for a user without a photo.
 */
public class UserModel {
    private String name;
    private String photo_profile;
    private String userid;

    public UserModel(String name, String photo_profile, String userid) {
        this.name = name;
        this.photo_profile = photo_profile;
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_profile() {
        return photo_profile;
    }

    public String getUserid() {
        return userid;
    }
}
