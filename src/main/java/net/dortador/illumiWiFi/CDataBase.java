/*
 * Stores lighting devices and light scenes in a local SQLite database through SQLiteOpenHelper,
 * which creates or upgrades the schema the first time a database handle is requested. Each device
 * is one row of a wide devices table: device types and layouts become small integer codes,
 * booleans become 1/0, and the ten favourite colours become columns favc1 to favc10. The add,
 * update and read paths must use the same codes. A light scene is a light_scenes header row plus
 * light_scenes_colors rows that point to it by light_scene_id and to a device by device_id. The
 * scene row is therefore inserted before its colours, and its colours are deleted with it. Methods
 * report failure by returning 1 (or 2) rather than throwing, and they write new database ids back
 * into the objects passed in.
 */
package net.dortador.illumiWiFi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

/**
 * Android calls onCreate when the database file does not exist, and onUpgrade when its stored
 * version is lower than the one given to the constructor. This happens lazily, on the first
 * getReadableDatabase or getWritableDatabase call made by the methods below.
 */
public class CDataBase extends SQLiteOpenHelper
{
	/**
	 * File name of the database; a different name opens a separate, empty database.
	 */
	public static final String DB_NAME="net.dortador.illumiwifi.devicesdb";

	Context app_context;

	public CDataBase(Context context)
	{
        // Schema version 9. Raising it requires a matching step in onUpgrade. Otherwise no step
        // matches the old version, upgradeTables stays true, and every table is dropped and
        // recreated.
        super(context, DB_NAME, null, 9);

        app_context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // Fresh installs get the full current schema in one statement. Its column list must stay
        // equal to what the onUpgrade steps add, so new and upgraded databases end up with the
        // same columns.
        db.execSQL("create table devices (id integer primary key autoincrement, ip varchar, port int, mac varchar, position int, type int, num_channels int,"+
                    " protocol_version int, group_id int, current_layout int,"+
                    "light_on int, "+
        			"name varchar, password varchar, start_color int, current_color int, fade_timeout int, "+
        			"favc1 int, favc2 int, favc3 int, favc4 int, favc5 int, favc6 int, favc7 int, favc8 int, favc9 int, favc10 int,"+
                    "output1_name varchar, output2_name varchar, output3_name varchar, output4_name varchar,"+
                    "output1_enabled int, output2_enabled int, output3_enabled int,"+
                    "output4_enabled int);");

        // Same definition as the version 7 upgrade step; both texts must be changed together.
        db.execSQL("create table light_scenes(id integer primary key autoincrement, name varchar, position int, fade_timeout int);");

        // The scene and device links are plain integer columns with no foreign key. Dependent rows
        // are removed explicitly by deleteLightScene and removeDeviceFromLightScenes.
        db.execSQL("create table light_scenes_colors(id integer primary key autoincrement, light_scene_id integer, device_id integer, scene_color int, light_on int);");
	}

