/*
 * Builds one row view per device for a list widget, backed by a Vector of CDevice that the caller
 * passes in and this adapter reads and writes in place. getView picks a row layout by device type,
 * then fills in the name, status icons and readings from the device fields. An edit-mode flag
 * controls whether each row shows a selection checkbox. Clicks on that checkbox write straight
 * into the device's isChecked field, so the caller can read the selection back from its own
 * Vector.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

/**
 * Each callback reads devicesList live, so adding or removing devices in the caller's Vector
 * changes what the list shows the next time it redraws.
 */
public class CDevicesListDataAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/* do obslugi konkretnych lamp ledonych */
	Vector <CDevice> devicesList;
	Context appContext;
	/**
	 * Read only inside getView, so a change takes effect only for rows built after it is set.
	 */
	boolean editMode;
	
	/**
	 * The Vector reference is stored, not copied, so the caller and this adapter share the same
	 * device objects and isChecked flags.
	 */
	public CDevicesListDataAdapter(Context c, Vector <CDevice> devList) {
		super();
		devicesList = devList;
		appContext = c;
		inflater = LayoutInflater.from(c);
		editMode = false;
	}
	
	/**
	 * Clears isChecked on every device before turning the flag on, so each edit session starts
	 * with nothing selected. Neither mode switch calls notifyDataSetChanged, so rows already on
	 * screen keep their old look until the list rebuilds them. It always returns 0.
	 */
	public int switchToEditMode() {
		int i;
		
		for (i=0; i<devicesList.size(); i++) {
			devicesList.get(i).isChecked = false;
		}
		editMode = true;
		return 0;
	}
	
	/**
	 * Clears only the flag; the isChecked values chosen during editing stay on the devices for the
	 * caller to read. It always returns 0.
	 */
	public int switchToNormalMode() {
		editMode = false;
		return 0;
	}
	
	@Override
	public int getCount() {
		return devicesList.size();
	}
	
	@Override
	public CDevice getItem(int position) {
		return devicesList.get(position);
	}
	
	/**
	 * Uses the device's sqlId as the row id, so ids passed to list click callbacks are the
	 * devices' sqlId values rather than positions.
	 */
	@Override
	public long getItemId(int position) {
		return devicesList.get(position).sqlId;
	}
	
	/**
	 * Inflates a new row on every call from the layout that matches dev.type, without using
	 * convertView. If the type matches none of the cases, result stays null and null is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View result = null;
		ImageView deviceImage, errorImage;
		TextView deviceLabel;
		final CDevice dev = devicesList.get(position);
		CheckBox cb;
		
		
		// A null entry in the Vector gets a log line and a null row instead of an exception.
		if (dev == null) {
			Log.e("getView", "Blad - dev=null!");
			return null;
			//TODO: dac jakis ladny layout "bez danych"
		}
		
		switch(dev.type) {
		case ILLUMIWIFILED: 
			
			result = inflater.inflate(R.layout.led_dev_list_item, parent, false);
			
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.devListCheckBoxItemSelect);
			// Outside edit mode the checkbox is left as the layout defines it, and no listener is
			// attached.
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				// The listener captures position, not the device, so it updates whichever device
				// sits at that index when the click happens.
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			
			/* deviceLabel */
			deviceLabel = (TextView)result.findViewById(R.id.devListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* Obrazek */
			deviceImage = (ImageView)result.findViewById(R.id.devListDeviceImage);
			if (deviceImage != null) {
				// A light that is off is drawn as a black swatch. One that is on shows its colour
				// from getAndroidColor.
				if (dev.lightOn)
					deviceImage.setBackgroundColor(dev.getAndroidColor());
				else
					deviceImage.setBackgroundColor(Color.BLACK);
			}
			/* blad komunikacji */
			errorImage = (ImageView)result.findViewById(R.id.devListErrorImage);
			if (errorImage != null) {
				// The error icon is hidden when commStatus is true and shown when it is false. A
				// layout without that view skips this step because of the null check.
				if (dev.commStatus)
					errorImage.setVisibility(View.GONE);
				else
					errorImage.setVisibility(View.VISIBLE);
			}
			break;
		case SME:
			result = inflater.inflate(R.layout.sme_dev_list_item, parent, false);
			
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.smeDevListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.smeDevListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* consumption thisMonth */
			TextView consLabel = (TextView)result.findViewById(R.id.smeDevListDeviceData);
			if (consLabel != null) {
				// The text comes from currentTemperature rounded to two decimals in the default
				// locale; for example 3.5 is shown as "3.50 kWh".
				consLabel.setText(String.format("%.2f kWh", dev.currentTemperature));
			}
			
			break;
			
		case WIFITHERMO:
			result = inflater.inflate(R.layout.thermo_dev_list_item, parent, false);

			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.thermoDevListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.thermoDevListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}

			/* temperatura */
			TextView tempLabel = (TextView)result.findViewById(R.id.thermoDevListDeviceTemperature);
			if (tempLabel != null) {
				// When the reading is not valid, a fixed placeholder replaces the number, so a
				// stale or unset value is never shown. A valid 21.5 is shown as "21.50 ℃".
				if (dev.currentTemperatureValid) {
					tempLabel.setText(String.format("%.2f \u2103", dev.currentTemperature));
				}
				else {
					tempLabel.setText("--.-- \u2103");
				}
			}
			/* blad komunikacji */
			errorImage = (ImageView)result.findViewById(R.id.thermoDevListErrorImage);
			if (errorImage != null) {
				if (dev.commStatus)
					errorImage.setVisibility(View.GONE);
				else
					errorImage.setVisibility(View.VISIBLE);
			}
			break;
		case WIFISOCKET:
			result = inflater.inflate(R.layout.socket_dev_list_item, parent, false);
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.socketDevListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.socketDevListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* Obrazek */
			deviceImage = (ImageView)result.findViewById(R.id.lampDevListDeviceImage);
			break;
		case WIFILAMP:
			result = inflater.inflate(R.layout.lamp_dev_list_item, parent, false);
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.lampDevListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.lampDevListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* Obrazek */
			deviceImage = (ImageView)result.findViewById(R.id.lampDevListDeviceImage);
			break;	
		case WIFIGATE:
			result = inflater.inflate(R.layout.gate_dev_list_item, parent, false);
			
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.gateDevListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.gateDevListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* obrazek bramy */
			deviceImage = (ImageView)result.findViewById(R.id.gateDevListDeviceImage);
			if (deviceImage != null) {
				// Only the three listed states change the icon. Any other value leaves whatever
				// image the layout defines.
				switch (dev.gateDevGateState) {
				case gdsOpened:
					deviceImage.setImageResource(R.drawable.gate_open_list_icon);
					break;
				case gdsClosed:
					deviceImage.setImageResource(R.drawable.gate_closed_list_icon);
					break;
				case gdsClosingOrOpening:
					deviceImage.setImageResource(R.drawable.gate_opening_list_icon);
					break;
				}
			}
			/* informacja o bledzie */
			errorImage = (ImageView)result.findViewById(R.id.gateDevListErrorImage);
			if (errorImage != null) {
				if (dev.commStatus) {
					errorImage.setVisibility(View.GONE);
				}
				else {
					errorImage.setVisibility(View.VISIBLE);
				}
			}
			break;	
		case WIFILED_GROUP:
			result = inflater.inflate(R.layout.led_group_list_item, parent, false);
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.ledGroupListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.ledGroupDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* Obrazek */
			deviceImage = (ImageView)result.findViewById(R.id.ledGroupImage);
			if (deviceImage != null) {
				if (dev.lightOn)
					deviceImage.setBackgroundColor(dev.getAndroidColor());
				else
					deviceImage.setBackgroundColor(Color.BLACK);
			}
			
			break;
		case ILLUMIWIFI4O:
			result = inflater.inflate(R.layout.d4o_dev_list_item, parent, false);
			
			/* checkbox */
			cb = (CheckBox)result.findViewById(R.id.d4oListCheckBoxItemSelect);
			if (editMode) {
				cb.setChecked(devicesList.get(position).isChecked);
				cb.setVisibility(View.VISIBLE);
				cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						devicesList.get(position).isChecked = ((CheckBox)v).isChecked();
					}
				});
			}
			/* device label */
			deviceLabel = (TextView)result.findViewById(R.id.d4oListDeviceLabel);
			if (deviceLabel != null) {
				deviceLabel.setText(dev.name);
			}
			/* blad komunikacyjny */
			errorImage = (ImageView)result.findViewById(R.id.d4oListErrorImage);
			if (errorImage != null) {
				if (dev.commStatus)
					errorImage.setVisibility(View.GONE);
				else
					errorImage.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		
		// It may be null for an unknown device type.
		return result;
	}
}
