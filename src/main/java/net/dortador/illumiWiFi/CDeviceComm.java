/*
 * Starts device commands from the UI side, one at a time, each on a background CDeviceSender
 * thread. Every public method follows the same pattern. If the previous sender thread exists and
 * has not terminated, the method logs and returns 1 without sending. Otherwise it builds a new
 * sender for the given device index (or list of indices), command and transaction type, starts it
 * and returns 0. Extra arguments travel in the shared exParameters map, which is written only when
 * no sender thread from this object is running.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CDeviceComm {
	
	/**
	 * The most recent sender thread. Its state is the only guard against overlapping commands, and
	 * callers get 1 while it is alive.
	 */
	CDeviceSender deviceSender; 
	Context appContext;
	/**
	 * Passed only with the gate command. The same map instance is reused, and its three keys are
	 * overwritten on each such call.
	 */
	Map<String,String> exParameters;
	/**
	 * Passed straight through to CDeviceSender; CDeviceDataGetter always uses SURE for its
	 * polling.
	 */
	public enum EDeviceCommTransactionType
	{
		BULK,
		SURE
	};
	
	CDeviceComm(Context appContext)
	{
		this.appContext = appContext;
		deviceSender = null;
		exParameters = new HashMap<String,String>();
		
	}
	
	/**
	 * Returns 0 when a sender thread was started and 1 when the previous one is still alive.
	 * Nothing is queued, so a colour sent while busy is dropped.
	 */
	public int sendColor(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		// A sender in any state other than TERMINATED blocks the call, NEW included. Every sender
		// here is started right after creation, so this means one that is still working.
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:SendColor Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_COLOR, commType, null);
			// start() runs the command on its own thread, so this method returns before any
			// network exchange finishes. CDeviceDataGetter calls run() instead to stay
			// synchronous.
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendFadeToColor(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:SendFadeToColor Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_FADE_TO_COLOR, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	/**
	 * Same as sendFadeToColor but for every device in devicesIndexList, each with its own colour,
	 * using the same fade command.
	 */
	public int sendSceneFadeToColor(Vector<Integer> devicesIndexList, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:SendFadeToColor Send thread still running.");
			return 1;
		}
		else
		{
			// Uses the sender constructor that takes a Vector of indices, so a single thread
			// handles all the listed devices.
			deviceSender = new CDeviceSender(devicesIndexList, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_FADE_TO_COLOR, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendDefaultColor(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:SendDefaultColor Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_DEFAULT_COLOR, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendRedChannel(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:sendRedChannel Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_RED_CHANNEL, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendGreenChannel(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:sendGreenChannel Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_GREEN_CHANNEL, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendBlueChannel(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:sendBlueChannel Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_BLUE_CHANNEL, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int sendWhiteChannel(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:sendWhiteChannel Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_SEND_WHITE_CHANNEL, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	/**
	 * Only starts the state request; whatever the device answers is not returned by this method.
	 */
	public int receiveLEDState(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:receiveLEDState Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.LED_GET_STATE, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}
	
	public int receiveTemperature(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:getTemperature Send thread still running.");
			return 1;
		}
		else
		{
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.THERMO_GET_TEMPERATURE, commType, null);
			deviceSender.start();
		}
		
		return 0;
	}

	/**
	 * outputNo, state and time go to the sender as decimal strings. For example, output 2, state 1
	 * and time 5 give outputNo=2, outputState=1 and outputTimeout=5 in exParameters.
	 */
	public int setGateOutputForSpecificTime(int deviceListIndex, Vector<CDevice> devList, EDeviceCommTransactionType commType, int outputNo, int state, int time)
	{
		if((deviceSender != null) && (deviceSender.getState() != Thread.State.TERMINATED))
		{
			Log.v("", "CDeviceComm:setGateOutputForSpecificTime: Send thread still running.");
			return 1;
		}
		else
		{
			// These writes happen only in this branch, after the previous sender has terminated,
			// so this object's running thread never sees the map change under it.
			exParameters.put("outputNo", Integer.toString(outputNo));
			exParameters.put("outputState", Integer.toString(state));
			exParameters.put("outputTimeout", Integer.toString(time));
			deviceSender = new CDeviceSender(deviceListIndex, devList, CDeviceSender.EDeviceSenderCommand.GATE_SET_OUTPUT_FOR_SPECIFIC_TIME_THEN_NEGATE, commType, exParameters);
			deviceSender.start();
		}
		
		return 0;
	}
}
