/*
 * Completion callback for one plugin's connect attempt, created by BigFishUserObserver; it only
 * logs the plugin's display name and the exception, and passes nothing on.
 */
package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.util.logger.RaveLog;

class BigFishConnectListener implements RaveCompletionListener {
    private final RaveConnectPlugin plugin;

    BigFishConnectListener(RaveConnectPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onComplete(RaveException ex) {
        // A null ex is concatenated as the text null rather than throwing.
        RaveLog.e(BigFishScenePack.TAG, "Done attempting to connect " + plugin.getDisplayName() + " ex: " + ex);
    }
}
