/*
 * Holds the settings and live state of one controlled device as package-visible fields that other
 * classes read and write directly: its type, network address, colour, temperature, gate state and
 * four named outputs. The full constructor takes given values and normalises the channel count and
 * the favourite-colour array. The no-argument constructor fills in fixed defaults.
 * CDeviceDiscovery creates devices with it and then sets ip, type, mac, protocol version and
 * channel count from each reply. getAndroidColor turns currentColor into an opaque ARGB value,
 * folding the top byte into brightness when the device has four channels.
 */
package net.dortador.illumiWiFi;

import android.graphics.Color;
import android.util.Log;

public class CDevice {
	
	/**
	 * Discovery only ever sets ILLUMIWIFILED, WIFIGATE or WIFITHERMO. The poller in
	 * CDeviceDataGetter handles ILLUMIWIFILED, ILLUMIWIFI4O, WIFITHERMO and WIFIGATE and skips
	 * every other type.
	 */
	public enum EDevType 
	{
		ILLUMIWIFILED,
		WIFITHERMO,
		WIFISOCKET,
		WIFILAMP,
		SME,
		WIFILED_GROUP,
		WIFIGATE,
		ILLUMIWIFI4O
	};
	
	public enum EDevDetailsLayout
	{
		ddledDevHSVLayout,
		ddledDevRGBLayout,
		ddDevNoLayout
	};
	
	public enum EGateDevGateState
	{
		gdsClosed,
		gdsOpened,
		gdsClosingOrOpening
	};

	
	EDevType type;
	int numChannels;
	int protocolVersion;
	int groupId;
	boolean isChecked;
	boolean currentTemperatureValid;
	EDevDetailsLayout currentLayout;
	EGateDevGateState gateDevGateState;
	int gateInputsState;
	String name;
	String ip;
	int port;
	String mac;
	String password;
	int sqlId;
	int position;
	/**
	 * getAndroidColor reads the low three bytes as RGB; on four-channel devices the top byte
	 * carries the fourth channel level, not alpha.
	 */
	int currentColor;
	int startColor;
	int fadeTimeout;
	boolean lightOn;
	boolean commStatus;
	int commErrorCounter;
	boolean macMismatch;
	
	String output1Name;
	String output2Name;
	String output3Name;
	String output4Name;
	
	boolean output1Enabled;
	boolean output2Enabled;
	boolean output3Enabled;
	boolean output4Enabled;
	
	int[] favColors;
	float currentTemperature;
	
	CDevice(EDevType type, int numChannels, int protocolVersion, 
			int groupId, EDevDetailsLayout currentLayout,
			String name, String ip, String mac, int port,
			int sqlId, int position, int currentColor,
			int startColor, int[] favColors, int fadeTimeout,
			boolean lightOn, float currentTemperature,
			String password)
	{
		this.favColors = new int[10];
		this.type = type;
		this.password = password;
		this.commStatus = true;
		this.commErrorCounter = 3;
		this.macMismatch = false;
		
		// Only 3 or 4 are kept, and any other count, e.g. 0 or 5, is logged and stored as 3.
		// Discovery bypasses this by writing numChannels directly, e.g. 1 for WIFITHERMO.
		if(numChannels == 3)
		{
			this.numChannels = 3;
		}
		else if(numChannels == 4)
		{
			this.numChannels = 4;
		}
		else
		{
			Log.e("", "CDevice() Bledna ilosc kanalow - zakladam ze sa 3.");
			this.numChannels = 3;
		}

		this.protocolVersion = protocolVersion;
		this.groupId = groupId;
		this.isChecked = false;
		this.currentTemperatureValid = false;
		this.gateDevGateState = EGateDevGateState.gdsClosed;
		this.currentLayout = currentLayout;
		this.name = name;
		this.ip = ip;
		this.mac = mac;
		this.port = port;
		this.sqlId = sqlId;
		this.position = position;
		this.currentColor = currentColor;
		this.startColor = startColor;
		this.fadeTimeout = fadeTimeout;
		this.lightOn = lightOn;
		this.currentTemperature = currentTemperature;
		
	    if(favColors != null)
		{
			// The target array is allocated before this check, so a wrongly sized argument is only
			// logged and leaves all ten entries at zero.
			if(favColors.length == 10)
			{
				// Copied element by element, so the device does not share the caller's array.
				for(int i=0;i<10;i++)
				{
					this.favColors[i] = favColors[i];
				}
				
			}
			else
			{
				Log.e("CDevice()", "B\u0142\u0119dna d\u0142ugo\u015b\u0107 pfavColors!");
			}
		}
		else
		{
			// A null argument gets the same ten fixed entries as the no-argument constructor.
			this.favColors[0] = 0x3D3246;
			this.favColors[1] = 0x463300;
			this.favColors[2] = 0x46001A;
			this.favColors[3] = 0x3E46;
			this.favColors[4] = 0xFBCD00;
			this.favColors[5] = 0x11FB00;
			this.favColors[6] = 0xFB00C9;
			this.favColors[7] = 0x19FB;
			this.favColors[8] = 0xFBDE;
			this.favColors[9] = 0xFF0000;
		}
	    
	    this.output1Name = "Wyj\u015bcie 1";
	    this.output2Name = "Wyj\u015bcie 2";
	    this.output3Name = "Wyj\u015bcie 3";
	    this.output4Name = "Wyj\u015bcie 4";
	    this.output1Enabled = true;
	    this.output2Enabled = true;
	    this.output3Enabled = true;
	    this.output4Enabled = true;
	}
	
