/*
 * Keeps one process-wide reporter holding a rave ID and registers it with bfgReporting on the
 * first initialize. setClassRaveId creates that instance when none exists, so it may be called
 * before initialize.
 */
package com.telvator.bfglib.bfgreporting;

public class RaveReporter implements bfgReporting.bfgRaveReporting
{
    //LOGTAG
    private final static String TAG = RaveReporter.class.getSimpleName();

    private static bfgReporting.bfgRaveReporting z_sharedInstance = null;

    private String m_RaveId = null;

	public final String raveId()
	{
		return this.m_RaveId;
	}
	
	public static void setClassRaveId(String raveId)
	{
        if (z_sharedInstance == null || z_sharedInstance instanceof RaveReporter == false) {
            initialize();
        }

        ((RaveReporter) z_sharedInstance).m_RaveId = raveId;
	}

    public static void initialize() {
        // Later calls keep the first instance and register nothing again.
        if (z_sharedInstance == null) {
            z_sharedInstance = new RaveReporter();
            bfgReporting.sharedInstance().setRaveReporter(z_sharedInstance);
        }
    }
}
