package net.dortador.illumiWiFi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Vector;

import net.dortador.illumiWiFi.CDeviceComm.EDeviceCommTransactionType;
import net.dortador.illumiWiFi.CLightScene.CLightSceneColor;

/**
 * Keeps the in-memory lists of lamps and light scenes in step with the database and forwards
 * colour and state commands to the lamps through devicesComm.
 */
public class CDevicesManager {
	Vector<CDevice> devicesList;
	Vector<CLightScene> lightScenesList;
	CDeviceDiscovery deviceDiscovery;
	CDeviceComm devicesComm;

	/**
	 * Both active positions use -1 for "nothing selected"; any other value is used directly as an
	 * index into its list.
	 */
	int activeDevicePosition;
	int activeScenePosition;

	CDataBase db;
	Context appContext;
	MainActivity mainActivity;

	boolean demoMode;

	Handler deviceDiscoveryHandler;

	CDevicesManager(Context context, MainActivity mainActivity) {
		this.appContext = context;
		this.mainActivity = mainActivity;
		db = new CDataBase(this.appContext);

		// stworz liste urzadzen i wypelnij ja z bazy danych
		devicesList = new Vector<CDevice>();
		db.getDevicesList(devicesList);

		// stworz liste scen swietlnych i wypelnij ja z bazy danych
		lightScenesList = new Vector<CLightScene>();
		db.getLightScenesList(lightScenesList);

		devicesComm = new CDeviceComm(this.appContext);

		activeDevicePosition = -1; // czyli zadne nie zaznaczone
		activeScenePosition = -1; // czyli zadne nie zaznaczone
		demoMode = false;
		
		// utworz handler, ktory odbierze komunikat o wykryciu lampy LED w sieci
		deviceDiscoveryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what == 1 means at least one lamp was found and obj carries a Vector<CDevice>;
				// other codes and a null obj are ignored.
				if (msg.what == 1) { // wykryto co najmniej jedna lampe LED
					if (msg.obj != null) {
						Vector<CDevice> discoveredDevices = (Vector<CDevice>) msg.obj;
						checkDiscoveredDevices(discoveredDevices);
					}
				}
				super.handleMessage(msg);
			}
		};
		

	}

	int setDemoModeOn() {
		demoMode = true;
		Toast.makeText(this.appContext,
				"Tryb demonstracji aktywny.", Toast.LENGTH_LONG).show();
		return 0;
	}

	/**
	 * Demo mode is left only when the input matches the fixed string; any other input just shows a
	 * toast and leaves demo mode on. Returns 0 either way.
	 */
	int setDemoModeOff(String inputString) {
		if (inputString.equals("mechaserv")){
			demoMode = false;
			Toast.makeText(this.appContext,
					"Tryb demonstracji wyłączony.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this.appContext,
					"Złe hasło.", Toast.LENGTH_LONG).show();
		}
		
		return 0;
	}

	boolean getDemoModeStatus() {
		return demoMode;
	}

	// zachowaj wszystkie urzadzenia w bazie danych
	int saveAllDevicesToDb() {
		if (db == null) {
			return 1;
		} else {
			return db.saveDevicesList(devicesList);
		}
	}

	// Spradzamy czy adresy IP juz znanych nam urzadzen uleglay zmianie
	int checkDiscoveredDevices(Vector<CDevice> discoveredDevices) {

		if (discoveredDevices == null) {
			return 1;
		} else if (discoveredDevices.size() == 0) {
			return 0;
		}

		Vector<CDevice> changedDevicesList = new Vector<CDevice>();
		changedDevicesList.clear();

		Vector<CDevice> newDevicesList = new Vector<CDevice>();
		newDevicesList.clear();

		// sprawdz czy ktores nowo wykryte urzadzenie ma zmieniony adres IP
		for (int positionDiscovered = 0; positionDiscovered < discoveredDevices
				.size(); positionDiscovered++) {
			CDevice discoveredDev = discoveredDevices.get(positionDiscovered);
			if (discoveredDev != null) {
				boolean isAlreadyOnList = false;
				// No break after a match, so every list entry with the same MAC is compared
				// against the discovered IP.
				for (int positionInList = 0; positionInList < devicesList.size(); positionInList++) {
					CDevice deviceInList = devicesList.get(positionInList);
					if (discoveredDev.mac.equals(deviceInList.mac)) {
						isAlreadyOnList = true;
						if (!discoveredDev.ip.equals(deviceInList.ip)) {
							changedDevicesList.add(discoveredDev);
						}
					}
				}
				if (!isAlreadyOnList) {// czyli nie bylo sie na lisce
					newDevicesList.add(discoveredDev);
				}
			}
		}

		if (changedDevicesList.size() > 0) {
			Toast.makeText(this.appContext,
					"Wykryłem zmianę adresów IP", Toast.LENGTH_LONG).show();
		}

		if (newDevicesList.size() > 0) {
			Toast.makeText(this.appContext,
					"Wykryłem nowe urządzenia", Toast.LENGTH_LONG).show();
		}

		return 0;
	}

	// wykryj wszystkie urzadzenia w sieci lokalnej,ale tak zeby zadanie zostalo
	// wykonane w tle
	int discoverDevices() {

		// stworz nowy obiekt do wykonania zapytania o liste wszystlich urzadzen
		// a nastepnie wywolujemy de facto jego wykonanie
		deviceDiscovery = new CDeviceDiscovery(deviceDiscoveryHandler);
		deviceDiscovery.start();

		return 0;
	}

	// zakutalizuj lub wstaw urzadzenie do bazy danych
	int updateDeviceDataBase(int devicePosition) {
		if (db == null) { // blad bazy danych
			return 1;
		} else if (devicePosition == -1) {
			return 1;
		} else {
			db.updateDevice(devicesList.get(devicePosition));
			return 0;
		}

	}

	// sprawdz ostatnia,wolna pozycje w bazie danych oraz ostatnia, wolna pozycje
	// urzadzen, a nastepnie utworz nowe urzadzenie, zapisz do bazy i dodaj do
	// listy wszystlich lamp
	// zwracamy referencje do nowstworzonego sterownika LED
	CDevice createNewDevice(CDevice.EDevType devType, int numCh, int protVer) {
		CDevice newDevice;
		
		if (demoMode){
			Toast.makeText(this.appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
			return null;
		}

		// stworz i zainicjuj nowy sterownik LED
		newDevice = new CDevice();

		if (db == null) {
			return null;
		}
		newDevice.currentColor = 0xff0019fb;
		newDevice.startColor = 0xffffffff; // domyslnie biel
		newDevice.ip = "192.168.1.100";
		newDevice.lightOn = true;
		newDevice.fadeTimeout = 10;
		newDevice.type = devType;
		newDevice.numChannels = numCh;
		newDevice.protocolVersion = protVer;

		switch (newDevice.type) {
		case ILLUMIWIFILED:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevHSVLayout;
			if (numCh == 4){
				newDevice.name = "illumiWiFi LED RGBW"; // domyslna nazwa
			}else{
				newDevice.name = "illumiWiFi LED"; // domyslna nazwa
			}
			break;
		case ILLUMIWIFI4O:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddDevNoLayout;
			newDevice.name = "IllumiWiFi 4DO"; // domyslna nazwa
			break;
		case WIFITHERMO:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddDevNoLayout;
			newDevice.name = "illumiWiFi Thermo"; // domyslna nazwa
			break;
		case WIFILED_GROUP:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevHSVLayout;
			newDevice.name = "Grupa illumiWiFi LED"; // domyslna nazwa
			break;
			
		case WIFIGATE:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddDevNoLayout;
			newDevice.name = "illumiWiFi Gate"; // domyslna nazwa
			newDevice.fadeTimeout = 20;
			newDevice.currentColor = 0;
			break;
			
		default:
			newDevice.currentLayout = CDevice.EDevDetailsLayout.ddDevNoLayout;
			newDevice.name = "Nowy sterownik"; // domyslna nazwa
			break;
		}

		// Position continues after the database's last used position, so a new device lands at the
		// end of the order.
		newDevice.position = db.getLastDevicePosition() + 1;

		// wstaw nowy sterownik do bazy danych
		db.addNewDevice(newDevice);

		// wstaw nowy sterownik LED do listy wszystlich sterownikow
		devicesList.add(newDevice);

		// zwroc referencje do nowegio sterownika
		return newDevice;

	}

	// usun urzadzenie o podanym indeksie, zarowno z listy, jak i z bazy danych
	int deleteDevice(int devicePosition) {
		CDevice devToDeleteFromList;

		if (demoMode){
			Toast.makeText(this.appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
			return 1;
		}
		
		// referencja do urzadzenia, ktore ma zostac usuniete
		devToDeleteFromList = devicesList.get(devicePosition);
		if (devToDeleteFromList == null) {
			return 1;
		} else {
			// jesli to grupa, to rozgrupuj lampy
			if (devToDeleteFromList.type == CDevice.EDevType.WIFILED_GROUP) {
				ungroupDevices(devToDeleteFromList);
			}

			// usun referencje do urzadzenia ze scen swietlnych
			db.removeDeviceFromLightScenes(devToDeleteFromList);

			// zaladuj jeszcze raz listy scen
			db.getLightScenesList(lightScenesList);

			int result;
			result = db.deleteDevice(devToDeleteFromList.sqlId);
			if (result == 0) {
				devicesList.remove(devicePosition);
				return 0;
			} else {
				return 1;
			}
		}

	}

	// pogrupuj urzadzenia LED. urzadzeniem docelowym (kolor z tego wlasnie
	// urzadzenia jest rozkazywany wszystkim pozostalym)
	int groupDevices(CDevice groupDev, Vector<Integer> devicesIndexes) {
		CDevice deviceFromList;
		int groupId;
		// Stays 4 only if every member has 4 channels; one member with another count makes the
		// group 3-channel.
		int numChannels = 4;

		if (groupDev == null) {
			return 1;
		} else if (devicesIndexes == null) {
			return 1;
		} else {
			// najpierw zapisz ID/wskaznik do sterownika docelowego w bazie
			// danych
			groupId = groupDev.sqlId;

			// ustaw group id w kazdym z urzadzen ktore maja nalezec do grupy
			for (int i = 0; i < devicesIndexes.size(); i++) {
				// pobierz wskaznik do urzadzenia,ktore ma nalezec do grupy
				deviceFromList = devicesList.get(devicesIndexes.get(i));

				if (deviceFromList != null) {
					// ustaw liste dla wszytlkich urzadzen na taka jak dla
					// urzadzenia docelowego grupy
					deviceFromList.groupId = groupId;
					deviceFromList.lightOn = groupDev.lightOn;
					deviceFromList.currentColor = groupDev.currentColor;
					deviceFromList.fadeTimeout = groupDev.fadeTimeout;
					deviceFromList.startColor = groupDev.startColor;
					
					//Zaaktualizuj liczbe kanalow w grupie:
					//jesli choc jedno urzadzenie w grupie nie ma 4 kanalow,
					//to grupa ma 3 kanaly
					if (deviceFromList.numChannels != 4){
						numChannels = 3;
					}

					// uaktualnij baze danych
					db.updateDevice(deviceFromList);
				}
			}

			// zaaktualizuj liczbe kanalow u urzadzenia docelowego i uaktualnij
			// baze danych
			groupDev.numChannels = numChannels;
			db.updateDevice(groupDev);

		}

		return 0;
	}

	// rozgrupuj urzadzenia LED, podane na liscie
	int ungroupDevices(CDevice groupDev) {
		CDevice deviceFromList;
		int groupId = 0;

		if (groupDev == null) {
			return 1;
		}
		// pobierz ID/wskaznik do sterownika docelowego grupy z bazy danych
		groupId = groupDev.sqlId;

		for (int i = 0; i < devicesList.size(); i++) {
			// pobierz wskaznik do kolejnego urzatzenia na liscie wszystlich
			// lamp
			deviceFromList = devicesList.get(i);

			if (deviceFromList != null) {
				// jesli jest sie czlonkiem grupy, to zresetuj groupId i uaktualnij
				// baze danych
				if (deviceFromList.groupId == groupId) {
					deviceFromList.groupId = 0;
					db.updateDevice(deviceFromList);
				}
			}
		}

		return 0;
	}

	// przesun urzadzenie w liscie o nowa pozycje i zaktualizuj baze danych
	int renumberDevicePositions() {
		for (int i = 0; i < devicesList.size(); i++) {

			// pobierz referencje do kolejnego urzadzenia z listy
			CDevice device = devicesList.get(i);

			// ustaw nowa pozycje
			device.position = i + 1; // liczenie pozycji zaczyna sie od zera,
										// wiec dodajemy jeden zeby pozycje
										// zgodzily sie z wewnetrznym licznikiem
										// SQL

			db.updateDevice(device);
		}

		return 0;
	}

	// ustaw aktywne urzadzenie
	int setActiveDevice(int activeDevPosition) {

		activeDevicePosition = activeDevPosition;

		return 0;

	}

	// ustaw aktywna scene swietlna
	int setActiveLightScene(int activeScenePosition) {

		this.activeScenePosition = activeScenePosition;

		return 0;

	}

	// zwroc referencje do aktywnego sterownika swiatel
	CDevice getActiveDevice() {
		if (activeDevicePosition == -1) {
			return null;
		} else {
			if (devicesList == null) {
				return null;
			} else {
				return devicesList.get(activeDevicePosition);
			}
		}
	}


	CLightScene getActiveLightScene() {
		if (activeScenePosition == -1) {
			return null;
		} else {
			if (lightScenesList == null) {
				return null;
			} else {
				return lightScenesList.get(activeScenePosition);

			}
		}
	}

	// zwroc index urzadzenia na liscie w zaleznosci od podanego wskanika SQL
	// jesli cos nie tak to zwroc -1
	int getDeviceIndexBySQLId(int sqlId) {
		if (devicesList == null) {
			return -1;
		}

		for (int i = 0; i < devicesList.size(); i++) {
			if (devicesList.get(i).sqlId == sqlId) {
				return i;
			}
		}

		return -1;
	}

	// uaktualnij wszystkie urzadzenia ktore nalezaca do grupy, do ktorych
	// nalezy urzadzenie addDevPosition
	int updateGroupedDevices(int addDevPosition) {
		if (devicesList == null) {
			return 1;
		}
		// znajdz urzadzenie na liscie urzadzen
		CDevice updatingDevice = devicesList.get(addDevPosition);
		if (updatingDevice == null) {
			return 1;
		} else {
			// jesli faktycznie jest to grupa to uaktualnij kolor w innych
			// urzadzeniach nalezacych do grupy
			if (updatingDevice.type == CDevice.EDevType.WIFILED_GROUP) {
				int groupId = updatingDevice.sqlId;

				// aktualizacja koloru w innych urzadzeniach nalezacych do grupy
				for (int i = 0; i < devicesList.size(); i++) {
					CDevice deviceFromList = devicesList.get(i);
					if (deviceFromList != null){
						if (deviceFromList.groupId == groupId) {
							// odczytaj kolor z sterownika grupowego
							deviceFromList.currentColor = updatingDevice.currentColor;
							deviceFromList.startColor = updatingDevice.startColor;
							deviceFromList.lightOn = updatingDevice.lightOn;
							//rowniez ustaw czas przejscia barwy
							deviceFromList.fadeTimeout = updatingDevice.fadeTimeout;
						}
					}
				}
			} else {
				return 2;
			}
		}
		return 0;
	}

	// zmien status "czy wsystkie urzadzenia sa zapalone lub nie" i wyslij do
	// niego/nich rozkaz
	int toggleLightOn(int addDevPosition) {
		CDevice addDev;
		if (devicesList != null) {
			// znajdz urzadzenie na liscie urzadzen
			addDev = devicesList.get(addDevPosition);
			if (addDev != null) {
				if (addDev.lightOn == true) {
					addDev.lightOn = false;
				} else {
					addDev.lightOn = true;
				}

				// uaktualnij poszczegolne urzadzenia nalezace do grupy/grupe
				updateGroupedDevices(addDevPosition);

			} else {
				return 1;
			}
		} else {
			return 1;
		}
		return 0;
	}

	// utworz nowa scene swietlna z aktualnych ustawien
	CLightScene createLightScene(Vector<Integer> activeDevices) {
		CLightScene lightScene;
		
		if (demoMode){
			Toast.makeText(this.appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
			return null;
		}

		// stworz i zainicjuj nowa scene
		lightScene = new CLightScene();

		lightScene.name = "Nowa scena";
		lightScene.position = db.getLastLightScenePosition() + 1;
		lightScene.isChecked = false;
		lightScene.sqlId = 0;

		// przejdz przez wszystkie aktywne urzadzenie i dodaj ich kolory do sceny
		// swietlnej
		for (int index = 0; index < activeDevices.size(); index++) {
			// dzieki temu mamy do nich dostep
			CDevice dev = devicesList.get(activeDevices.get(index));

			// stworz i zainicjuj kolor dla nowego urzadzenia
			CLightSceneColor lightSceneColor = lightScene.new CLightSceneColor();
			lightSceneColor.lightOn = dev.lightOn;
			lightSceneColor.sceneColor = dev.currentColor;
			lightSceneColor.deviceId = dev.sqlId;
			// Scene sqlId is still 0 here, so every colour is tagged with lightSceneId 0 before
			// the scene is saved.
			lightSceneColor.lightSceneId = lightScene.sqlId;
			lightSceneColor.deviceName = dev.name;

			// dodaj kolor dla danego urzatzenia do sceny
			lightScene.lightSceneColors.add(lightSceneColor);
		}

		// dodaj scene do listy wszytlkich scen swietlnych
		lightScenesList.add(lightScene);

		// zapisz scene w bazie danych
		db.addNewLightScene(lightScene);

		return lightScene;
	}

	// uaktualnij podana scena w bazie danych
	int updateLightScene(CLightScene lightScene) {

		return db.updateLightScene(lightScene);
	}

	// usun podana scenie z bazy danych oraz z pamieci urzadzenia
	int deleteLightScene(int position) {
		if (lightScenesList == null) {
			return 1;
		}

		CLightScene scene = lightScenesList.get(position);
		if (scene == null) {
			return 2;
		}
		db.deleteLightScene(scene);
		lightScenesList.remove(position);

		return 0;
	}

	// przesun scene swietlna w liscie o nowa pozycje i zaktualizuj baze danych
	int renumberLightScenePositions() {
		for (int i = 0; i < lightScenesList.size(); i++) {
			// pobierz referencje do kolejnej sceny z listy
			CLightScene lightScene = lightScenesList.get(i);

			// ustaw nowa pozycji
			lightScene.position = i + 1; // liczenie pozycji zaczyna sie od
											// zera, wiec dodajemy jeden zeby
											// pozycje zgodzily sie z
											// wewnetrznym licznikiem SQL

			db.updateLightScene(lightScene);
		}

		return 0;
	}

	// wyslij rozkaz wyslania danych do sterownikow swiatel LED buforowanie sce
	// jest wysylana do kazdego urzadzenia z osobna
	int sendScene(int lightScenePosition) {

		// ciagły tryb komunikacji = jednoznaczny

		Vector<Integer> subSelDevices = new Vector<Integer>();
		int indexOfDevice = 0;

		// pobierz referancje do wybranej sceny swiatlnej
		CLightScene scene = lightScenesList.get(lightScenePosition);

		if (scene == null) {
			return 1;
		}

		// w kolejnych podgrupach ten wektor trzymal bedzie wszystkie
		// urzadzenia, ktore nalezaca do tej samej grupy
		subSelDevices.clear();

		// przejdz przez wsyztkie urzadzenia swiatla zawarte w scenie
		for (int curLightDevPosition = 0; curLightDevPosition < scene.lightSceneColors
				.size(); curLightDevPosition++) {
			// pobierz referencje do koloru swietlenego dla kolejnego
			// urzadzenia nalezacego do sceny
			CLightSceneColor curLightSceneColor = scene.lightSceneColors
					.get(curLightDevPosition);

			// znajdz index do urzadzenia na liscie wszystlich swietla
			indexOfDevice = getDeviceIndexBySQLId(curLightSceneColor.deviceId);
			if (indexOfDevice < 0) {
				continue;
			} else {// kontynuuj wysylanie sceny
				// pobierz wskaznik do urzadzenia z listy wszystlich swietl
				CDevice device = devicesList.get(indexOfDevice);

				if (device != null) {
					// ustaw kolor oraz status lampy a nastepnie dodaj lampe do
					// podlisty wybranych urzadzen
					device.currentColor = curLightSceneColor.sceneColor;
					device.lightOn = curLightSceneColor.lightOn;
					subSelDevices.add(indexOfDevice);

				}

			}
		}

		// wydaj rozkaz wyslania rozkazu do wybranych urzadzen
		if (devicesComm != null) {
			devicesComm.sendSceneFadeToColor(subSelDevices, devicesList,
					EDeviceCommTransactionType.SURE);
		}

		return 0;
	}

	// wyslij niezwlocznie rozkaz ustawienia kolepgo kolory do lampki
	// wysylane do buforu rozkazow, gdyz szybko sie zmienia i nie chcemy
	// spowalniac interfejsu
	int sendColor(int addDevPosition) {
		// interesuje nas tylko efekt koncowy, dlatego nie blokuj watku glownego

		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendColor(addDevPosition, devicesList,
					EDeviceCommTransactionType.BULK);
		}
		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia kanalu czerwonego
	int sendRedChannel(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendRedChannel(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}
		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia kanalu zielonego
	int sendGreenChannel(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendGreenChannel(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}
		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia kanalu niebieskiego
	int sendBlueChannel(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendBlueChannel(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}
		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia kanalu bialego
	int sendWhiteChannel(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendWhiteChannel(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}
		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia kolepgo kolory do dowolnej lampki
	int sendColorSure(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendColor(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}

		return 1;
	}

	// wyslij niezwlocznie rozkaz plynnego przejscia do aktualnie ustawionego kolepgo kolory do dowolnej lampki
	int sendFadeToColor(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendFadeToColor(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}

		return 1;
	}

	// wyslij niezwlocznie rozkaz ustawienia domyslnego kolepgo kolory do dowolnej lampki
	int sendDefaultColor(int addDevPosition) {
		// znajdz urzadzenie na liscie urzadzen
		updateGroupedDevices(addDevPosition);
		if (devicesComm != null) {
			return devicesComm.sendDefaultColor(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}

		return 1;
	}

	// wyslij rozkaz zapytania o stan lampy, potwierdz stan aktualnego koloru i
	// statusu "czy wszystlie urzadzenia maja zostac zapalone czy nie"
	int receiveLEDState(int addDevPosition) {
		if (devicesComm != null) {
			return devicesComm.receiveLEDState(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}
		return 1;
	}

	// wyslij rozkaz zapytania o temperature, zaaktualizuj temperature
	int receiveTemperature(int addDevPosition) {

		if (devicesComm != null) {
			return devicesComm.receiveTemperature(addDevPosition, devicesList,
					EDeviceCommTransactionType.SURE);
		}

		return 0;
	}

	/**
	 * Sends the gate device's currentColor and fadeTimeout as arguments of
	 * setGateOutputForSpecificTime; returns 0 when devicesComm is null.
	 */
	int toggleGate(int addDevPosition) {
		CDevice gateDev;

		if (devicesComm != null) {
			gateDev = devicesList.get(addDevPosition);

			if (gateDev != null) {
				return devicesComm
						.setGateOutputForSpecificTime(addDevPosition,
								devicesList, EDeviceCommTransactionType.SURE,
								gateDev.currentColor, 1, gateDev.fadeTimeout);
			}
		}
		return 0;
	}
	

}
