package co.midalor.bigfishscenepack;

/**
 * What a scene learned about the account: its email, the display name derived from it and the
 * newsletter choice.
 */
public class BigFishSignUpData {
    public final String email;
    public final String displayName;
    public final boolean optIn;

    public BigFishSignUpData(String email, boolean optIn) {
        this.email = email;
        this.displayName = BigFishScenePack.getDisplayNameFromEmail(email);
        this.optIn = optIn;
    }
}
