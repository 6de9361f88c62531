// Stand-in for the MidaLor sign-in SDK's RaveSceneContext: what a scene is to the SDK.
package co.midalor.sdk;

public interface RaveSceneContext {
}
