/*
 * Acts as an AIR native extension entry point that keeps one shared context and offers logging and
 * map-to-JSON helpers under the "RaveANE" tag.
 */
package co.midalor.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.Map;

import org.json.JSONObject;

public class ANECompat implements FREExtension
{
	public static String		TAG		= "RaveANE";
	public static ANECompatContext	context;

	@Override
	public void dispose()
	{
		context = null;
	}

	@Override
	public FREContext createContext( String extId )
	{
		// Each call replaces the static context with a freshly initialized one, and dispose sets
		// it back to null.
		context = new ANECompatContext();
		context.initContext();
		return context;
	}

	@Override
	public void initialize()
	{
	}

	public static void log( String msg )
	{
		Log.d( TAG, msg );
	}

	public static void log( Exception e )
	{
		// A null exception is ignored rather than logged.
		if( e != null ) {
			Log.e( TAG, "Exception " + Log.getStackTraceString( e ) );
		}
	}

	public static String toJson( Map<String, Object> data )
	{
		JSONObject jsonObj = new JSONObject( data );
		String ret = jsonObj.toString();
		log( "JSON RESULT: " + ret );
		return ret;
	}
}
