/*
 * Answer to a username request: its status, its message and the username.
 */
package co.midalor.bigfishscenepack.susi.model;

public class UsernameResponse extends SusiResponse
{
	private String	username;

	public String getUsername()
	{
		return username;
	}

	public void setUsername( String username )
	{
		this.username = username;
	}
}
