/*
 * Static entry point of the scene pack. It registers default settings, custom XML view builders
 * and connect plugins, prepares the progress dialog and assets, and installs a token import
 * policy. It then initializes the SDK and hands the result to the caller's listener. It also keeps
 * a static list of CAL event listeners that fireCALEvent notifies, and runs the cross-app login
 * dialogs in checkCrossAppLogin, which chain to BigFishPrompt1Listener and
 * BigFishRequest2Listener. getConnectedTypes derives the user's linked account types and is used
 * by BigFishDisconnectPolicy.
 */
package co.midalor.bigfishscenepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import co.midalor.bigfishscenepack.susi.SusiServer;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.bigfishscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.bigfishscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.bigfishscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BigFishScenePack {
    /**
     * These keys hold the defaults registered in the static block below. The reminder days key is
     * read back in checkCrossAppLogin.
     */
    public static final String CONSTANT_SETTINGS_NEWSLETTER_NAME = "BigFishSettings.General.NewsletterName";
    public static final String CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS = "BigFishSettings.Android.PermissionReminderDays";
    public static final String CONSTANT_SETTINGS_SUSI_HOST = "BigFishSettings.General.SusiHost";

    /*package*/ static final String TAG = BigFishScenePack.class.getSimpleName();
    /*package*/ static boolean isInitialized = false;
    /**
     * Notified in registration order. As an ArrayList it lets a listener be added twice and
     * notified twice, and each remove drops one occurrence.
     */
    private static ArrayList<BFCALEventListener> calEventListeners = new ArrayList<BFCALEventListener>();
    /**
     * Asset opened when no config stream is passed in.
     */
    private static final String DEFAULT_CONFIG_NAME = "config.json";

    static {
        // These defaults are added in the static initializer, so the settings exist before any
        // initialize call reads them. They are strings and an integer given as "30".
        RaveSettings.addSetting(CONSTANT_SETTINGS_NEWSLETTER_NAME, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false, "FREE TO PLAY NEWSLETTER"));
        // The default reminder interval is the string "30" for an INTEGER setting, and
        // checkCrossAppLogin reads it with getAsInteger.
        RaveSettings.addSetting(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.INTEGER, false, "30"));
        RaveSettings.addSetting(CONSTANT_SETTINGS_SUSI_HOST, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false, SusiServer.HOST));
    }

    /**
     * A null configStream is replaced by config.json from the app assets. If that open fails, the
     * stream stays null and is still passed to the SDK. The listener may be null; it gets the
     * SDK's result only after the user observer and progress dialog context have been set up.
     */
    public static void initializeScenePackWithConfig(Context context, InputStream configStream, final RaveCompletionListener listener) {
        if (configStream == null) {
            try {
                configStream = context.getAssets().open(DEFAULT_CONFIG_NAME, AssetManager.ACCESS_BUFFER);
            } catch (IOException ioEx) {
                // We don't need to do anything extra.
            }
        }

        // These global XML scene modes are set before any builders are registered or scenes are
        // pre-cached below.
        XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.NOPADDING;
        XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;

        RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);

        // Order matters: tags and plugins are registered, isInitialized is set, and the dialog and
        // assets are prepared, all before initializeRaveWithConfig. So isScenePackInitialized
        // returns true even if SDK initialization later fails.
        registerCustomXMLTags(context);
        registerConnectPlugins(context);
        isInitialized = true;
        BigFishProgressDialog.initializeProgressDialog(context);
        preCacheResources(context);

        // The policy applies to every plugin key: shouldImportToken accepts every token, and
        // performPostImportAction chooses the one follow-up step and passes the completion
        // listener into it.
        MidaLor.authenticationManager.setDefaultTokenImportPolicy(new RaveAuthenticationManager.RaveTokenImportPolicy() {
            @Override
            public boolean shouldImportToken(String connectPluginKey) {
                return true;
            }

            @Override
            public void performPostImportAction(String connectPluginKey, RaveCompletionListener completionListener) {
                // One branch runs, and being authenticated takes precedence over friend sync.
                if (MidaLor.isAuthenticated()) {
                    // If we're already authenticated, connect the imported plugin directly.
                    RaveAuthentication.connectTo(connectPluginKey, null, completionListener);
                } else if (RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends).contains(connectPluginKey)) {
                    // If we're not already authenticated and this friend type should be auto synced do that.
                    MidaLor.contactsManager.startFriendSyncFor(connectPluginKey, completionListener);
                } else {
                    // Nothing follows the import.
                    completionListener.onComplete(null);
                }
            }
        });

        // Initialize Rave
        MidaLor.initializeRaveWithConfig(context, configStream, new RaveCompletionListener() {
            public void onComplete(RaveException exception) {
                // The user observer is registered only on success and only when a users manager
                // exists. On failure the caller still receives the exception.
                if (exception == null) {
                    RaveUsersManager raveUsersManager = MidaLor.getManager().getUsersManager();

                    if(raveUsersManager != null) {
                        raveUsersManager.registerCurrentUserChangeObserver(new BigFishUserObserver());
                    }
                }
                // This runs on success and on failure, so the progress dialog is always rebound to
                // the current activity.
                BigFishProgressDialog.setContext(MidaLor.getManager().getCurrentActivity());

                if(listener != null) {
                    listener.onComplete(exception);
                }
            }
        });
    }

    /**
     * Same as passing a null stream, so config.json from the assets is used.
     */
    public static void initializeScenePack(Context context, final RaveCompletionListener listener) {
        initializeScenePackWithConfig(context, null, listener);
    }

    /**
     * With no listener, the SDK initialization result is not reported.
     */
    public static void initializeScenePack(Context context) {
        initializeScenePackWithConfig(context, null, null);
    }

    public static boolean isScenePackInitialized() {
        return isInitialized;
    }

    /**
     * Maps XML tag names to builder classes. The switch tag is registered only when SDK_INT is at
     * least ICE_CREAM_SANDWICH (API 14).
     */
    protected static void registerCustomXMLTags(Context context) {
        MidaLor.addCustomViewBuilder("modal-window-widget", ModalWindowWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("messages-badge-widget", MessagesBadgeWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("progress-widget", BigFishProgressDialog.Builder.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MidaLor.addCustomViewBuilder("switch", SwitchWidgetBuilder.class);
        }
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private static void registerConnectPlugins(Context context) {
        MidaLor.authenticationManager.registerConnectPlugin("Phonebook");
        MidaLor.authenticationManager.registerConnectPlugin(new BFIDConnectPlugin());

        try {
            // See if we can find the new Facebook SDK in the application's class path.
            //noinspection unused
            @SuppressWarnings("UnusedDeclaration")
            Class<?> fbClazz = Class.forName("com.facebook.FacebookSdk");
            MidaLor.authenticationManager.registerConnectPlugin("Facebook");
        } catch (NoClassDefFoundError err) {
            // IGNORE: NO FACEBOOK FOR YOU.
        } catch (ClassNotFoundException ex) {
            // IGNORE: NO FACEBOOK FOR YOU.
        }

        try {
            // See if we have the Google Play API in the application's class path.
            //noinspection unused
            @SuppressWarnings("UnusedDeclaration")
            Class<?> gplusClazz = Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            MidaLor.authenticationManager.registerConnectPlugin("Google+");
        } catch (NoClassDefFoundError err) {
            // IGNORE: NO GOOGLE+ FOR YOU.
        } catch (ClassNotFoundException ex) {
            // IGNORE: NO GOOGLE+ FOR YOU.
        }
    }

    /**
     * Returns the text before the first '@', cut to 16 characters, or null when there is no '@'.
     * For example, a 19-character local part comes back as its first 16 characters. A null email
     * throws NullPointerException.
     */
    public static String getDisplayNameFromEmail(String email) {
        String displayName = null;
        // split drops trailing empty strings. So text ending in a single '@' gives one part and
        // null, while text starting with '@' gives an empty local part and returns "". With two
        // '@' signs only the first part is used.
        String[] splits = email.split("@");
        if(splits.length > 1) {
            String localPart = splits[0];
            if(localPart.length() > 16) {
                localPart = localPart.substring(0, 16);
            }

            displayName = localPart;
        }

        return displayName;
    }

    /**
     * Calls RaveAssetsContext getters for each scene's XML, CSS and images and discards the
     * results. It returns early when there is no assets context or no context.
     */
    private static void preCacheResources(Context context) {
        RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
        if(assetsContext == null || context == null) {
            return;
        }
        
        // Modal window widget assets.
        assetsContext.getXmlScene(context, "ModalWindowWidget.xml");
        assetsContext.getImage(context, "Images/frame.png");
        assetsContext.getCss(context, "ModalWindowWidget.css");
        assetsContext.getImage(context, "Images/Buttons/close_button.png");
        assetsContext.getImage(context, "Images/Buttons/close_button_pressed.png");
        
        // Account info scene assets, including every connect button in both normal and pressed
        // states.
        assetsContext.getXmlScene(context, "AccountInfoScene.xml");
        assetsContext.getImage(context, "Images/logo.png");
        assetsContext.getImage(context, "Images/navigation_bg.png");
        assetsContext.getImage(context, "Images/profile_icon.png");
        assetsContext.getImage(context, "Images/Buttons/add_picture_button.png");
        assetsContext.getImage(context, "Images/separator.png");
        assetsContext.getImage(context, "Images/manage-account-icon.png");
        assetsContext.getImage(context, "Images/profile_icon.png");
        assetsContext.getCss(context, "AccountInfoScene.css");
        assetsContext.getImage(context, "Images/Buttons/manage-account-button.png");
        assetsContext.getImage(context, "Images/Buttons/manage-account-button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/account_signin_button.png");
        assetsContext.getImage(context, "Images/Buttons/account_signin_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/facebook_button.png");
        assetsContext.getImage(context, "Images/Buttons/facebook_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/connect_button.png");
        assetsContext.getImage(context, "Images/Buttons/connect_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/twitter_button.png");
        assetsContext.getImage(context, "Images/Buttons/twitter_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/gplus_button.png");
        assetsContext.getImage(context, "Images/Buttons/gplus_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/address_book_button.png");
        assetsContext.getImage(context, "Images/Buttons/address_book_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/sign-out-button.png");
        assetsContext.getImage(context, "Images/Buttons/sign-out-button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/game_center_button.png");
        assetsContext.getImage(context, "Images/Buttons/game_center_button_pressed.png");
        
        // Login scene assets.
        assetsContext.getXmlScene(context, "LoginScene.xml");
        assetsContext.getImage(context, "Images/logo.png");
        assetsContext.getImage(context, "Images/top_textfield.png");
        assetsContext.getImage(context, "Images/navigation_bg.png");
        assetsContext.getImage(context, "Images/bottom_textfield.png");
        assetsContext.getCss(context, "LoginScene.css");
        assetsContext.getImage(context, "clear.png");
        assetsContext.getImage(context, "Images/Buttons/signin_button.png");
        assetsContext.getImage(context, "Images/Buttons/signin_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/createaccount_button.png");
        assetsContext.getImage(context, "Images/Buttons/createaccount_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/facebook_button.png");
        assetsContext.getImage(context, "Images/Buttons/facebook_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/gplus_button.png");
        assetsContext.getImage(context, "Images/Buttons/gplus_button_pressed.png");
        assetsContext.getImage(context, "Images/Buttons/twitter_button.png");
        assetsContext.getImage(context, "Images/Buttons/twitter_button_pressed.png");
        
        // Progress widget assets, with the spinner frames numbered 1 to 9 after the base image.
        assetsContext.getXmlScene(context, "ProgressWidget.xml");
        assetsContext.getImage(context, "Images/background.png");
        assetsContext.getImage(context, "Images/Spinner/progress.png");
        assetsContext.getImage(context, "Images/Spinner/progress_1.png");
        assetsContext.getImage(context, "Images/Spinner/progress_2.png");
        assetsContext.getImage(context, "Images/Spinner/progress_3.png");
        assetsContext.getImage(context, "Images/Spinner/progress_4.png");
        assetsContext.getImage(context, "Images/Spinner/progress_5.png");
        assetsContext.getImage(context, "Images/Spinner/progress_6.png");
        assetsContext.getImage(context, "Images/Spinner/progress_7.png");
        assetsContext.getImage(context, "Images/Spinner/progress_8.png");
        assetsContext.getImage(context, "Images/Spinner/progress_9.png");
        assetsContext.getCss(context, "ProgressWidget.css");
        assetsContext.getImage(context, "clear.png");
        assetsContext.getImage(context, "Images/Buttons/ok_button.png");
        assetsContext.getImage(context, "Images/Buttons/ok_button_pressed.png");
    }

    /**
     * Opens a mail chooser; a mailto SENDTO intent limits the targets to mail apps. The subject
     * and body are looked up in RaveAssetsContext using their English text as keys.
     */
    public static void reportUserPicture(Activity context, String userId) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
        RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
        String subject = assetsContext.getString(context, "Inappropriate profile picture");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String part1 = assetsContext.getString(context, "Hello, I'd like to report the user");
        String part2 = assetsContext.getString(context, "for having an inappropriate profile picture.");
        // part1 is a String, so each ' ' char is appended as a space, giving part1, userId and
        // part2 separated by single spaces.
        mailIntent.putExtra(Intent.EXTRA_TEXT, part1 + ' ' + userId + ' ' + part2);

        String chooserTitle = assetsContext.getString(context,"Report abuse...");
        context.startActivity(Intent.createChooser(mailIntent, chooserTitle));
    }

    /**
     * Builds a new list from the current user's ids, always in the order Facebook, Google+,
     * Twitter, BigFish. An id counts only when it is neither null nor empty, so a Facebook id plus
     * an empty Twitter id gives [Facebook]. A null current user throws NullPointerException.
     */
    public static List<String> getConnectedTypes() {
        RaveUser currentUser = MidaLor.getCurrentUser();
        List<String> connectedTypes = new ArrayList<String>();
        if (currentUser.getFacebookId() != null && !"".equals(currentUser.getFacebookId())) {
            connectedTypes.add("Facebook");
        }
        if (currentUser.getGooglePlusId() != null && !"".equals(currentUser.getGooglePlusId())) {
            connectedTypes.add("Google+");
        }
        if (currentUser.getTwitterId() != null && !"".equals(currentUser.getTwitterId())) {
            connectedTypes.add("Twitter");
        }
        if (currentUser.getThirdPartyId() != null && !"".equals(currentUser.getThirdPartyId())) {
            // The third-party id is listed under BigFish, the same key BigFishUserObserver skips
            // when it reconnects plugins.
            connectedTypes.add("BigFish");
        }

        return connectedTypes;
    }

    // CAL-related Big Fish constants
    // predefined keys for shared preferences

    public static final String BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE = "TelvaTor_Prompt3LastShownDate";

    /**
     * These event names go to fireCALEvent. The Request1 and Request2 events come from the
     * permission listeners after each request; the Prompt events come from the dialog buttons and
     * cancel handlers.
     */
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT = "Request1_Grant";
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY = "Request1_Deny";
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT = "Request2_Grant";
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY = "Request2_Deny";
    public static final String BF_CAL_EVENT_PROMPT_1_OKAY = "Prompt1_Okay";
    public static final String BF_CAL_EVENT_PROMPT_1_NOTNOW = "Prompt1_NotNow";
    public static final String BF_CAL_EVENT_PROMPT_1_CANCEL = "Prompt1_Cancel";
    public static final String BF_CAL_EVENT_PROMPT_2_OKAY = "Prompt2_Okay";
    public static final String BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN = "Prompt2_DontShowAgain";
    public static final String BF_CAL_EVENT_PROMPT_2_CANCEL = "Prompt2_Cancel";
    public static final String BF_CAL_EVENT_PROMPT_3_OKAY = "Prompt3_Okay";
    public static final String BF_CAL_EVENT_PROMPT_3_EXPLAIN = "Prompt3_Explain";
    public static final String BF_CAL_EVENT_PROMPT_3_CANCEL = "Prompt3_Cancel";

    /**
     * Receives each event name passed to fireCALEvent.
     */
    public interface BFCALEventListener {
        void onEvent(String event);
    }

    /**
     * The list is static, so a listener stays registered for the life of the process until it is
     * unregistered.
     */
    public static void registerCALEventListener(BFCALEventListener listener) {
        calEventListeners.add(listener);
    }

    public static void unregisterCALEventListener(BFCALEventListener listener) {
        calEventListeners.remove(listener);
    }

    /*package*/ static void fireCALEvent(String event) {
        // Listeners must not register or unregister from inside onEvent. That would make the
        // iterator throw ConcurrentModificationException outside the try block.
        for (BFCALEventListener currentListener : calEventListeners) {
            try {
                currentListener.onEvent(event);
            } catch (Throwable e) {
                // Errors thrown by a listener are swallowed so that they cannot crash the application.
            }
        }
    }

    // Shows the CAL dialog matching the current CAL state. The user's interaction with these
    // dialogs is reported through the BF_CAL_EVENT_* constants above: "Prompt<n>" is one of three
    // separate dialog prompts and the suffix is the action the user took.
    public static void checkCrossAppLogin(final RaveCompletionListener listener) {
        // AlertDialog needs an activity context, so dialogs and preferences use the SDK's current
        // activity rather than the application context.
        Context context = MidaLor.getManager().getCurrentActivity();

        RaveAuthenticationManager.RaveCALState calState = RaveAuthentication.getCALState();

        // The same Okay label is reused by the first, second and reminder prompts.
        CharSequence okayText = RaveAssetsContext.getInstance().getString(context, "Okay");

        if (calState == RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
            // If the user has opted out of CAL, remind them at most once per configured number of days.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored time is 0 until the reminder has been shown once, so the first reminder
            // is due immediately.
            long prompt3LastShownMillis = preferences.getLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0);

            long numDays = RaveSettings.getAsInteger(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS);
            // numDays is a long, so the math is done in long. The default 30 gives 30 * 86,400,000
            // = 2,592,000,000 ms, which is larger than an int can hold.
            long millisBetweenDialogs = ((numDays) * 24 * 60 * 60 * 1000);
            Date now = new Date();
            long nextReminderMillis = prompt3LastShownMillis + millisBetweenDialogs;
            long nowMillis = now.getTime();
            // The check is strict: with the reminder last shown at T and 30 days configured, it
            // appears again only once the time is past T + 2,592,000,000 ms.
            if (nowMillis > nextReminderMillis) {
                CharSequence explanation = RaveAssetsContext.getInstance().getString(context, "BFPermissionDeniedExplanation");

                final Context appContext = MidaLor.getManager().getApplicationContext();

                // The negative label follows its action: Settings when an application context
                // exists to open the app's settings screen, otherwise Learn more for the help
                // page.
                CharSequence yesPlease = appContext != null ? RaveAssetsContext.getInstance().getString(context, "Settings") : RaveAssetsContext.getInstance().getString(context, "Learn more");

                // show returns at once. The listener is completed later by whichever button or
                // cancel handler runs.
                new AlertDialog.Builder(context)
                        .setMessage(explanation)
                        .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_OKAY);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setNegativeButton(yesPlease, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_EXPLAIN);

                                // Open the next available screen

                                Intent nextScreenIntent = null;
                                if (appContext != null) {
                                    // Open the application's details screen in the system settings.
                                    String applicationPackage = appContext.getPackageName();
                                    String applicationPackageUri = "package:" + applicationPackage;
                                    // The package URI of the form package:<name> selects this
                                    // app's page in the system settings.
                                    nextScreenIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(applicationPackageUri));
                                }
                                else {
                                    nextScreenIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.vendor.example/app/answers/detail/a_id/2369"));
                                }

                                // Both intents are started from the activity captured when the
                                // dialog was built.
                                context.startActivity(nextScreenIntent);
                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_CANCEL);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .show();

                // Mark the last time we showed this message.
                SharedPreferences preferencesOut = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferencesOut.edit();
                // The time is stored when the dialog is shown, not when it is answered, so the
                // interval restarts even if the user never taps anything.
                editor.putLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, nowMillis);
                // commit writes synchronously on the calling thread.
                editor.commit();
            } else if (listener != null) {
                // No reminder is due yet: there is nothing to ask.
                listener.onComplete(null);
            }
        }
        else if (calState == RaveAuthenticationManager.RaveCALState.STATE_NONE || calState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
            // Ask for the CAL permission; a denial leads to a second prompt.
            CharSequence permissionExplanation = RaveAssetsContext.getInstance().getString(context, "BFPermissionPrompt1");

            // Label for the negative button of the first prompt.
            CharSequence permissionDeny = RaveAssetsContext.getInstance().getString(context, "Not right now");

            new AlertDialog.Builder(context)
                    .setMessage(permissionExplanation)
                    .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_OKAY);

                            // The listener, context and Okay label go to BigFishPrompt1Listener,
                            // which shows the second prompt on denial and completes the listener
                            // itself or through BigFishRequest2Listener.
                            RaveAuthentication.requestCALPermission(new BigFishPrompt1Listener(listener, context, okayText));
                        }
                    })
                    .setNegativeButton(permissionDeny, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_NOTNOW);

                            if (listener != null) {
                                listener.onComplete(null);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the first prompt does not request permission and
                            // completes the listener with null, like the Not right now button.
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_CANCEL);

                            if (listener != null) {
                                listener.onComplete(null);
                            }
                        }
                    })
                    .show();
        }
    }
}