    /**
     * Steps run in sequence because each block sets oldVersion to the next version. For example,
     * oldVersion 6 runs the 6→7, 7→8 and 8 blocks in turn. Any version that matches no block (for
     * example 4) leaves upgradeTables true, so all stored devices and scenes are dropped and the
     * schema is rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //nieznana wersja bazy - tabele są tworzone od nowa
        boolean upgradeTables=true;

        //upgrade do wersji 6
        if(oldVersion==5)
        {
            // A newly added column is NULL in existing rows, so the update that follows gives them
            // an explicit value.
            db.execSQL("alter table devices add group_id int;");
            db.execSQL("update devices set group_id=0;");

            // Moving oldVersion forward lets the next if-block continue the migration in the same
            // call.
            oldVersion=6;
            upgradeTables=false;
        }

        //upgrade do wersji 7
        if(oldVersion==6)
        {
            // Creates the two scene tables introduced at version 7, with the same statements as
            // onCreate.
            db.execSQL("create table light_scenes(id integer primary key autoincrement, name varchar, position int, fade_timeout int);");

            db.execSQL("create table light_scenes_colors(id integer primary key autoincrement, light_scene_id integer, device_id integer, scene_color int, light_on int);");

            oldVersion=7;
            upgradeTables=false;
        }

        //upgrade do wersji 8
        if(oldVersion==7)
        {
            // SQLite's ALTER TABLE adds only one column per statement, so each column gets its own
            // add/update pair.
            db.execSQL("alter table devices add num_channels int;");db.execSQL("update devices set num_channels=3;");
            db.execSQL("alter table devices add port int;");db.execSQL("update devices set port=5401;");
            db.execSQL("alter table devices add protocol_version int;");db.execSQL("update devices set protocol_version=0;");

            oldVersion=8;
            upgradeTables=false;
        }

        if(oldVersion==8)
        {
            // Existing rows receive default output labels and, below, enabled=1, so getDevicesList
            // reads every output of an upgraded device as enabled.
            db.execSQL("alter table devices add output1_name varchar;");db.execSQL("update devices set output1_name='Wyjście 1';");
            db.execSQL("alter table devices add output2_name varchar;");db.execSQL("update devices set output2_name='Wyjście 2';");
            db.execSQL("alter table devices add output3_name varchar;");db.execSQL("update devices set output3_name='Wyjście 3';");
            db.execSQL("alter table devices add output4_name varchar;");db.execSQL("update devices set output4_name='Wyjście 4';");
            db.execSQL("alter table devices add output1_enabled int;");db.execSQL("update devices set output1_enabled=1;");
            db.execSQL("alter table devices add output2_enabled int;");db.execSQL("update devices set output2_enabled=1;");
            db.execSQL("alter table devices add output3_enabled int;");db.execSQL("update devices set output3_enabled=1;");
            db.execSQL("alter table devices add output4_enabled int;");db.execSQL("update devices set output4_enabled=1;");

            // This is the last step, so oldVersion is not advanced here. A later version step
            // would need to set it to 9 at this point.
            upgradeTables=false;
        }

        if(upgradeTables)
        {
            // onCreate uses plain create table without "if not exists", so all three tables must
            // be gone before it runs. Otherwise it would fail on the scene tables.
            db.execSQL("drop table if exists light_scenes;");
            db.execSQL("drop table if exists light_scenes_colors;");

            db.execSQL("DROP TABLE IF EXISTS devices");
            onCreate(db);
        }
    }
	
	 /**
	  * Builds one row from the device, inserts it, and stores the new row id in newDevice.sqlId.
	  * Returns 0 after a successful insert. Returns 1 for an unmapped device type (before any
	  * write) or when insert throws.
	  */
	 public int addNewDevice(CDevice newDevice)
	 {
	      SQLiteDatabase db = getWritableDatabase();

	      ContentValues dev_container=new ContentValues();

	      dev_container.put("ip", newDevice.ip);
          dev_container.put("mac", newDevice.mac);
          dev_container.put("port", newDevice.port);
	      dev_container.put("position", newDevice.position);

          // Type codes 1 to 8 are mirrored in getDevicesList and updateDevice; for example,
          // ILLUMIWIFI4O ↔ 8. Changing a code here without changing the others breaks the reading
          // of stored rows.
          switch(newDevice.type)
          {
              case ILLUMIWIFILED:
                  dev_container.put("type", 1);
                  break;

              case WIFITHERMO:
                  dev_container.put("type", 2);
                  break;

              case WIFILAMP:
                  dev_container.put("type", 3);
                  break;

              case WIFISOCKET:
                  dev_container.put("type", 4);
                  break;

              case SME:
                  dev_container.put("type", 5);
                  break;

              case WIFILED_GROUP:
                  dev_container.put("type", 6);
                  break;

              case WIFIGATE:
                  dev_container.put("type", 7);
                  break;

              case ILLUMIWIFI4O:
                  dev_container.put("type", 8);
                  break;


              default:
                  Log.e("addNewDevice", "Nieznany typ urządzenia! "+newDevice.type.toString());
                  // Returns before insert, so nothing is written and sqlId keeps its previous
                  // value.
                  return 1;
          }

          dev_container.put("group_id", newDevice.groupId);

          //current layout: HSV/RGB/no
          switch(newDevice.currentLayout)
          {
              // Layout codes 0 = no layout, 1 = HSV, 2 = RGB must match the switch in
              // getDevicesList. There is no default case, so any other value leaves current_layout
              // out of the row.
              case ddDevNoLayout:
                  dev_container.put("current_layout", 0);
                  break;

              case ddledDevHSVLayout:
                  dev_container.put("current_layout", 1);
                  break;

              case ddledDevRGBLayout:
                  dev_container.put("current_layout", 2);
                  break;
          }

          // A null password is stored as an empty string. getDevicesList also turns a NULL
          // password into "".
          if(newDevice.password!=null)
          {
          	dev_container.put("password", newDevice.password);
          }
          else
          {
          	dev_container.put("password", "");
          }

        dev_container.put("num_channels", newDevice.numChannels);
        dev_container.put("protocol_version", newDevice.protocolVersion);
        dev_container.put("name", newDevice.name);
        dev_container.put("light_on", newDevice.lightOn);
        dev_container.put("current_color", newDevice.currentColor);
        dev_container.put("start_color", newDevice.startColor);
          
          dev_container.put("fade_timeout", newDevice.fadeTimeout);
          
          // favColors needs at least ten elements. A shorter array throws
          // ArrayIndexOutOfBoundsException here, outside the try block, so the exception reaches
          // the caller and no row is inserted.
          dev_container.put("favc1", newDevice.favColors[0]);
          dev_container.put("favc2", newDevice.favColors[1]);
          dev_container.put("favc3", newDevice.favColors[2]);
          dev_container.put("favc4", newDevice.favColors[3]);
          dev_container.put("favc5", newDevice.favColors[4]);
          dev_container.put("favc6", newDevice.favColors[5]);
          dev_container.put("favc7", newDevice.favColors[6]);
          dev_container.put("favc8", newDevice.favColors[7]);
          dev_container.put("favc9", newDevice.favColors[8]);
          dev_container.put("favc10", newDevice.favColors[9]);

        dev_container.put("output1_name", newDevice.output1Name);
        dev_container.put("output2_name", newDevice.output2Name);
        dev_container.put("output3_name", newDevice.output3Name);
        dev_container.put("output4_name", newDevice.output4Name);
        // Booleans are stored as 1/0; getDevicesList reads any value above 0 as true.
        if(newDevice.output1Enabled)
            dev_container.put("output1_enabled", 1);
        else
            dev_container.put("output1_enabled", 0);
        if(newDevice.output2Enabled)
            dev_container.put("output2_enabled", 1);
        else
            dev_container.put("output2_enabled", 0);
        if(newDevice.output3Enabled)
            dev_container.put("output3_enabled", 1);
        else
            dev_container.put("output3_enabled", 0);
        if(newDevice.output4Enabled)
            dev_container.put("output4_enabled", 1);
        else
            dev_container.put("output4_enabled", 0);

        try
         {
         	// insert returns the new row's id as a long, and it is narrowed to int for sqlId.
         	long result=db.insert("devices", null, dev_container);
         	
         	//jakiś dziwny błąd, zmienna typu long ma dużą moc ;) ale można ją powrzucać do typu int.
         	newDevice.sqlId=(int)result;
         } catch(Exception e)
         {
        	 Log.e("addNewDevice", "Błąd podczas dodawania do bazy:"+e.toString());
             // Zero is used as the "no row" id, because AUTOINCREMENT ids start at 1.
             newDevice.sqlId=0;
        	 return 1;
         }
         return 0;
	 }
	 
