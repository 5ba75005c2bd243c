/*
 * A background polling thread that visits devList one device per pass, in round-robin order. It
 * refreshes each device with a synchronous CDeviceSender call chosen by type: LED state with a
 * device-info fallback for LED and 4-output devices, temperature for WIFITHERMO, and input state
 * for WIFIGATE. The request runs while holding the devList lock, so other code synchronising on
 * devList waits for it. The 500 ms pause between passes happens outside the lock.
 */
package net.dortador.illumiWiFi;

import java.util.Vector;

public class CDeviceDataGetter extends Thread{
	
	Vector<CDevice> devList;
	CDeviceSender deviceSender;
	/**
	 * volatile so that a write from another thread is seen by the loop test. The thread stops only
	 * after finishing its current request and sleep.
	 */
	public volatile boolean stopThread;
	
	CDeviceDataGetter(Vector<CDevice> devList)
	{
		this.devList = devList;
		this.stopThread = false;
	}
	
	public void run()
	{
		int devicePos = 0;
		while(!stopThread)
		{
			synchronized (devList) {
				// Wraps to the start both after the last device and when devices were removed,
				// e.g. position 4 with a list shrunk to 3 goes back to 0.
				if(devicePos >= devList.size())
				{
					devicePos = 0;
				}
				
				if(devList.size()>0)
				{
					final CDevice currentDev = devList.get(devicePos);
					
					if(currentDev != null)
					{
						
						
						switch(currentDev.type)
						{
						case ILLUMIWIFILED:
						case ILLUMIWIFI4O:
							if(currentDev.protocolVersion > 0)
							{
								deviceSender = new CDeviceSender(devicePos, devList, CDeviceSender.EDeviceSenderCommand.LED_GET_STATE, CDeviceComm.EDeviceCommTransactionType.SURE, null);
								// run() rather than start(), so the request completes in this
								// thread before commStatus is read below.
								deviceSender.run();
								
								// A failed state request is followed, after 500 ms, by a
								// device-info request. Devices with protocol version 0 only ever
								// get the device-info request.
								if(currentDev.commStatus == false)
								{
									try {
										sleep(500, 0);
									} catch (Exception e) {
									}
									deviceSender = new CDeviceSender(devicePos, devList, CDeviceSender.EDeviceSenderCommand.LED_GET_DEV_INFO, CDeviceComm.EDeviceCommTransactionType.SURE, null);
									deviceSender.run();
								}
							}
							else
							{
								deviceSender = new CDeviceSender(devicePos, devList, CDeviceSender.EDeviceSenderCommand.LED_GET_DEV_INFO, CDeviceComm.EDeviceCommTransactionType.SURE, null);
								deviceSender.run();
							}
							break;
						case WIFITHERMO:
							deviceSender = new CDeviceSender(devicePos, devList, CDeviceSender.EDeviceSenderCommand.THERMO_GET_TEMPERATURE, CDeviceComm.EDeviceCommTransactionType.SURE, null);
							deviceSender.run();
							break;
						case WIFIGATE:
							deviceSender = new CDeviceSender(devicePos, devList, CDeviceSender.EDeviceSenderCommand.GATE_GET_INPUTS_STATE, CDeviceComm.EDeviceCommTransactionType.SURE, null);
							deviceSender.run();
							break;
						default:
							break;
						}
						
					}
					
					// Advances even past a null entry, so one empty slot cannot stall the
					// rotation.
					devicePos++;
				}
			}
			
			try {
				// With three devices, each one is visited about every 1.5 s plus request time.
				sleep(500, 0);
			} catch (Exception e) {
			}
		}
	}
}
