package air.com.telvator.fairwayrevengegooguniversalf2p;

//============================================================================
//! Run this class as a Java Application to print the version number
//============================================================================
public class GetVersionCode
{
	public static void main (String[] args)
	{
		
		StringBuffer s = new StringBuffer ();
		
		// Prints this literal as is; nothing else is read to build the version.
		s.append("2.8.8");
		
		System.out.println( s.toString() );

	}
}
