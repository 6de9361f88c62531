package co.midalor.bigfishscenepack;

import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;

/**
 * The "BigFish" connect plugin. Its token is the account service's sign-in: the user id, which
 * becomes the user's thirdPartyId when loginWith("BigFish") logs in.
 */
public class BFIDConnectPlugin extends RaveConnectPlugin {
    public BFIDConnectPlugin() {
        super("BigFish", "Big Fish");
    }

    /**
     * Stores the account service's answer to a sign-in, so that loginWith("BigFish") logs in as
     * that account.
     */
    public void setSignIn(SignInResponse response) {
        setCurrentToken(RaveTokenType.ACCESS, response.getUserId());
        setAccount(response.getUserId(), response.getEmail(), BigFishScenePack.getDisplayNameFromEmail(response.getEmail()));
    }

    @Override
    protected void signIn(RaveCompletionListener listener) {
        listener.onComplete(getAccountId() == null ? new RaveException("Not signed in to Big Fish") : null);
    }
}