	//zwraca listę urządzeń;
    public int getDevicesList(Vector<CDevice> devList)
    {
    	// Refills devList with one CDevice per row, ordered by position. Returns 0 on success,
    	// including for an empty table. Returns 1 for a null list, or for a row with an unknown
    	// type or layout code; in that case devList keeps only the devices read before that row.
    	if(devList==null)
    	{
    		Log.e("getDeviceList", "devList=null!");
    		return 1;
    	}

        // Clearing first makes the list mirror the table rather than append duplicates to earlier
        // contents.
        devList.clear();

        // One array is reused for every row; each CDevice keeps its own colours because the
        // constructor copies the array.
        int[] favColors=new int[10];

        SQLiteDatabase db=getReadableDatabase();
        // Columns are later looked up by name with getColumnIndex, so their order here is free.
        // Every column read below must still appear in this select.
        Cursor c=db.rawQuery("select id,type,num_channels,protocol_version,group_id,current_layout " +
                            ",name,ip,mac,port,password,position,current_color,start_color,fade_timeout,light_on" +
                            ",favc1,favc2,favc3,favc4,favc5,favc6,favc7,favc8,favc9,favc10" +
                            ",output1_name,output2_name,output3_name,output4_name,output1_enabled,output2_enabled,output3_enabled,output4_enabled" +
                            " from devices order by position;", null);

        CDevice.EDevType device_type;
        CDevice.EDevDetailsLayout dev_layout;
		String devName, devIp, devMac, devPasswd;
		int sqlId, position, currentColor, startColor, fadeTimeout, devNumChannels,devProtocolVersion,devGroupId;
        int port;
		boolean lightOn;

        // The loop is bounded by getCount and steps with moveToNext. An empty table skips the loop
        // and returns 0 with an empty list. The cursor is closed on every return.
        c.moveToFirst();
       
        int rowCount=c.getCount();
        int deviceType;

            if(rowCount>0)
            {
                for(int i=0; i<rowCount; i++)
                {
                    sqlId=c.getInt(c.getColumnIndex("id"));

                    deviceType=c.getInt(c.getColumnIndex("type"));
                    // Reverse of the type mapping in addNewDevice. For example, a stored 9 has no
                    // case, so the read stops here and returns 1.
                    switch(deviceType)
                    {
                        case 1:
                            device_type=CDevice.EDevType.ILLUMIWIFILED;
                            break;

                        case 2:
                            device_type=CDevice.EDevType.WIFITHERMO;
                            break;

                        case 3:
                            device_type=CDevice.EDevType.WIFILAMP;
                            break;

                        case 4:
                            device_type=CDevice.EDevType.WIFISOCKET;
                            break;

                        case 5:
                            device_type=CDevice.EDevType.SME;
                            break;

                        case 6:
                            device_type=CDevice.EDevType.WIFILED_GROUP;
                            break;

                        case 7:
                            device_type=CDevice.EDevType.WIFIGATE;
                            break;

                        case 8:
                            device_type=CDevice.EDevType.ILLUMIWIFI4O;
                            break;

                        default:
                            Log.e("getDeviceList", "Nieznany typ urządzenia! "+deviceType);
                            c.close();
                            return 1;
                    }

                    devNumChannels=c.getInt(c.getColumnIndex("num_channels"));
                    devProtocolVersion=c.getInt(c.getColumnIndex("protocol_version"));
                    devGroupId=c.getInt(c.getColumnIndex("group_id"));

                    // Reverse of the layout mapping; codes other than 0, 1 and 2 end the read with
                    // 1.
                    switch(c.getInt(c.getColumnIndex("current_layout")))
                    {
                    	case 0:
                    		dev_layout=CDevice.EDevDetailsLayout.ddDevNoLayout;
                    		break;
                    
                    	case 1:
                    		dev_layout=CDevice.EDevDetailsLayout.ddledDevHSVLayout;
                    		break;
                    	
                    	case 2:
                    		dev_layout=CDevice.EDevDetailsLayout.ddledDevRGBLayout;
                    		break;
                    		
                    	default:
                    		Log.e("getDeviceList", "Nieznany typ layoutu!");
                    		c.close();
                    		return 1;
                    }
                    

                    devName=c.getString(c.getColumnIndex("name"));
                    devIp=c.getString(c.getColumnIndex("ip"));
                    devMac=c.getString(c.getColumnIndex("mac"));
                    // mac and password are normalised to "" when NULL, so device code never sees
                    // null for them. Output names below are not normalised.
                    if(devMac==null) devMac="";
                    devPasswd=c.getString(c.getColumnIndex("password"));
                    if(devPasswd==null) devPasswd="";
                    port=c.getInt(c.getColumnIndex("port"));
                    position=c.getInt(c.getColumnIndex("position"));
                    currentColor=c.getInt(c.getColumnIndex("current_color"));
                    startColor=c.getInt(c.getColumnIndex("start_color"));
                    fadeTimeout=c.getInt(c.getColumnIndex("fade_timeout"));
                    // Any positive light_on value counts as on, matching the 1/0 written by
                    // updateDevice.
                    lightOn=(c.getInt(c.getColumnIndex("light_on"))>0);

                    favColors[0]=c.getInt(c.getColumnIndex("favc1"));
                    favColors[1]=c.getInt(c.getColumnIndex("favc2"));
                    favColors[2]=c.getInt(c.getColumnIndex("favc3"));
                    favColors[3]=c.getInt(c.getColumnIndex("favc4"));
                    favColors[4]=c.getInt(c.getColumnIndex("favc5"));
                    favColors[5]=c.getInt(c.getColumnIndex("favc6"));
                    favColors[6]=c.getInt(c.getColumnIndex("favc7"));
                    favColors[7]=c.getInt(c.getColumnIndex("favc8"));
                    favColors[8]=c.getInt(c.getColumnIndex("favc9"));
                    favColors[9]=c.getInt(c.getColumnIndex("favc10"));

                    // Fields not covered by the constructor (output names and flags) are set on
                    // the new object right after it is created.
                    CDevice newDev=new CDevice(device_type, devNumChannels, devProtocolVersion,devGroupId,dev_layout,devName, devIp, devMac, port, sqlId, position, currentColor, startColor,favColors,fadeTimeout, lightOn, 0.0f,devPasswd);

                    newDev.output1Name=c.getString(c.getColumnIndex("output1_name"));
                    newDev.output2Name=c.getString(c.getColumnIndex("output2_name"));
                    newDev.output3Name=c.getString(c.getColumnIndex("output3_name"));
                    newDev.output4Name=c.getString(c.getColumnIndex("output4_name"));
                    if(c.getInt(c.getColumnIndex("output1_enabled"))>0)
                        newDev.output1Enabled=true;
                    else
                        newDev.output1Enabled=false;
                    if(c.getInt(c.getColumnIndex("output2_enabled"))>0)
                        newDev.output2Enabled=true;
                    else
                        newDev.output2Enabled=false;
                    if(c.getInt(c.getColumnIndex("output3_enabled"))>0)
                        newDev.output3Enabled=true;
                    else
                        newDev.output3Enabled=false;
                    if(c.getInt(c.getColumnIndex("output4_enabled"))>0)
                        newDev.output4Enabled=true;
                    else
                        newDev.output4Enabled=false;

                    devList.add(newDev);
                    // Advances the cursor in step with the counter, so exactly rowCount rows are
                    // read.
                    c.moveToNext();
                }

            }
       
        c.close();
    	return 0;
    }

