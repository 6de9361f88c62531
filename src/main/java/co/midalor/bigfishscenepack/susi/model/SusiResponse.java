package co.midalor.bigfishscenepack.susi.model;

/**
 * What every answer of the account service holds: "ok" or "error", and the error's text.
 */
public class SusiResponse
{
	private String	status;
	private String	message;

	public String getStatus()
	{
		return status;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}
}
