/*
 * Performs blocking HTTPS requests against the account server and maps JSON replies onto typed
 * objects with Jackson. getInstance lazily creates one shared instance whose client, User-Agent
 * and host (read from RaveSettings) are set in the constructor. get, put and delete add
 * responseformat=json through buildFullURL, while post uses the path as given and sends a UTF-8
 * JSON body. Every verb goes through doHTTP, which sets headers, buffers and logs the reply, and
 * hands it to parseResponse. Timeouts surface as SocketTimeoutException, and any other failure
 * yields null.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.Build;
import android.text.TextUtils;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class SusiServer
{
	private static final String	TAG					= "SusiServer";
	private static final String	CONTENT_TYPE_JSON	= "application/json";
	private static final String	CONTENT_TYPE_IMAGE	= "image/jpeg";

	public static final String	HOST		= "https://account-service.example";
	/**
	 * PORT is the port registered for the https scheme in createClient.
	 */
	private static final int	PORT		= 443;

	private static SusiServer	instance	= null;

	private HttpClient			client;
	private String				userAgent;

	private String				host;
	private int					port;

	public static SusiServer getInstance()
	{
		if( instance == null ) {
			instance = new SusiServer();
		}
		return instance;
	}

	public SusiServer()
	{
		// Gives a value such as "RaveAndroidClient/<model>/<manufacturer>/1.0".
		userAgent = "RaveAndroidClient/" + Build.MODEL + "/" + Build.MANUFACTURER + "/" + "1.0";
		client = createClient();
		// Request paths are appended to this host by plain string concatenation.
		host = RaveSettings.get( BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST );
		port = PORT;
	}

	/**
	 * Builds an HttpClient whose https scheme uses SusiSSLSocketFactory over a TLS context. On any
	 * exception it logs and returns null, and then every later execute fails into doHTTP's generic
	 * catch and yields null.
	 */
	private HttpClient createClient()
	{
		DefaultHttpClient baseClient = new DefaultHttpClient();
		DefaultHttpClient httpclient = null;
		try {
			// SSL Context using the platform's default trust managers
			final SSLContext ctx = SSLContext.getInstance( "TLS" );
			// Passing null for key managers and the random source also selects the defaults for
			// those.
			ctx.init( null, null, null );
			SSLSocketFactory ssf = new SusiSSLSocketFactory( ctx );
			// Browser-compatible verification lets a wildcard certificate cover hosts at any
			// subdomain depth, e.g. *.a.com matches x.y.a.com.
			ssf.setHostnameVerifier( SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER );
			ClientConnectionManager ccm = baseClient.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register( new Scheme( "https", ssf, PORT ) );
			// The new client shares the base client's connection manager, and with it the https
			// scheme just registered, plus the base client's params.
			httpclient = new DefaultHttpClient( ccm, baseClient.getParams() );
		} catch( Exception ex ) {
			RaveLog.e( TAG, "Unable to create HTTP/HTTPS client!", ex );
		}
		return httpclient;
	}

	public <T> T get( String url, Class<T> responseType ) throws SocketTimeoutException
	{
		HttpGet get = new HttpGet( buildFullURL( url ) );
		return doHTTP( get, responseType );
	}

	public <T> T post( String url, JSONObject body, Class<T> responseType ) throws SocketTimeoutException
	{
		// Unlike the other verbs, the path does not go through buildFullURL, so no responseformat
		// parameter is added here.
		HttpPost post = new HttpPost( host + url );
		if( body != null ) {
			try {
				// A failure while building the entity is logged, and the request is still sent
				// without a body.
				post.setEntity( new StringEntity( body.toString(), "UTF-8" ) );
			} catch( Throwable t ) {
				RaveLog.e( TAG, "Exception parsing post body", t );
			}
		}
		return doHTTP( post, responseType );
	}

	public <T> T put( String url, Class<T> responseType ) throws SocketTimeoutException
	{
		HttpPut put = new HttpPut( buildFullURL( url ) );
		return doHTTP( put, responseType );
	}

	public <T> T delete( String url, Class<T> responseType ) throws SocketTimeoutException
	{
		HttpDelete delete = new HttpDelete( buildFullURL( url ) );
		return doHTTP( delete, responseType );
	}

	/**
	 * Appends responseformat=json with the right separator: "/a" becomes
	 * host+"/a?responseformat=json", and "/a?x=1" becomes host+"/a?x=1&responseformat=json".
	 */
	private String buildFullURL( String url )
	{
		String myUrl = host + url;
		if( myUrl.contains( "?" ) ) {
			myUrl += "&";
		} else {
			myUrl += "?";
		}
		myUrl += "responseformat=json";
		return myUrl;
	}

	private <T> T doHTTP( final HttpRequestBase req, Class<T> responseType ) throws SocketTimeoutException
	{
		// The query string is left out since it may carry credentials
		RaveLog.i( TAG, "Performing " + req.getMethod() + " to " + req.getURI().getPath() );
		// Content-Type is set to JSON on every verb, including GET and DELETE, which carry no
		// body.
		req.setHeader( "Content-Type", CONTENT_TYPE_JSON );
		// Accept-Language uses the default locale's string form, e.g. en_US.
		req.addHeader( "Accept-Language", Locale.getDefault().toString() );
		req.addHeader( "User-Agent", userAgent );
		T result = null;
		try {
			HttpResponse response = client.execute( req, new ResponseHandler<HttpResponse>()
			{
				@Override
				public HttpResponse handleResponse( HttpResponse response ) throws ClientProtocolException, IOException
				{
					int httpCode = response.getStatusLine().getStatusCode();
					// Buffering reads the stream once into memory, so it can be logged here and
					// read again by parseResponse once the entity is set back on the response.
					BufferedHttpEntity entity = new BufferedHttpEntity( response.getEntity() );
					String responseBody = EntityUtils.toString( entity );
					RaveLog.i( TAG, "response code:" + httpCode );
					if( !TextUtils.isEmpty( responseBody ) ) {
						GGTextUtils.print( TAG, "response", responseBody );
					}
					response.setEntity( entity );
					response.setStatusLine( response.getStatusLine() );
					return response;
				}
			} );
			result = parseResponse( response, responseType );
		} catch( SocketTimeoutException timeoutException ) {

		    RaveLog.e(TAG, "Error, server unavailable",timeoutException);

			// The caught timeout is logged and replaced by a new one carrying the message
			// "BFServerUnavailableStr", which SusiAPI passes on to listeners.
			throw new SocketTimeoutException("BFServerUnavailableStr");
		} catch( Exception e ) {
			// The status code is never checked, so an error reply whose body parses still yields
			// an object. Any other exception, such as a parse failure, is logged and gives null.
			RaveLog.e( TAG, "Error performing HTTP request", e );
		}
		return result;
	}

	/**
	 * Reads the buffered body and maps it to responseType, ignoring fields the type does not
	 * declare. A body wrapped as "(" ... ");" has the wrapper stripped first, e.g. "({"ok":1});"
	 * becomes {"ok":1} via substring(1, length - 2).
	 */
	private <T> T parseResponse( HttpResponse response, Class<T> responseType ) throws IOException
	{
		InputStream content = response.getEntity().getContent();
		String buf = streamToString( content );
		ObjectMapper om = new ObjectMapper();
		om.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
		T output = null;
		if( buf.startsWith( "(" ) && buf.endsWith( ");" ) ) {
			String trimmedResponse = buf.substring( 1, buf.length() - 2 );
			output = om.readValue( trimmedResponse, responseType );
		} else {
			output = om.readValue( buf, responseType );
		}
		return output;
	}

    /**
     * Joins the lines without their line breaks, decodes with the platform default charset, and
     * closes the stream when done.
     */
    String streamToString( InputStream in ) throws IOException
	{
		StringBuilder out = new StringBuilder();
		BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
		String line = br.readLine();
		while( line != null ) {
			out.append( line );
			line = br.readLine();
		}
		br.close();
		return out.toString();
	}
}