    //dla listy wszystkich urządzeń
    public int saveDevicesList(Vector<CDevice> devList)
    {
        // For each device, looks up its sqlId: an existing row is updated, a missing one is
        // inserted. In the insert case addNewDevice replaces sqlId with the new row id. The
        // results of updateDevice and addNewDevice are not checked, so after the null check the
        // method returns 0.
        if(devList==null)
        {
            Log.e("saveDevicesList", "devList=null!");
            return 1;
        }

        SQLiteDatabase db=getWritableDatabase();
        int devs_count=devList.size();
        for(int i=0; i<devs_count; i++)
        {
            // Parameterised lookup by id, one query per device; each cursor is closed before the
            // next iteration.
            Cursor c=db.rawQuery("select id from devices where id=?;", new String[]{ Integer.toString(devList.get(i).sqlId) });
            if(c.getCount()>0)
                updateDevice(devList.get(i));
            else
            {
                addNewDevice(devList.get(i));
                Log.i("saveDevicesList", "Inserting new device (should be in db already).");

            }

            c.close();
        }

        return 0;
    }


    //pobierz największą pozycję z bazy
    public int getLastDevicePosition()
    {
        // Yields the largest position in devices; for example, positions 1, 2 and 5 give 5.
        int result;
        SQLiteDatabase db=getReadableDatabase();

        // max() over an empty table gives one row containing NULL, so getCount is 1 and getInt
        // reads 0. An empty table therefore returns 0, and the first device added after max+1 gets
        // position 1.
        Cursor c=db.rawQuery("select max(position) POS from devices;", null);

        c.moveToFirst();

        if(c.getCount()>0)
            result=c.getInt(c.getColumnIndex("POS"));
        else
            result=0;

        c.close();
        return result;
    }

