/*
 * Exposes a set of named native functions to an ActionScript caller and relays library
 * notifications back to it. getFunctions maps each exported name to an inner FREFunction class,
 * and most of those classes forward their arguments to a bfg library singleton: the manager,
 * settings, reporting, placements or one of the tracking classes. Initialize configures settings
 * and the manager, then registers this context with NSNotificationCenter. The handler methods turn
 * those notifications into status events dispatched asynchronously to the caller. dispose removes
 * the registrations. Most functions catch every exception, print it, and return null or whatever
 * reply they had built so far.
 */
package com.telvator.revengeane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPlacements;
import com.telvator.bfglib.bfgPlacementsInternal;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgUDIDManager;
import com.telvator.bfglib.bfgreporting.RaveReporter;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgreporting.bfgHasOffers;
import com.telvator.bfglib.bfgreporting.bfgKochava;
import com.telvator.bfglib.bfgreporting.bfgKontagent;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.push.GCMRegistrationRequest;

import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import net.minidev.json.JSONObject;

/**
 * The inner function classes are non-static, so each one can reach this context's activity, fields
 * and dispatch methods. ShowiSplash, GetDeviceProfile and RegisterForPlayHavenPushNotifications
 * use that outer context rather than the ctx argument.
 */
public class BFGLibContext extends FREContext {
    
	// ==========================================================================================================================================
	// View functions.
	// ==========================================================================================================================================
	
    public final class ActivateFunction implements FREFunction {
        /**
         * Takes one boolean. False pauses and then stops the manager for the current activity;
         * true only resumes it. The reply is true on success. If reading the argument or any
         * manager call throws, the reply is null.
         */
        @Override
        public final FREObject call(FREContext ctx, FREObject[] args) {
                        
            FREObject reply = null;
            
            try {
                boolean bActivate = args[0].getAsBool();
                
                if (!bActivate) {
                    bfgManager.pause(ctx.getActivity());
                    bfgManager.stop(ctx.getActivity());
                } else {
                    bfgManager.resume(ctx.getActivity());
                }
                
                reply = FREObject.newObject(true);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return reply;
        }
    }
	
	public final class DisableSleep implements FREFunction {
		/**
		 * Takes one boolean. True adds the window's keep-screen-on flag and false clears it.
		 * Nothing is returned either way, so the caller cannot tell whether the call failed.
		 */
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try {
				Activity activity = ctx.getActivity();
				boolean disable = args[0].getAsBool();
				
				if (disable) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
    }
    
    public final class ShowMoreGames implements FREFunction {
        /**
         * Opens the manager's more-games view. Any failure is only printed.
         */
        @Override
        public final FREObject call(FREContext ctx, FREObject[] args) {
            
            try {
                bfgManager.sharedInstance().showMoreGames();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return null;
        }
    }

    
	public final class HideAds implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			// Calls bfgManager.stopAds(). ShowAds below is its counterpart and restarts ads
			// through startAds.
			try {
				bfgManager.stopAds();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
    }
    
