/*
 * Callback for one account-service request, carrying the answer and any timeout.
 */
package co.midalor.bigfishscenepack.susi.listener;

import java.net.SocketTimeoutException;

public interface ResponseListener<T>
{
	void onResponse( T response, SocketTimeoutException exception );
}