    //usun urządzenie z bazy danych
	public int deleteDevice(int sqlId)
    {
    	// Removes only the devices row. Scene colour rows that point to this id remain until
    	// removeDeviceFromLightScenes runs, but the inner join in getLightScenesList no longer
    	// returns them. Returns 0 whether or not a row matched.
    	SQLiteDatabase db=getWritableDatabase();
        db.delete("devices", "id=?", new String[]{ Integer.toString(sqlId) });

        //TODO: sprawdzenie błędów
        
        return 0;
    }
	
	//uaktualnij urządzenie w bazie
	public int updateDevice(CDevice theDevice)
    {
    	// Rewrites every column of the row whose id equals theDevice.sqlId. Returns 1 for an
    	// unmapped type before writing anything. If no row has that id, update changes nothing and
    	// the method still returns 0. The password is written as given, so null becomes NULL,
    	// which getDevicesList reads back as "".
    	SQLiteDatabase db=getWritableDatabase();

        ContentValues valObj=new ContentValues();

        //typ urządzenia
        switch(theDevice.type)
        {
            case ILLUMIWIFILED:
                valObj.put("type", 1);
                break;

            case WIFITHERMO:
                valObj.put("type", 2);
                break;

            case WIFILAMP:
                valObj.put("type", 3);
                break;

            case WIFISOCKET:
                valObj.put("type", 4);
                break;

            case SME:
                valObj.put("type", 5);
                break;

            case WIFILED_GROUP:
                valObj.put("type", 6);
                break;

            case WIFIGATE:
                valObj.put("type", 7);
                break;

            case ILLUMIWIFI4O:
                valObj.put("type", 8);
                break;

            default:
                Log.e("updateDevice", "Nieznany typ urządzenia! "+theDevice.type.toString());
                return 1;
        }

        valObj.put("num_channels",theDevice.numChannels);
        valObj.put("protocol_version",theDevice.protocolVersion);

        valObj.put("group_id",theDevice.groupId);

    	valObj.put("name", theDevice.name);
    	valObj.put("ip", theDevice.ip);
        valObj.put("mac", theDevice.mac);
        valObj.put("port", theDevice.port);
    	valObj.put("password", theDevice.password);
    	valObj.put("position", theDevice.position);
    	valObj.put("current_color", theDevice.currentColor);
    	valObj.put("start_color", theDevice.startColor);
        valObj.put("fade_timeout", theDevice.fadeTimeout);
        // Written as explicit 1/0 to match the >0 test used when reading.
        if(theDevice.lightOn)
            valObj.put("light_on", 1);
        else
            valObj.put("light_on", 0);

        valObj.put("favc1", theDevice.favColors[0]);
        valObj.put("favc2", theDevice.favColors[1]);
        valObj.put("favc3", theDevice.favColors[2]);
        valObj.put("favc4", theDevice.favColors[3]);
        valObj.put("favc5", theDevice.favColors[4]);
        valObj.put("favc6", theDevice.favColors[5]);
        valObj.put("favc7", theDevice.favColors[6]);
        valObj.put("favc8", theDevice.favColors[7]);
        valObj.put("favc9", theDevice.favColors[8]);
        valObj.put("favc10", theDevice.favColors[9]);

        valObj.put("output1_name", theDevice.output1Name);
        valObj.put("output2_name", theDevice.output2Name);
        valObj.put("output3_name", theDevice.output3Name);
        valObj.put("output4_name", theDevice.output4Name);
        if(theDevice.output1Enabled)
            valObj.put("output1_enabled",1);
        else
            valObj.put("output1_enabled",0);
        if(theDevice.output2Enabled)
            valObj.put("output2_enabled",1);
        else
            valObj.put("output2_enabled",0);
        if(theDevice.output3Enabled)
            valObj.put("output3_enabled",1);
        else
            valObj.put("output3_enabled",0);
        if(theDevice.output4Enabled)
            valObj.put("output4_enabled",1);
        else
            valObj.put("output4_enabled",0);

        // The where-clause limits the update to the device's own row.
        db.update("devices", valObj, "id=?", new String[]{Integer.toString(theDevice.sqlId)});

        //TODO: sprawdzić błędy
        
    	return 0;
    }