	public final class ShowAds implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			// The 0 passed to startAds is kept as given.
			try {
				bfgManager.startAds(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
    }
	
	/**
	 * Startup entry point. It takes an optional first argument, the key passed to bfgKontagent,
	 * and an optional second argument, the Rave id. It then sets up settings and the manager and
	 * subscribes the context to library notifications.
	 */
	public final class InitializeFunction implements FREFunction {
        /**
         * The BFGLibContext that created this function. Its activity is used for setup, and it is
         * the object registered as the notification observer.
         */
        private BFGLibContext m_Context;
        
        InitializeFunction(BFGLibContext context) {
            super();
            m_Context = context;
        }
        
        @Override
        public final FREObject call(FREContext ctx, FREObject[] args) {
            FREObject reply = null;
            
            try {
                // RaveReporter is initialized before the arguments are read, so that a second
                // argument can set the Rave id on it straight away.
                RaveReporter.initialize();
                
                // With no arguments neither value is set. With one argument only the key is set. A
                // second argument is read only when the length is at least two.
                if (args.length > 0) {
                    String kontagentApiKey = args[0].getAsString();
                    bfgKontagent.setKontagentKey(kontagentApiKey);
                    if (args.length >= 2) {
                        String raveId = args[1].getAsString();
                        RaveReporter.setClassRaveId(raveId);
                    }
                }

                // The reply becomes false once the arguments are handled. A later exception
                // therefore returns false, while an exception while reading the arguments returns
                // null. Only a full run reaches the true reply.
                reply = FREObject.newObject(false);
                
                Log.d(BFGLibContext.class.getSimpleName(), "BFGLIB startup");
                // The application context is handed to the manager before bfgSettings.initialize
                // runs and before the settings are read below.
                bfgManager.setBaseContext(m_Context.getActivity().getApplicationContext());
                bfgSettings.initialize();
                
                {
                    // The app_store value is corrected only when the setting exists and its text
                    // equals "null", ignoring case. Any other value is left alone. The correction
                    // is made before initializeWithActivity runs.
                    if ((bfgSettings.get("app_store") != null)
                            && (bfgSettings.get("app_store").toString().equalsIgnoreCase(
                                    "null"))) {
                        if (m_Context.getActivity().getApplicationContext()
                                .getPackageName().contains("amzn")) {
                            bfgSettings.set("app_store", "amazon");
                        }
                        // The two substring checks run in order. A package name matching both
                        // therefore ends up with the second value, because the second set
                        // overwrites the first.
                        if (m_Context.getActivity().getApplicationContext()
                                .getPackageName().contains("goog")) {
                            bfgSettings.set("app_store", "google");
                        }
                    }
                }
                
                // The activity goes to the manager twice: first through initializeWithActivity,
                // with null as the second argument, and then through activityCreated.
                bfgManager.initializeWithActivity(m_Context.getActivity(), null);

                bfgManager.activityCreated(m_Context.getActivity());
                
                // The observers are registered by method name. The strings "handleManagerEvent",
                // "bfudidUpdated" and "handleContentEvent" must stay in step with the public
                // methods of this class that take an NSNotification. dispose removes every
                // registration made here.
                NSNotificationCenter.defaultCenter()
                        .addObserver(m_Context, "handleManagerEvent",
                                "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
                NSNotificationCenter
                        .defaultCenter()
                        .addObserver(m_Context, "handleManagerEvent",
                                "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
                NSNotificationCenter.defaultCenter()
                        .addObserver(m_Context, "bfudidUpdated",
                                "BFUDID_NOTIFICATION_UPDATED", null);
                

                NSNotificationCenter.defaultCenter()
                        .addObserver(m_Context, "handleContentEvent",
                                "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);
                NSNotificationCenter.defaultCenter()
                        .addObserver(m_Context, "handleContentEvent",
                                "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", null);
                NSNotificationCenter.defaultCenter()
                        .addObserver(m_Context, "handleContentEvent",
                                "BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", null);
                NSNotificationCenter.defaultCenter().addObserver(m_Context, "handleContentEvent",
                        "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null);
                NSNotificationCenter.defaultCenter().addObserver(m_Context, "handleContentEvent",
                        "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD", null);

                // The manager is resumed last, after all the observers are in place.
                bfgManager.resume(m_Context.getActivity());
                
                // The reply becomes true only when every step above has completed.
                reply = FREObject.newObject(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return reply;
        }
    }


	
	public final class RateApp implements FREFunction {
		/**
		 * Reads review_url from the settings, with null as the default. If it is absent, nothing
		 * happens. This function has no try block, unlike its neighbours.
		 */
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			String url = bfgSettings.getString("review_url",null);
			if(url != null)
			{
				bfgManager.sharedInstance().navigateToURL(url);
			}
			return null;
		}
    }
    
    public final class TellAFriend implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
		
			try {
				String subject = args[0].getAsString();
				String message = args[1].getAsString();
				
				
				// Builds a share intent with an HTML body. It takes two string arguments: the
				// subject first and the message second.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
				intent.setType("text/html");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String [] { "" });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				// Html.fromHtml turns the message markup into styled text before it is placed in
				// the intent.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
				
				ctx.getActivity().startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception reports TELL_A_FRIEND_FAIL back to the caller, as both the event
				// code and the level. This includes missing arguments and a failure to start the
				// activity.
				ctx.dispatchStatusEventAsync("TELL_A_FRIEND_FAIL","TELL_A_FRIEND_FAIL");
			}
			
			return null;
		}
	}
	
	public final class ShowiSplash implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try {
				// Shows the newsletter splash for the outer context's activity. Any exception
				// reports iSPLASH_FAIL to the caller, as both the code and the level.
				bfgSplash.displayNewsletter(getActivity());
				
			} catch (Exception e) {
				ctx.dispatchStatusEventAsync("iSPLASH_FAIL","iSPLASH_FAIL");
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	public final class LogCustomEvent implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			// Expects six fixed arguments: event name, event type, item name, item type, amount
			// and value. The last two are read as ints. If there are fewer than six, the array
			// access throws and nothing is logged.
			try {
				
				String eventName = args[0].getAsString();
				String eventType = args[1].getAsString();
				String itemName = args[2].getAsString();
				String itemType = args[3].getAsString();
				
				int amount = args[4].getAsInt();
				int value = args[5].getAsInt();

				
				// The device's ANDROID_ID is sent under the key "s". Hashtable rejects null
				// values, so a null id throws at the put below, and the event is not logged.
				String androidID = Settings.Secure.getString(ctx.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				
				// The base parameters are the device id, the library UDID and the fixed platform
				// name.
				Hashtable<String, Object> parameters = new Hashtable<String, Object>();
				
				parameters.put("s", androidID);
				parameters.put("BFGUDID", bfgUtils.bfgUDID());
				parameters.put("Platform", "Android");
				
				// an optional array of key/value pairs follows the six fixed parameters
				if (args.length > 6) {
					// The seventh argument is cast to FREArray. A value that is not an array
					// throws here, and the event is dropped.
					FREArray keyObjArray = (FREArray) args[6];
					
					if (keyObjArray != null) {
						long lengthArray = keyObjArray.getLength();
						
						// The array is read as key, value, key, value. For example,
						// ["level","3","mode","hard"] adds level=3 and mode=hard to the
						// parameters.
						for (int i = 0; i < lengthArray;  i+=2) {
							
							String key = keyObjArray.getObjectAt(i).getAsString();

							String obj = keyObjArray.getObjectAt(i + 1).getAsString();
							
							// Keys are added after the base parameters. A pair whose key is "s",
							// "BFGUDID" or "Platform" therefore replaces that base value.
							parameters.put(key, obj);
							
						}

					}
					
				}
				
				// Note that amount and value are passed to logCustomEvent before the type and item
				// strings, in a different order from the incoming arguments.
				bfgKontagent.logCustomEvent(eventName, amount, value, eventType, itemName, itemType, parameters);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	
	public final class LogCustomPlacement implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			try {
				String key = args[0].getAsString();
				// Forwards the first argument as the placement key.
				bfgPlacements.sharedInstance().logPlacement(key);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	public final class PreloadCustomPlacement implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			return null;
		}

	}
	
	// Invokes the named bfgGameReporting method, passing the first argument if one is given.
	public final class LogToGameReporter implements FREFunction {
		/**
		 * The name of the bfgGameReporting method to invoke. It is fixed per instance by
		 * getFunctions.
		 */
		private String m_method = null;
		
		public LogToGameReporter(String method) {
			super();
			m_method = method;
		}
		
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			try {
				
				// The method is found by reflection on the runtime class of the shared reporter.
				// getMethod only finds public methods.
				Class<?> gameReporter = bfgGameReporting.sharedInstance().getClass();
				
				if (args.length > 0) {
					String param = args[0].getAsString();
					// With an argument, the method must have a single String parameter. For
					// example, logLevelStart with "3" calls logLevelStart("3"). If no such method
					// exists, a NoSuchMethodException is caught and nothing is logged.
					gameReporter.getMethod(m_method, String.class).invoke(bfgGameReporting.sharedInstance(), param);
				} else {
					// Without arguments, a method of the same name that takes no parameters is
					// called instead.
					gameReporter.getMethod(m_method).invoke(bfgGameReporting.sharedInstance());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	
	
	// ==========================================================================================================================================
	// Function Registry
	// ==========================================================================================================================================
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		// A new map is built on each call. Its keys are the names the caller uses and must match
		// exactly, including case; for example "logCustomEvent" and "LogUACustomEvent" differ in
		// the case of their first letter. InitializeFunction is the only entry given this context
		// explicitly.
		final Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		// Activation and deactivation events.

		functions.put("Activate", new ActivateFunction());
		
		functions.put("DisableSleep", new DisableSleep());
		functions.put("ShowAds", new ShowAds());
		functions.put("HideAds", new HideAds());
		functions.put("ShowMoreGames", new ShowMoreGames());
		
		functions.put("Initialize", new InitializeFunction(this));
		functions.put("RateApp", new RateApp());
		functions.put("TellAFriend", new TellAFriend());
		functions.put("ShowISplash",new ShowiSplash());
		functions.put("logCustomEvent", new LogCustomEvent());
		functions.put("LogUACustomEvent", new LogUACustomEvent());
		
		// These four entries share one class and differ only in the reflected method name. The map
		// key and the method name are the same string for each.
		functions.put("logMainMenuShown", new LogToGameReporter("logMainMenuShown"));
		functions.put("logOptionsShown", new LogToGameReporter("logOptionsShown"));
		functions.put("logLevelStart", new LogToGameReporter("logLevelStart"));
		functions.put("logLevelFinished", new LogToGameReporter("logLevelFinished"));
		functions.put("showPrivacy", new ShowPrivacy());
		functions.put("showTerms", new ShowTerms());
		functions.put("showSupport", new ShowSupport());
		
		// This entry ends in the same logMainMenuShown call as the "logMainMenuShown" entry above,
		// but it calls the method directly instead of through reflection.
		functions.put("logPurchaseMainMenuShown", new LogPurchaseMainMenuShown());
		functions.put("logIAPButtonTapped", new LogIAPButtonTapped());
		
		functions.put("logPurchaseAttempt", new LogPurchaseAttempt());
		functions.put("logPurchaseComplete", new LogPurchaseComplete());
		
		functions.put("getDeviceProfile", new GetDeviceProfile());
		
		functions.put("launchExternalApp", new LaunchExternalApp());
		functions.put("launchURL", new LaunchURL());
		
		functions.put("logCustomPlacement", new LogCustomPlacement());
		functions.put("preloadCustomPlacement", new PreloadCustomPlacement());
		
		functions.put("registerForPlayHavenPushNotifications", new RegisterForPlayHavenPushNotifications());
		
        functions.put("setRaveID", new SetRaveID());

		return functions;
	}
	
	    
    /**
     * Invoked for BFUDID_NOTIFICATION_UPDATED. It tells the caller through a MANAGER_EVENT status
     * event with BFGUDID_UPDATED as the level.
     */
    public void bfudidUpdated(NSNotification notification) {
        
        dispatchStatusEventAsync("MANAGER_EVENT", "BFGUDID_UPDATED");
    }
    
	/**
	 * Maps manager notification names to MANAGER_EVENT levels: CONTINUE becomes COLDSTART and
	 * APPLICATION_RESUMED becomes WARMSTART. Names that match no branch send nothing.
	 */
	public void handleManagerEvent(NSNotification notification) {
		
		String notificationName = notification.getName();
		
		if (notificationName.equals("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE")) {
			
				dispatchStatusEventAsync("MANAGER_EVENT", "COLDSTART");
			
				
		
		} else if (notificationName.equals("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED")) {
		
				dispatchStatusEventAsync("MANAGER_EVENT", "WARMSTART");
				
		
		} else if (notificationName.equals("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU")) {

				dispatchStatusEventAsync("MANAGER_EVENT", "MAINMENU");
			
			
		} else if (notificationName.equals("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED")) {
		
				// The web-browser-closed and more-games-closed notifications both report the same
				// CLOSED level, so the caller cannot tell them apart.
				dispatchStatusEventAsync("MANAGER_EVENT", "CLOSED");
			
		} else if (notificationName.equals("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED")) {
		
				dispatchStatusEventAsync("MANAGER_EVENT", "CLOSED");
			
		} 
	}
	
	/**
	 * Turns a placement notification into one CONTENT_EVENT whose level is a JSON string. That
	 * string carries a "type" and, when the notification object is a Hashtable, a "data" field.
	 */
	public void handleContentEvent(NSNotification notification) {
    	
    	String contentMessage = null;
    	
		String contentData = null;
    	// Only a Hashtable payload is kept. Any other payload, including null, leaves the "data"
    	// field out.
    	if (notification.getObject() instanceof Hashtable) {
    		
    		Hashtable<String, Object> object = (Hashtable<String, Object>) notification.getObject();
    		contentData = JSONObject.toJSONString(object);
    	}
		
		Hashtable<String, String> values = new Hashtable<String, String>();
		
		// Each placement notification registered in Initialize maps to a type string. Note that
		// UNLOCK_REWARD is reported as CONTENT_UNLOCK_REWARD_CLOSED.
		if (notification.getName().equals("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED")) {
			contentMessage = "CONTENT_OPENED";
		} else if (notification.getName().equals("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED")) {
			contentMessage = "CONTENT_CLOSED";
		} else if (notification.getName().equals("BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR")) {
			contentMessage = "CONTENT_ERROR";
		} else if (notification.getName().equals("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE")) {
			contentMessage = "CONTENT_START_PURCHASE";
		} else if (notification.getName().equals("BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD")) {
			contentMessage = "CONTENT_UNLOCK_REWARD_CLOSED";
		}
		
		values.put("type", contentMessage);
		if (contentData != null)
			values.put("data", contentData);

		// The data field holds JSON text nested inside the outer JSON. For example, a loaded
		// notification whose payload is {"p":"x"} yields
		// {"type":"CONTENT_OPENED","data":"{\"p\":\"x\"}"}, with the key order left to Hashtable.
		String converted = JSONObject.toJSONString(values);
		dispatchStatusEventAsync("CONTENT_EVENT", converted);
		
    }
	
	public final class LogPurchaseMainMenuShown implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			try {
				bfgGameReporting.sharedInstance().logMainMenuShown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public final class LogIAPButtonTapped implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			try {
				
				// The button name is mapped to a number: BUY to 0, RESTORE to 1, LATER to 2 and
				// CLOSE to 3. Any other name leaves -1.
				String performed = args[0].getAsString();
				int type = -1;
				
				if (performed.equals("BFG_PURCHASE_BUTTON_BUY")) {
					type = 0;
				} else if (performed.equals("BFG_PURCHASE_BUTTON_RESTORE")) {
					type = 1;
				}  else if (performed.equals("BFG_PURCHASE_BUTTON_LATER")) {
					type = 2;
				}  else if (performed.equals("BFG_PURCHASE_BUTTON_CLOSE")) {
					type = 3;
				}
				
				// An unrecognized button name is dropped without logging anything.
				if (type >= 0) {
					bfgGameReporting.sharedInstance().logIAPButtonTapped(type);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public final class LogUACustomEvent implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try {
				// Sends the first argument as a bfgHasOffers event. With no arguments, nothing is
				// sent.
				if (args.length > 0) {
					String customAction = args[0].getAsString();
					bfgHasOffers.sharedInstance().sendEvent(customAction);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	

	
	public final class LogPurchaseAttempt implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try {
				
				// For example, product "coins", price "0.99" and result "failed" give the Result
				// "purchase_failed_coins_0.99". The current playtime is attached as the float's
				// decimal text.
				String productId = args[0].getAsString();
				String price = args[1].getAsString();
				String result = args[2].getAsString();
				String playtime = Float.toString(bfgManager.sharedInstance().currentPlaytime());
				
				String resultString = "purchase_" + result + "_" + productId + "_" + price;
				
				Hashtable<String, String> logEntry = new Hashtable<String, String>();
				logEntry.put("Result", resultString);
				logEntry.put("playtime", playtime);
				
				bfgReporting.logEvent("purchase_attempted", logEntry);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/**
	 * Takes three arguments: product id, price text and currency code. It reports the sale to
	 * several reporting and tracking classes, and some of them are gated on their own enabled
	 * checks.
	 */
	public final class LogPurchaseComplete implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try {
				
				String productId = args[0].getAsString();
				String price = args[1].getAsString();
				String currencyCode = args[2].getAsString();
				
				// The playtime is captured once and shared by the purchase_successful event and
				// the later bfgKochava payload.
				String playtime = Float.toString(bfgManager.sharedInstance().currentPlaytime());
				
				Hashtable<String, String>  logEntry = new Hashtable<String, String>();
				logEntry.put("productId", productId);
				logEntry.put("price", price);
				logEntry.put("playtime", playtime);
				
				bfgReporting.logEvent("purchase_successful", logEntry);
				// Both bfgReporting calls run before the price is parsed. A price that is not a
				// number therefore still produces these two reports, but the parse then throws and
				// every later tracker is skipped.
				bfgReporting.sharedInstance().logData(40, "main");
				
				// The price must be numeric text such as "4.99". Float.parseFloat throws
				// NumberFormatException on anything else.
				float purchasePrice = Float.parseFloat(price);
			
				// the enabled state is queried but revenue is always reported to Kontagent
				bfgKontagent.isEnabled();
				Log.d("BFGLibContext", "calling Kontagent.revenueTracking " + purchasePrice);
				// Price becomes whole cents, rounded, so "4.99" gives 499 although the float
				// product lands just below it.
				bfgKontagent.sharedInstance().logRevenueEvent(Math.round(purchasePrice * 100));
			
				// bfgHasOffers gets the float price and the raw currency code only when it reports
				// itself enabled.
				if(bfgHasOffers.isEnabled()) {
					Log.d("BFGLibContext", "HO trackSimplePurchase " + purchasePrice + " " + currencyCode);
					bfgHasOffers.sharedInstance().trackSimplePurchase(purchasePrice, currencyCode);
				}
				
				if (bfgPlacements.sharedInstance().isEnabled()) {
					Log.d("BFGLibContext", "PlayHaven trackPurchase " + purchasePrice + " " + currencyCode);
					// The placements tracker receives the product id and the float price, always
					// with the Bought result. The currency code is not passed on.
					bfgPlacementsInternal.trackPurchase(productId, purchasePrice, Purchase.Result.Bought);
				}
				if (bfgKochava.sharedInstance().isEnabled()) {
					Log.d("BFGLibContext", "PlayHaven trackPurchase " + purchasePrice + " " + currencyCode);
					// The bfgKochava payload is the same productId/price/playtime map used for the
					// purchase_successful event, serialized to JSON.
					String payStr = JSONObject.toJSONString(logEntry);
					bfgKochava.sharedInstance().sendEvent("revenue", payStr);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/**
	 * Builds a plain object describing the device and returns it to the caller. If a step throws,
	 * the partly filled object is still returned, since reply is assigned first.
	 */
	public final class GetDeviceProfile implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject reply = null;
			
			try {
				// The object is created first. Any property assignment that follows can fail and
				// leave the later properties unset.
				reply = FREObject.newObject("Object", null);
				reply.setProperty("bfgudid", FREObject.newObject(bfgUtils.bfgUDID()));
				reply.setProperty("model", FREObject.newObject(Build.MANUFACTURER + " " + Build.MODEL));
				reply.setProperty("language", FREObject.newObject(bfgUtils.userPreferredLanguage()));
				// The resolution is written as width "x" height in pixels, for example
				// "1080x1920".
				reply.setProperty("resolution", FREObject.newObject(bfgUtils.sharedInstance().getScreenPixelWidth() + "x" + bfgUtils.sharedInstance().getScreenPixelHeight()));

				TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);
				String carrier = manager.getNetworkOperatorName();
				reply.setProperty("carrier", FREObject.newObject((carrier != null ? carrier : "")));

				String country = manager.getSimCountryIso();
				// When the SIM country is null or empty, the default locale's country is used
				// instead. An empty string is written if both are missing.
				if ((country == null) || (country.length() == 0)) {
					country = Locale.getDefault().getCountry();
				}
				reply.setProperty("country", FREObject.newObject((country != null ? country : "")));

				// Currency.getInstance throws IllegalArgumentException for a locale with no
				// supported country. In that case the object is returned without currency or any
				// later property.
				String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
				reply.setProperty("currency", FREObject.newObject(currency));

				String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				reply.setProperty("id", FREObject.newObject(deviceId));

				reply.setProperty("name", FREObject.newObject(Build.MANUFACTURER + " " + Build.DEVICE));
				reply.setProperty("systemName", FREObject.newObject("Android"));
				reply.setProperty("systemVersion", FREObject.newObject(Build.VERSION.RELEASE));
				
				String advertisingId = bfgUDIDManager.sharedInstance().getAdvertisingId();
				// advertisingId is set only when the UDID manager has one, so the caller must
				// treat it as optional.
				if (advertisingId != null)
				{
							reply.setProperty("advertisingId", FREObject.newObject(advertisingId));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return reply;
		}
	}
	
	public final class LaunchExternalApp implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject reply = null;
			
			try {
				
				// The reply starts as false. It stays false when no package name is given or when
				// the package has no launch intent.
				reply = FREObject.newObject(false);
				
				if (args.length > 0) {
					String packageString = args[0].getAsString();
					
					Activity activity = ctx.getActivity();
					PackageManager packageManager = activity.getPackageManager();
					// getLaunchIntentForPackage returns null for packages that are not installed
					// or that have no launcher activity. Both cases skip startActivity.
					Intent launchApp = packageManager.getLaunchIntentForPackage(packageString);
		
					if (launchApp != null) {
						activity.startActivity(launchApp);
						reply = FREObject.newObject(true);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return reply;
		}
	}
	
	public final class LaunchURL implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject reply = null;
			
			try {
				
				reply = FREObject.newObject(false);
				
				if (args.length > 0) {
					String url = args[0].getAsString();
					if (url != null) {
						// The reply is whatever boolean navigateToURL returns. It is false with no
						// argument and null if an exception occurs before the first assignment.
						reply = FREObject.newObject(bfgManager.sharedInstance().navigateToURL(url));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return reply;
		}
	}
	
	public final class RegisterForPlayHavenPushNotifications implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {			
			// Uses the application context of the outer context's activity. This line sits outside
			// the try block.
			Context context = getActivity().getApplicationContext();
			try {
				Log.d(BFGLibContext.class.getSimpleName(), "***request for play haven push notif: " + args.length);
				if (args.length > 0) {
					String title = args[0].getAsString();
					// A null or empty first argument leaves the current title unchanged. A
					// non-empty one replaces it on this context.
					if ((title != null) && (title.length() > 0)) {
						defaultPushMessageTitle =  title;
					}
					Log.d(BFGLibContext.class.getSimpleName(), "***request for play haven push notif title: " + title);
				}
				if (args.length >= 2) {
					// The optional second argument sets whether push messages go to the app while
					// it is in the foreground.
					sendPushMessagesToAppIfForeground =  (args[1].getAsBool());
					Log.d(BFGLibContext.class.getSimpleName(), "***request for play haven push notif bool: " + sendPushMessagesToAppIfForeground);
				}
				// Registration runs on every call, whether or not any arguments were given.
				GCMRegistrationRequest registration = new GCMRegistrationRequest();
				registration.register(context);

				
			} catch (Exception e) {
				// Failures here are logged at info level instead of printed, and nothing is
				// reported to the caller.
				Log.i("BFGLibContext", "Exception registering for push ", e);
			}
			return null;
		}
	}
	
	public final class SetRaveID implements FREFunction {
	    @Override
	    public final FREObject call(FREContext ctx, FREObject[] args) {
	        try {
	            if (args.length > 0) {
	                String raveID = args[0].getAsString();
	                // A null or empty id is ignored, so it cannot clear a Rave id set earlier by
	                // Initialize or a previous call.
	                if ((raveID != null) && (raveID.length() > 0)) {
	                    RaveReporter.setClassRaveId(raveID);
	                }
	            }
	        }
	        catch (Exception ex) {
	            Log.i("BFGLibContext", "Exception updating Rave ID ", ex);
	        }
	        return null;
	    }	    
	}
	
	/**
	 * These push settings are held on the context so they outlive a single call.
	 * RegisterForPlayHavenPushNotifications is the only code shown here that writes them.
	 */
	public String defaultPushMessageTitle = "Fairway Solitaire Blast";
	public boolean sendPushMessagesToAppIfForeground = false;
	
	
	public final class ShowTerms implements FREFunction {
		/**
		 * ShowTerms, ShowPrivacy and ShowSupport each open the matching manager page and only
		 * print on failure.
		 */
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try 
			{
				bfgManager.sharedInstance().showTerms();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	public final class ShowPrivacy implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try 
			{
				bfgManager.sharedInstance().showPrivacy();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	public final class ShowSupport implements FREFunction {
		@Override
		public final FREObject call(FREContext ctx, FREObject[] args) {
			
			try 
			{
				bfgManager.sharedInstance().showSupport();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	@Override
	public void dispose() {
		// Removes this context from every notification it was registered for in Initialize, so no
		// status events are dispatched after disposal.
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
}
