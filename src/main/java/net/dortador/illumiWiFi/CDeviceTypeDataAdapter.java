/*
 * Supplies a fixed list of five device types, each shown with a label and an icon. getItem and
 * getItemId both return the position, so a selection is identified only by its index 0..4.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CDeviceTypeDataAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context appContext;
	
	public CDeviceTypeDataAdapter(Context appContext)
	{
		this.appContext = appContext;
		inflater = LayoutInflater.from(appContext);
	}

	@Override
	public int getCount() {
		// Must match the cases in getView; a larger count would give rows showing the layout's
		// default text and image.
		return 5;
	}

	@Override
	public Integer getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		View listView = inflater.inflate(R.layout.device_type_list_item, parent, false);
		TextView devTypeName = (TextView)listView.findViewById(R.id.devTypeListText);
		ImageView devTypeImage = (ImageView)listView.findViewById(R.id.devTypeListDeviceImage);
		
		// Positions 0 and 1 share the LED icon and differ only in their label. The position is the
		// only link to a device type.
		switch(position)
		{
		case 0:
			devTypeName.setText("illumi WiFi LED");
			devTypeImage.setImageResource(R.drawable.led_dev_list_item_icon);
			break;
		case 1:
			devTypeName.setText("illumi WiFi LED RGBW");
			devTypeImage.setImageResource(R.drawable.led_dev_list_item_icon);
			break;
		case 2:
			devTypeName.setText("illumi WiFi 4 DO");
			devTypeImage.setImageResource(R.drawable.illumi_wifi_4o_icon);
			break;
		case 3:
			devTypeName.setText("illumi WiFi Gate");
			devTypeImage.setImageResource(R.drawable.gate_closed_list_icon);
			break;
		case 4:
			devTypeName.setText("illumi WiFi Thermo");
			devTypeImage.setImageResource(R.drawable.thermometer_icon);
			break;
		}
		return listView;
	}

}
