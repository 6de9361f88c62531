// Stand-in for the MidaLor sign-in SDK's RaveAssetsContext: the scene pack's strings, images, styles
// and scenes, read from the app's assets under ScenePack/.
package co.midalor.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveAssetsContext {
	private static final String ROOT = "ScenePack/";
	private static final RaveAssetsContext instance = new RaveAssetsContext();
	private JSONObject strings;

	public static RaveAssetsContext getInstance() {
		return instance;
	}

	/** The English text of the key in ScenePack/strings.json, else the key itself. */
	public String getString(Context context, String key) {
		if (strings == null) {
			try {
				String text = read(context, "strings.json");
				strings = text == null ? new JSONObject() : new JSONObject(text);
			} catch (JSONException e) {
				strings = new JSONObject();
			}
		}
		return strings.optString(key, key);
	}

	public Drawable getImage(Context context, String path) {
		InputStream in = open(context, path);
		return in == null ? null : Drawable.createFromStream(in, path);
	}

	public String getCss(Context context, String path) {
		return read(context, path);
	}

	public String getXmlScene(Context context, String path) {
		return read(context, path);
	}

	private InputStream open(Context context, String path) {
		try {
			return context.getAssets().open(ROOT + path);
		} catch (IOException e) {
			return null;
		}
	}

	private String read(Context context, String path) {
		InputStream in = open(context, path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
