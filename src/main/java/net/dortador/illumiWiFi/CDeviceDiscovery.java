/*
 * Finds devices on the local network. run() broadcasts a one-byte UDP probe to port 5401, then
 * collects replies for 10 seconds and turns each reply into a CDevice. The first two bytes of a
 * reply select type, protocol version and channel count, and a 12-character MAC is read from
 * offset 6 of the shared receive buffer. When the window closes, the socket is closed and the list
 * is posted to the handler as message 1; with a null handler the results are not delivered
 * anywhere.
 */
package net.dortador.illumiWiFi;

import android.os.Handler;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class CDeviceDiscovery extends Thread{
	
	Vector<CDevice> discoveredDevicesList;
	Handler deviceDiscoveryHandler;
	DatagramSocket udp;
	DatagramPacket rxDp;
	DatagramPacket txDp;
	byte[] rxBuf;
	byte[] txBuf;
	int txIdx;
	
	public CDeviceDiscovery(Handler deviceDiscoveryHandler)
	{
		super();
		
		discoveredDevicesList = new Vector<CDevice>();
		discoveredDevicesList.clear();
		this.deviceDiscoveryHandler = deviceDiscoveryHandler;
		rxBuf = new byte[256];
		txBuf = new byte[256];
	}
	
	/**
	 * Reads bytes startPos to startPos+11 of the last reply, each cast to a char; with 6 that
	 * means bytes 6 to 17.
	 */
	private String getMacFromIllumiWiFiResponse(int startPos)
	{
		int idx;
		String retVal = "";
		
		for(idx=0;idx<12;idx++)
		{
			retVal = retVal + (char)rxBuf[idx+startPos];
		}
		
		return retVal;
	}
	
	public void run()
	{
		boolean noData = false;
		txIdx = 0;
		CDevice currentDevice;
		
		discoveredDevicesList.clear();
		
		try {
			udp = new DatagramSocket();
			udp.setBroadcast(true);
			// The 1 s receive timeout lets the collect loop check its deadline even when no device
			// answers, so a scan lasts about 10 to 11 s.
			udp.setSoTimeout(1000);
			rxDp = new DatagramPacket(rxBuf, rxBuf.length);
		} catch (Exception e) {
			Log.e("", "CDeviceDiscovery:run()" + e.toString());
			return;
		}
		
		try {
			txDp = new DatagramPacket(txBuf, txIdx, InetAddress.getByName("255.255.255.255"), 5401);
		} catch (Exception e) {
			txDp = null;
			Log.e("", "CDeviceDiscovery:run() " + e.toString());
		}
		
		// The packet was built with length 0, so the setLength call below must follow this write
		// for the probe byte to be sent.
		txBuf[txIdx++] = (byte)0x81;
		
		try {
			txDp.setLength(txIdx);
			udp.send(txDp);
		} catch (Exception e) {
			Log.e("", "CDeviceDiscovery: Exception while sending broadcast");
		}
		
		long timeOfTx = System.currentTimeMillis();
		
		// Collect responses for 10 seconds after the broadcast
		do
		{
			noData = false;
			try {
				// receive shrinks the packet length to the size of the last datagram, so it is
				// reset to the full 256 bytes before each wait. Without this, a longer later reply
				// would be cut off.
				rxDp.setLength(rxBuf.length);
				udp.receive(rxDp);
			} catch (Exception e) {
				noData = true;
			}
			
			if(noData == false)
			{
				currentDevice = new CDevice();
				
					if((rxDp.getLength()) > 14)
					{
						if(noData == false)
						{
							currentDevice.ip = rxDp.getAddress().getHostAddress();
							if( (rxBuf[0] == 'W') && (rxBuf[1] == 'L'))
							{
								currentDevice.type = CDevice.EDevType.ILLUMIWIFILED;
								currentDevice.protocolVersion = 0;
								currentDevice.numChannels = 3;
								currentDevice.mac = getMacFromIllumiWiFiResponse(6);
							}
							else if( (rxBuf[0] == 'I') && (rxBuf[1] == 'W'))
							{
								currentDevice.type = CDevice.EDevType.ILLUMIWIFILED;
								currentDevice.protocolVersion = 1;
								currentDevice.numChannels = 4;
								currentDevice.mac = getMacFromIllumiWiFiResponse(6);
							}
							else if( (rxBuf[0] == 'I') && (rxBuf[1] == 'G'))
							{
								currentDevice.type = CDevice.EDevType.WIFIGATE;
								currentDevice.protocolVersion = 1;
								currentDevice.numChannels = 4;
								currentDevice.mac = getMacFromIllumiWiFiResponse(6);
								
							}
							else if( (rxBuf[0] == 'W') && (rxBuf[1] == 'T'))
							{
								currentDevice.type = CDevice.EDevType.WIFITHERMO;
								currentDevice.protocolVersion = 0;
								currentDevice.numChannels = 1;
								currentDevice.mac = getMacFromIllumiWiFiResponse(6);
								
							}
					
						}
					}
					// Every received datagram adds an entry, including short ones and unknown
					// tags, which keep constructor defaults. A device that answers twice appears
					// twice.
					discoveredDevicesList.add(currentDevice);
			}
		}while(System.currentTimeMillis() < (timeOfTx + 10000));
		udp.close();
		
		if(deviceDiscoveryHandler != null)
		{
			deviceDiscoveryHandler.obtainMessage(1, discoveredDevicesList).sendToTarget();
		}
		

		
	}

}
