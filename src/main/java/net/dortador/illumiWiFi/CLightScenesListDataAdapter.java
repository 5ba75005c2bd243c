package net.dortador.illumiWiFi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Vector;

public class CLightScenesListDataAdapter extends BaseAdapter {
	Vector<CLightScene> lightScenesList;
	Context appContext;
	LayoutInflater inflater;
	
	//ten boolean mowi, czy adapter jest w trybie edycji/wyboru
	//w tym trybie pojawiaja sie w liscie checkbox
	boolean editMode; 
	
	public CLightScenesListDataAdapter(Context c, Vector<CLightScene> list) { 
		super();
		this.lightScenesList = list;
		this.appContext = c;
		
		inflater = LayoutInflater.from(appContext);
		editMode = false;
		
	}

	/**
	 * Clears every scene's isChecked before showing checkboxes, so selections from an earlier edit
	 * session don't carry over.
	 */
	public int switchToEditMode(){
		int i;

		//ustaw dla wszystich obiektow w liscie scen opcje isChecked == false;
		for(i = 0; i < lightScenesList.size(); i++){
			lightScenesList.get(i).isChecked = false;
		}
		
		editMode = true;
		
		
		return 0;
	}
	
	public int switchToNormalMode(){
		
		editMode = false;
		
		return 0;
	}
	
	@Override
	public int getCount() {
		return lightScenesList.size();
	}
	@Override
	public CLightScene getItem(int position) {
		return lightScenesList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return lightScenesList.get(position).sqlId;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView deviceLabel;
		
		//pobierz referencje do sceny z listy
		CLightScene scene = lightScenesList.get(position);
		
		if (scene == null){
			// Returns null for a null scene instead of throwing; the row is only logged.
			Log.e("","CLightScenesListDataAdapter: Blad - scene=null!");
			return null;
		}
		//musimy stworzyc zagniezdzony widok
		//inflate this layout
		convertView = inflater.inflate(R.layout.scenes_list_item,parent, false);
		
		//check box
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.scenesListCheckBoxItemSelect);
		
		if (editMode){
			checkBox.setChecked(scene.isChecked);
			checkBox.setVisibility(View.VISIBLE);
			// The listener looks the scene up by the row position at click time, so the list must
			// not change order while edit mode is on.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//bedzie zmieniany element listy
					CLightScene lightScene = lightScenesList.get(position);
					CheckBox checkBox = (CheckBox) v;
					
					//zaaktualizuj pole isChecked odpowiadajace tej pozycji w liscie
					lightScene.isChecked = checkBox.isChecked();
					
					
				}
			});
		}

		deviceLabel = (TextView) convertView.findViewById(R.id.scenesListDeviceLabel);
		if (deviceLabel != null)
		{	
			//wpisz nazwe sceny swiatlnej
			deviceLabel.setText(scene.name);
		}
		
		
		return convertView;
	
		
	}

}
