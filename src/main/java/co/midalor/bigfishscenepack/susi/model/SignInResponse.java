/*
 * Sign-in answer: the status fields plus the account's id, email and username. BFIDConnectPlugin
 * uses the id as both its token and account id, and derives the display name from the email.
 */
package co.midalor.bigfishscenepack.susi.model;

public class SignInResponse extends SusiResponse
{
	private String	userId;
	private String	email;
	private String	username;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId( String userId )
	{
		this.userId = userId;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail( String email )
	{
		this.email = email;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername( String username )
	{
		this.username = username;
	}
}
