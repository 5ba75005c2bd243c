/*
 * Supplies the list rows for the per-device colors of one light scene, reading directly from that
 * scene's lightSceneColors vector, so the list shows additions or removals to that vector once it
 * is redrawn. Each row shows the device name next to a swatch filled with the scene color, or with
 * black when that light is off.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.dortador.illumiWiFi.CLightScene.CLightSceneColor;

public class CLightSceneColorsDataAdapter extends BaseAdapter {
	CLightScene lightScene;
	Context appContext;
	LayoutInflater inflater;
	
	public CLightSceneColorsDataAdapter(Context inputContext, CLightScene inputLightScene) { 
		super();
		this.appContext = inputContext;
		this.lightScene = inputLightScene;		
		
		inflater = LayoutInflater.from(inputContext);
		
		
	}
	
	@Override
	public int getCount() {
		return lightScene.lightSceneColors.size();
	}
	@Override
	public CLightSceneColor getItem(int position) {
		return lightScene.lightSceneColors.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Row ids are the color entries' own sqlId values, not their positions or device ids.
		return lightScene.lightSceneColors.get(position).sqlId;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView lightSceneColorDeviceImage;
		TextView lightSceneColorDeviceName;
		
		//pobierz referencje do urzadzenia z listy lightSceneColors
		CLightSceneColor curLightSceneColor= lightScene.lightSceneColors.get(position);
		if (curLightSceneColor != null){
			//musimy stworzyc zagniezdzony widok
			//inflate this layout
			convertView = inflater.inflate(R.layout.light_scene_color_list_item,parent, false);
			
			//pobierz wskazniki do komponentow graficznych
			lightSceneColorDeviceImage = (ImageView) convertView.findViewById(R.id.lightSceneColorDeviceImage); 
			lightSceneColorDeviceName = (TextView) convertView.findViewById(R.id.lightSceneColorDeviceLabel);
			
			//czy swiatlo ma pozostac zapalone czy nie
			if (curLightSceneColor.lightOn){
				// getAndroidColor ORs in a full alpha byte, so a stored color of 0x0019fb becomes
				// the opaque 0xff0019fb.
				lightSceneColorDeviceImage.setBackgroundColor(curLightSceneColor.getAndroidColor());
			}else{
				lightSceneColorDeviceImage.setBackgroundColor(0xff000000);
			}
			
			//uaktualnij nazwe urzadzenia nalezacego do sceny
			lightSceneColorDeviceName.setText(curLightSceneColor.deviceName);
			
		}
		else 
		{
			return null;
		}
		
		return convertView;
	
		
	}

}
