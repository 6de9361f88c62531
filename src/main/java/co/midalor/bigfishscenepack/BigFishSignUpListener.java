package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

/**
 * Told once when a scene closes: RESULT_SUCCESSFUL with what the scene learned, or
 * RESULT_CANCELED when the user closed it.
 */
public interface BigFishSignUpListener {
    void onSceneComplete(RaveCallbackResult result, BigFishSignUpData data, RaveException exception);
}