	/**
	 * The default port 5401 is the port discovery broadcasts to. type, ip, mac, name and
	 * currentColor stay null or zero until the caller sets them.
	 */
	CDevice()
	{
		this.favColors = new int[10];
		this.numChannels = 3;
		this.protocolVersion = 0;
		this.password = "";
		this.port = 5401;
		this.commStatus = true;
		this.commErrorCounter = 3;
		this.macMismatch = false;
		this.gateDevGateState = EGateDevGateState.gdsClosed;
		
		this.favColors[0] = 0x3D3246;
		this.favColors[1] = 0x463300;
		this.favColors[2] = 0x46001A;
		this.favColors[3] = 0x3E46;
		this.favColors[4] = 0xFBCD00;
		this.favColors[5] = 0x11FB00;
		this.favColors[6] = 0xFB00C9;
		this.favColors[7] = 0x19FB;
		this.favColors[8] = 0xFBDE;
		this.favColors[9] = 0xFF0000;
	    
	    this.output1Name = "Wyj\u015bcie 1";
	    this.output2Name = "Wyj\u015bcie 2";
	    this.output3Name = "Wyj\u015bcie 3";
	    this.output4Name = "Wyj\u015bcie 4";
	    this.output1Enabled = true;
	    this.output2Enabled = true;
	    this.output3Enabled = true;
	    this.output4Enabled = true;
	}
	
	/**
	 * Worked example for four channels: 0x80FF0000 gives hsv (0,1,1) for the RGB part. Value
	 * becomes 255+128=383, clamped to 255. Saturation becomes 255-0.9*128=139.8, truncated to 139,
	 * so the result is a paler full-brightness red.
	 */
	int getAndroidColor()
	{
		int retVal = 0;
		
		if(numChannels==3)
		{
			// Forces alpha to 0xFF, so the colour is opaque whatever the top byte holds.
			retVal = this.currentColor | 0xFF000000;
		}
		else
		{
			// The upper byte holds the white channel; it raises value and lowers saturation
			int valueUpper,saturation;
			float hsv[] = new float[3];
			
			// OR-ing in the alpha drops the fourth-channel byte before conversion, so hsv reflects
			// only the RGB part.
			Color.colorToHSV(this.currentColor | 0xFF000000, hsv);
			
			// An arithmetic shift followed by the mask keeps the result in 0..255 even when the
			// top bit is set.
			valueUpper = (this.currentColor>>24) & 0x000000FF;
			
			valueUpper = (int)(hsv[2]*255.0f) + valueUpper;
			
			if (valueUpper > 255)
			{
				valueUpper = 255;
			}
			
			// The white level is scaled by 0.9 and subtracted from saturation; the clamp below
			// stops a strong white from producing a negative value.
			saturation = (int)((int)(hsv[1]*255.0f) - 0.9*((this.currentColor>>24) & 0x000000FF));
			
			if (saturation < 0)
			{
				saturation = 0;
			}
				hsv[1] = saturation/255.0f; 
			hsv[2] = valueUpper/255.0f;

			retVal = Color.HSVToColor(hsv);
		}
		
		return retVal;
		
	}

}
