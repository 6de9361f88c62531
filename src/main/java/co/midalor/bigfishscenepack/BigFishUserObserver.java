/*
 * Watches changes to the current user. When accountState changes and the user is AUTHENTICATED, it
 * reconnects every registered plugin except BigFish that holds an access token but is not marked
 * ready. Each attempt's result is only logged, by BigFishConnectListener.
 */
package co.midalor.bigfishscenepack;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;

import java.util.Collection;

class BigFishUserObserver implements RaveUsersManager.RaveCurrentUserObserver {

    BigFishUserObserver() {}

    @Override
    public void userChanged(Collection<String> changedProperties) {
        // A null collection, a change without accountState, or any state other than AUTHENTICATED
        // does nothing.
        if(changedProperties != null && changedProperties.contains("accountState") &&
                MidaLor.getCurrentUser().getAccountState() == RaveUser.RaveUserState.AUTHENTICATED) {

            Collection<RaveConnectPlugin> plugins = MidaLor.authenticationManager.getConnectPlugins();
            for(RaveConnectPlugin plugin : plugins) {
                if(!plugin.getKeyName().equals("BigFish") &&
                        plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS) != null &&
                        !plugin.getLastKnownReadiness()) {
                    MidaLor.authenticationManager.connectTo(plugin.getKeyName(), null, new BigFishConnectListener(plugin));
                }
            }
        }
    }
}
