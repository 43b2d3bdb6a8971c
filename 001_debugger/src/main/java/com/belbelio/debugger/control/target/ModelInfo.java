package com.belbelio.debugger.control.target;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Stores model address and port number(s) once model is the running.</p>
 */
public class ModelInfo {

    public ModelInfo ()
    {
        mPorts = new HashMap<String, String>();
    }

    public void setAddress(String address)
    {
    	mAddress = address;
    }

    public void setPort(String device, String port)
    {
    	mPorts.put(device, port);
    }

    public String getAddress()
    {
    	return mAddress;
    }

    public String getSerialPort()
    {
        // Port reported for the device named "serial", or null if the model output never listed
        // it.
        if (mPorts.containsKey(SerialPortDevice))
            return mPorts.get(SerialPortDevice);
        return null;
    }

    public String getManagementPort()
    {
        // Port reported for the device named "telnet", or null if it was never listed.
        if (mPorts.containsKey(MgtPortDevice))
            return mPorts.get(MgtPortDevice);
        return null;
    }

    /**
     * <p>Indicates if a model successfully started up or not.</p>
     * <P><B>Important</B>: Call it only after StartModel is already invoked.</P>
     * @return truth value of the model in not in an abnormal condition
     */
    public boolean isValid()
    {
    	// Needs at least one port of any device and a non-empty address. The address starts as "",
    	// so an address that was never set counts as invalid.
    	if (mPorts == null || mPorts.isEmpty() || mAddress == null || mAddress.isEmpty())
    		return false;

    	return true;
    }

    /** Is the model (re)allocated? */
    public void setReused(boolean b) {reused = b;}

    /** @return true if model is reused */
    public boolean getReused() {return reused;}

    public String toString()
    {
    	StringBuilder sb = new StringBuilder();

    	if (!mPorts.isEmpty())
    	{
    		sb.append("Ports (");

    		for (String key : mPorts.keySet())
    		{
    			sb.append(key);
    			sb.append('-');
    			sb.append(mPorts.get(key));
    			sb.append(", ");
    		}
    		sb.setLength(sb.length()-2); // Remove ", "
    		sb.append("), ");
    	}

    	sb.append("Address(");
    	sb.append(mAddress);
    	sb.append(')');

    	return sb.toString();
    }

    private String mAddress = "";
    private Map<String, String> mPorts;
    private boolean reused = false;
    private static final String SerialPortDevice = "serial";
    private static final String MgtPortDevice = "telnet";
}