    //-------------------- light_scenes:

    public int getLightScenesList(Vector<CLightScene> lightScenesList)
    {
        // Fills the list with scenes ordered by position. For each scene, a second query joins its
        // colour rows to devices and orders them by device position. Returns 1 for a null list and
        // otherwise 0.
        if(lightScenesList==null)
        {
            Log.e("", "getLightScenesList: lightScenesList=null!");
            return 1;
        }

        lightScenesList.clear();

        SQLiteDatabase db=getReadableDatabase();
        // Only header fields come from light_scenes; colours are loaded per scene below.
        Cursor c=db.rawQuery("select id, name, position, fade_timeout from light_scenes order by position;", null);

        c.moveToFirst();

        int rowCount=c.getCount();
        if(rowCount>0)
        for(int i=0; i<rowCount; i++)
        {
            int sqlId=c.getInt(c.getColumnIndex("id"));
            int position=c.getInt(c.getColumnIndex("position"));
            int fadeTimeout=c.getInt(c.getColumnIndex("fade_timeout"));
            String name=c.getString(c.getColumnIndex("name"));

            CLightScene newLightScene=new CLightScene();
            newLightScene.sqlId=sqlId;
            newLightScene.position=position;
            newLightScene.fadeTimeout=fadeTimeout;
            newLightScene.name=name;
            // The colour list is emptied before it is filled from the join.
            newLightScene.lightSceneColors.clear();

            //teraz potrzebna jest tablica lightSceneColor, których jest tyle,
            //ile urządzeń przypisanych do tej sceny

            Cursor colorsCursor=db.rawQuery("select devices.name,light_scenes_colors.id,light_scenes_colors.device_id,light_scenes_colors.scene_color,light_scenes_colors.light_on from light_scenes_colors join devices on light_scenes_colors.device_id = devices.id where light_scenes_colors.light_scene_id=? order by devices.position;",
                    new String[]{ Integer.toString(sqlId)});

            // The inner join returns only colour rows whose device still exists in devices, so
            // each returned colour carries that device's current name.
            colorsCursor.moveToFirst();
            int colorCount=colorsCursor.getCount();

            boolean insertNewLightScene=false;
            if(colorCount>0)
            for(int j=0; j<colorCount; j++)
            {
                // Only light_scenes_colors.id is selected as "id", so this name lookup cannot pick
                // up devices.id. Likewise, "name" below is devices.name.
                int lsId=colorsCursor.getInt(colorsCursor.getColumnIndex("id"));
                int lsDeviceId=colorsCursor.getInt(colorsCursor.getColumnIndex("device_id"));
                int lsSceneColor=colorsCursor.getInt(colorsCursor.getColumnIndex("scene_color"));
                String lsDeviceName=colorsCursor.getString(colorsCursor.getColumnIndex("name"));

                boolean lsLightOn=(colorsCursor.getInt(colorsCursor.getColumnIndex("light_on"))>0);

                // CLightSceneColor is an inner class, so it is created through the scene instance
                // that owns it.
                CLightScene.CLightSceneColor lSceneColor=newLightScene.new CLightSceneColor();

                lSceneColor.sqlId=lsId;
                lSceneColor.lightSceneId=sqlId;
                lSceneColor.deviceId=lsDeviceId;
                lSceneColor.sceneColor=lsSceneColor;
                lSceneColor.lightOn=lsLightOn;
                lSceneColor.deviceName=lsDeviceName;

                newLightScene.lightSceneColors.add(lSceneColor);

                insertNewLightScene=true; //będę to wstawiał, jeśli są jakieś kolory. Jeśli nie ma nic, to coś się zwachlowało i nic nie zapisuję
                colorsCursor.moveToNext();
            }

            // A scene is returned only if at least one colour row survived the join. For example,
            // a scene whose two devices were both deleted has colorCount 0 and is left out, while
            // its light_scenes row stays in the database.
            if(insertNewLightScene)
                lightScenesList.add(newLightScene);

            // The per-scene cursor is closed before moving on, so no more than one colour cursor
            // is open at a time.
            colorsCursor.close();
            c.moveToNext();
        }

        c.close();
        return 0;
    }


