package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * The AIR runtime's part, under Robolectric: an Activity whose content view holds one child (the
 * runtime's stage view), the extension class loaded by name, one context of the given type, and
 * the calls that ActionScript would make, each followed by the main looper and background work.
 */
public class AirHost {
	public final Activity activity;
	public final FREContext context;
	public final List<String[]> events = new ArrayList<String[]>();

	public AirHost(String extensionClass, String contextType) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		// A device has an id; Robolectric's has none.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3c2a1b0e9d8c7a");
		FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext(contextType);
		context.attach(activity, new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(String code, String level) {
				events.add(new String[] { code, level });
			}
		});
	}

	/** Calls the named function with Java values as its arguments, then settles. */
	public FREObject call(String function, Object... args) throws Exception {
		FREObject[] freArgs = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			freArgs[i] = toFRE(args[i]);
		}
		FREObject result = context.getFunctions().get(function).call(context, freArgs);
		settle();
		return result;
	}

	static FREObject toFRE(Object value) throws Exception {
		if (value == null || value instanceof FREObject) {
			return (FREObject) value;
		} else if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		} else if (value instanceof Integer) {
			return FREObject.newObject((Integer) value);
		} else if (value instanceof Number) {
			return FREObject.newObject(((Number) value).doubleValue());
		} else if (value instanceof Object[]) {
			Object[] elements = (Object[]) value;
			FREArray array = FREArray.newArray(elements.length);
			for (int i = 0; i < elements.length; i++) {
				array.setObjectAt(i, toFRE(elements[i]));
			}
			return array;
		}
		return FREObject.newObject(value.toString());
	}

	/** Lets the given real time pass, as the runtime's frames would, with the looper's clock. */
	public static void pass(long millis) throws InterruptedException {
		for (long passed = 0; passed < millis; passed += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		settle();
	}

	/**
	 * Runs what is due on the main looper and waits for the AsyncTasks queued so far, until
	 * neither has anything left.
	 */
	public static void settle() throws InterruptedException {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			done.await(30, TimeUnit.SECONDS);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}
}
