/*
 * Apache HttpClient's socket factory, built from a given SSLContext, with no added behaviour.
 */
package co.midalor.bigfishscenepack.susi;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SusiSSLSocketFactory extends SSLSocketFactory
{
	public SusiSSLSocketFactory( SSLContext context )
	{
		super( context );
	}
}