    //pobierz największą pozycję z bazy LightScenes
    public int getLastLightScenePosition()
    {
        // Same approach as getLastDevicePosition: max() returns one row even for an empty table,
        // and this yields 0 when no scenes exist.
        int result;
        SQLiteDatabase db=getReadableDatabase();

        Cursor c=db.rawQuery("select max(position) POS from light_scenes;", null);

        c.moveToFirst();

        if(c.getCount()>0)
            result=c.getInt(c.getColumnIndex("POS"));
        else
            result=0;

        c.close();
        return result;
    }

    /**
     * Inserts the scene row first, because its new id is needed as light_scene_id for every colour
     * row. The ids are then written back into the scene and each colour. Returns 1 for a null
     * scene or a failed insert, and 2 if the colour list is null. If a colour insert throws, the
     * scene row and any colour rows inserted before it remain.
     */
    public int addNewLightScene(CLightScene newLightScene)
    {
        SQLiteDatabase db=getWritableDatabase();
        if(newLightScene==null)
            return 1;

        if(newLightScene.lightSceneColors==null)
            return 2;

        ContentValues valObj=new ContentValues();

        //najpierw trzeba dodać samo światło, a potem do niego odnieść wszystkie LightSceneColors, żeby móc je zidentyfikować.

        valObj.put("name", newLightScene.name);
        valObj.put("position", newLightScene.position);
        valObj.put("fade_timeout", newLightScene.fadeTimeout);

        try
        {
            // The returned row id becomes the scene's sqlId, which the loop below copies into each
            // colour.
            long result=db.insert("light_scenes", null, valObj); //id dla CLightScene
            newLightScene.sqlId=(int)result;
        } catch(Exception e)
        {
            Log.e("", "addNewLightScene() Błąd podczas dodawania do bazy:"+e.toString());
            newLightScene.sqlId=0;

            return 1;
        }

        // Colours are inserted in list order, each with its own insert call.
        for(int i=0; i<newLightScene.lightSceneColors.size(); i++)
        {
            CLightScene.CLightSceneColor LSColor=newLightScene.lightSceneColors.get(i);
            LSColor.lightSceneId=newLightScene.sqlId;
            // The same ContentValues is reused, so clearing drops the scene's name, position and
            // fade_timeout, which are not columns of light_scenes_colors.
            valObj.clear();

            valObj.put("light_scene_id", LSColor.lightSceneId);
            valObj.put("device_id", LSColor.deviceId);
            valObj.put("scene_color", LSColor.sceneColor);
            if(LSColor.lightOn)
                valObj.put("light_on", 1);
            else
                valObj.put("light_on", 0);

            try
            {
                long result=db.insert("light_scenes_colors", null, valObj);
                LSColor.sqlId=(int)result;

            } catch(Exception e)
            {
                Log.e("", "addNewLightScene():addLightSceneColor Błąd podczas dodawania do bazy:"+e.toString());
                LSColor.sqlId=0;
                return 1;
            }
        } //!for


        return 0;
    }

