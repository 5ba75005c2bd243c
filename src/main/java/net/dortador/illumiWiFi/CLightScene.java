package net.dortador.illumiWiFi;

import java.util.Vector;

/**
 * A named, ordered light scene holding one saved colour and on/off state per device.
 */
public class CLightScene {

	String name;
	int position;
	int sqlId;
	int fadeTimeout;
		
	public class CLightSceneColor{
		//kazda z lamp nalezacych do sceny ma swoj kolor i indentyfikowana jest przez swoj sqlId
		int sqlId;
		int sceneColor;
		int deviceId;
		int lightSceneId;
		String deviceName;
		
		
		boolean lightOn;// czy swiatlo ma byc wlaczone czy nie
		
		int getAndroidColor() {
			// Forces full alpha, so a stored colour without alpha still shows as opaque.
			return sceneColor | 0xFF000000; //"zaalfuj" kolor
		};
		
	}
	
	Vector<CLightSceneColor> lightSceneColors = new Vector<CLightScene.CLightSceneColor>();
	
	
	boolean isChecked = false;
}
