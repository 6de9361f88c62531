/*
 * Sends account requests (password reset, sign-in, sign-up, username) to the account server off
 * the calling thread and hands the results back to listeners. Each public call wraps a blocking
 * SusiServer request in a Runnable that runTask runs through an AsyncTask. The result goes through
 * sendResponse, which posts the listener callback onto the Handler created with the singleton. A
 * null response means the request failed, and the exception argument is set only when the server
 * timed out.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.AsyncTask;
import android.os.Handler;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.ResponseListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.listener.UsernameListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.susi.model.UsernameResponse;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SusiAPI
{
	private static final String	TAG			= "SusiAPI";
	private static SusiAPI		instance	= null;

	private Handler				handler;
	private String				token;

	private SusiAPI()
	{
		// Handler() binds to the Looper of the thread that builds it, so callbacks run on
		// whichever thread first called getInstance, and that thread must have a Looper.
		handler = new Handler();
	}

	public static SusiAPI getInstance()
	{
		if( instance == null ) {
			instance = new SusiAPI();
		}
		return instance;
	}

	public void setToken( String token )
	{
		this.token = token;
	}

	public void forgotPassword( final String email, final ForgotPasswordListener listener )
	{
		runTask( new Runnable()
		{
			@Override
			public void run()
			{
				ForgotPasswordResponse r = null;
				SocketTimeoutException exception = null;
				try {
					// The email is URL-encoded because it goes in the query string, and get in
					// SusiServer also appends responseformat=json.
					r = SusiServer.getInstance()
							.get( "/sallig/forgotpass/post?action=forgot_pass&email_forgot=" + enc( email ), ForgotPasswordResponse.class );
				} catch( SocketTimeoutException e ) {
					exception = e;
				}
				sendResponse( r, exception, listener );
			}
		} );
	}

	public void signIn( final String email, final String password, final SignInListener listener )
	{
		runTask( new Runnable()
		{
			@Override
			public void run()
			{
				SignInResponse r = null;
				SocketTimeoutException exception = null;
				try {
					// The credentials travel in the body, where no log or history keeps them.
					JSONObject body = new JSONObject();
					body.put( "email_login", email );
					body.put( "pass", password );
					// The path carries responseformat=json itself because post, unlike get, does
					// not append it.
					r = SusiServer.getInstance().post(
							"/sallig/signin/post?action=login&persistent=yes&responseformat=json", body,
							SignInResponse.class );
				} catch( SocketTimeoutException e ) {
					exception = e;
				} catch( JSONException e ) {
					// A JSON build failure leaves r null with no exception, so the listener sees a
					// plain failure.
					RaveLog.e( TAG, "Error creating request JSON", e );
				}
				sendResponse( r, exception, listener );
			}
		} );
	}

	/**
	 * Builds the shared sign-up body, where locale becomes language, an underscore and the
	 * upper-cased region, e.g. "en" and "us" give "en_US". Any Throwable, such as a null region,
	 * makes the method log and return null instead of a partial body.
	 */
	private JSONObject packSignUpData( String email, String pw )
	{
		JSONObject body = new JSONObject();
		try {
			body.put( "email", email );
			RaveLocale locale = MidaLor.getLocale();
			body.put( "locale", new StringBuilder().append( locale.getLanguage() ).append( "_" ).append( locale.getRegion().toUpperCase() ).toString() );
			body.put( "newsletter", RaveSettings.get( BigFishScenePack.CONSTANT_SETTINGS_NEWSLETTER_NAME ) );
			body.put( "pass", pw );
		} catch( Throwable t ) {
			body = null;
			RaveLog.e( TAG, "Error creating request JSON", t );
		}
		return body;
	}

	public void signUp( final String email, final String pw, final SignUpListener listener )
	{
		runTask( new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject body = packSignUpData( email, pw );

				SignUpResponse r = null;
				SocketTimeoutException exception = null;
				try {
					// If packSignUpData returned null, post sends the request with no entity.
					r = SusiServer.getInstance().post( "/api/rave/signup", body, SignUpResponse.class );
				} catch( SocketTimeoutException e ) {
					exception = e;
				}
				sendResponse( r, exception, listener );
			}
		} );
	}

	public void signUp( final String email, final String pw, final boolean optIn, final SignUpListener listener )
	{
		runTask( new Runnable()
		{
			@Override
			public void run()
			{
				String optInString = optIn ? "yes" : "no";
				JSONObject body = packSignUpData( email, pw );
				SignUpResponse r = null;
				SocketTimeoutException exception = null;
				try {
					// When packSignUpData returned null this put throws and the throw is caught
					// below, so body stays null and the request still goes out without an entity.
					body.put( "optIn", optInString );
				} catch( Throwable t ) {
					body = null;
					RaveLog.e( TAG, "Error creating request JSON", t );
				}

				try {
					r = SusiServer.getInstance().post( "/api/rave/signup", body, SignUpResponse.class );
				} catch( SocketTimeoutException e ) {
					exception = e;
				}
				sendResponse( r, exception, listener );
			}
		} );
	}

	public void userName( final String username, final UsernameListener listener )
	{
		runTask( new Runnable()
		{

			@Override
			public void run()
			{
				UsernameResponse r = null;
				SocketTimeoutException exception = null;
				try {
					r = SusiServer.getInstance().get( "/sallig/username/post?action=upgrade&step=2&username=" + enc( username ), UsernameResponse.class );
				} catch( SocketTimeoutException e ) {
					exception = e;
				}
				sendResponse( r, exception, listener );
			}
		} );
	}

	/**
	 * URL-encodes a query value as UTF-8, e.g. "a b@c" becomes "a+b%40c". If the encoding is
	 * refused, it logs and returns the input unchanged.
	 */
	private String enc( String s )
	{
		try {
			s = URLEncoder.encode( s, "UTF-8" );
		} catch( UnsupportedEncodingException e ) {
			RaveLog.e( TAG, "Unsupported Encoding", e );
		}
		return s;
	}

	public void runTask( final Runnable task )
	{
		// Runs the blocking task on an AsyncTask worker thread. Nothing is returned here, and
		// results reach callers only through sendResponse.
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground( Void... params )
			{
				task.run();
				return null;
			}

		}.execute();
	}

	private <T> void sendResponse( final T response, final SocketTimeoutException exception, final ResponseListener<T> listener )
	{
		// With a null listener the result is dropped. Otherwise the callback is posted so that it
		// runs on the Handler's thread rather than on the worker.
		if( listener != null ) {
			handler.post( new Runnable()
			{

				@Override
				public void run()
				{
					listener.onResponse( response, exception );
				}
			} );
		}
	}
}