    //usuwanie całego LightScene.
    public int deleteLightScene(CLightScene lightScene)
    {
        SQLiteDatabase db=getWritableDatabase();
        if(lightScene==null)
            return 1;

        //będę się posługiwał ID lightScene, więc delete records najpierw z light_scene_colors:

        db.delete("light_scenes_colors", "light_scene_id=?", new String[]{Integer.toString(lightScene.sqlId) });
        // Colour rows are deleted first, by the scene's id, and then the header row itself;
        // afterwards sqlId is zeroed.
        db.delete("light_scenes", "id=?", new String[]{Integer.toString(lightScene.sqlId) });

        //id zeruję, bo usunąłem
        lightScene.sqlId=0;

        return 0;
    }

    //Uaktualnij CLightScene (szczegóły) w bazie
    public int updateLightScene(CLightScene lightScene)
    {
        // Only the header columns of light_scenes are rewritten; the scene's colour rows are not
        // touched here.
        SQLiteDatabase db=getWritableDatabase();
        ContentValues valObj=new ContentValues();

        if(lightScene==null)
            return 1;

        valObj.put("position", lightScene.position);
        valObj.put("name", lightScene.name);
        valObj.put("fade_timeout", lightScene.fadeTimeout);

        db.update("light_scenes", valObj, "id=?", new String[]{Integer.toString(lightScene.sqlId) });

        return 0;
    }

    //usuń urządzenie ze wszystkich LightScenes
    public int removeDeviceFromLightScenes(CDevice curDevice)
    {
        SQLiteDatabase db=getWritableDatabase();
        if(curDevice==null)
            return 1;

        // Deletes this device's colour rows from every scene. A scene left with no colour rows
        // keeps its light_scenes row but no longer appears in getLightScenesList.
        db.delete("light_scenes_colors", "device_id=?", new String[]{ Integer.toString(curDevice.sqlId) });

        return 0;
    }

}
