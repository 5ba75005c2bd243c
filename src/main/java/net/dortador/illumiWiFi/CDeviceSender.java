/*
 * Sends a UDP command to one or more lighting, thermometer or gate devices on a background thread,
 * then reads each reply into the shared CDevice objects. The run method opens a socket, picks the
 * target devices and calls doSingleTransaction once for each. That method expands a group into its
 * member devices, builds the outgoing packet and calls sendReceiveV0 or sendReceiveV1 according to
 * the device's protocolVersion. Those methods encode the command into txBuf, send it with retries
 * and parse rxBuf. The dev, txBuf, rxBuf, txDp and rxDp fields are reused by every transaction, so
 * the steps must run one after another on this thread.
 */
package net.dortador.illumiWiFi;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.Vector;

public class CDeviceSender extends Thread
{
  /**
   * Set to false before each device's transaction and set to true when the last receive attempt
   * failed, so after a group or list it describes only the last device handled.
   */
  public boolean rxError;
  /**
   * Either devicesIndexList holds positions in devicesList to handle in turn, or it is null and
   * the single device in dev is handled.
   */
  Vector<CDevice> devicesList;
  Vector<Integer> devicesIndexList;
  /**
   * The device currently being handled; doSingleTransaction and run reassign it as they walk a
   * group or an index list.
   */
  CDevice dev;
  /**
   * Number of bytes encoded into txBuf for the current command; it becomes the length of the sent
   * packet.
   */
  int txIdx;
  byte[] txBuf, rxBuf;
  DatagramSocket udp;
  /**
   * rxDp wraps rxBuf and txDp wraps txBuf, so filling a buffer fills the packet without building a
   * new one.
   */
  DatagramPacket rxDp, txDp;
  EDeviceSenderCommand command;
  CDeviceComm.EDeviceCommTransactionType transactionType;
  /**
   * Extra named arguments; only the gate output command reads them.
   */
  Map<String,String> exParameters;

  /**
   * Batch constructor: dev stays null here and run fills it from each index in the list.
   */
  public CDeviceSender( Vector<Integer> _devicesIndexList, Vector<CDevice> _devicesList, EDeviceSenderCommand _command, CDeviceComm.EDeviceCommTransactionType _transactionType, Map<String,String> _exParameters )
  {
    super();
    exParameters = _exParameters;
    devicesList = _devicesList;
    if( devicesList == null )
    {
      Log.e( "", "CDeviceSender() Blad - devicesList==null!" );
      return;
    }
    dev = null;
    devicesIndexList = _devicesIndexList;
    if( devicesIndexList == null && devicesList == null )
    {
      Log.e( "", "CDeviceSender() Blad - devicesIndexList==null!" );
      return;
    }
    command = _command;
    transactionType = _transactionType;
    rxBuf = new byte[256];
    txBuf = new byte[256];
  }
  /**
   * Single-device constructor: looks up the device now, and a null index list later tells run to
   * do one transaction.
   */
  public CDeviceSender( int deviceListIndex, Vector<CDevice> _devicesList, EDeviceSenderCommand _command, CDeviceComm.EDeviceCommTransactionType _transactionType, Map<String,String> _exParameters )
  {
    super();
    exParameters = _exParameters;
    devicesList = _devicesList;
    if( devicesList == null )
    {
      Log.e( "", "CDeviceSender() Blad - devicesList==null!" );
      return;
    }
    dev = devicesList.get( deviceListIndex );
    devicesIndexList = null;
    if( dev == null )
    {
      Log.e( "", "CDeviceSender() Blad - dev==null!" );
      return;
    }
    command = _command;
    transactionType = _transactionType;
    rxBuf = new byte[256];
    txBuf = new byte[256];
  }

  /**
   * Builds a string from 12 consecutive reply bytes starting at offs, casting each byte to a char.
   */
  private String getMacFromIllumiWiFiResponse( int offs )
  {
    String mac = "";
    for( int i=0; i<12; i++ ) mac+=(char)rxBuf[i+offs];
    return mac;
  }
  /**
   * Encodes a command for devices speaking protocol version 0, exchanges it, then updates the
   * device. A light that is off is sent as black in every color command.
   */
  public void sendReceiveV0()
  {
    try
    {
      txIdx = 0;
      switch( command )
      {
        case LED_SEND_COLOR:
        {
          txBuf[txIdx++] = 1;   // kod komendy
          // currentColor packs red in bits 16-23, green in 8-15 and blue in 0-7, so 0x00FF8000
          // sends 0xFF, 0x80, 0x00.
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); else txBuf[txIdx++]=0;  // red
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>8 &0xff); else txBuf[txIdx++]=0;  // green
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor&0xff);     else txBuf[txIdx++]=0;  // blue
          break;
        }
        case LED_SEND_DEFAULT_COLOR:
        {
          txBuf[txIdx++] = 2;  // kod komendy
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); else txBuf[txIdx++]=0;  // red
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>8 &0xff); else txBuf[txIdx++]=0;  // green
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor&0xff);     else txBuf[txIdx++]=0;  // blue
          break;
        }
        case LED_SEND_FADE_TO_COLOR:
        {
          txBuf[txIdx++] = 3;       // kod komendy
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); else txBuf[txIdx++]=0;  // red
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor>>8 &0xff); else txBuf[txIdx++]=0;  // green
          if( dev.lightOn == true ) txBuf[txIdx++] = (byte)(dev.currentColor&0xff);     else txBuf[txIdx++]=0;  // blue
          // The fade time goes out as two big-endian bytes, so 1000 (0x03E8) is sent as 0x03 then
          // 0xE8.
          txBuf[txIdx++] = (byte)((dev.fadeTimeout>>8)&0xff);
          txBuf[txIdx++] = (byte)(dev.fadeTimeout&0xff);
          break;
        }
        case LED_GET_DEV_INFO:
        {
          // Query commands carry only the command byte.
          txBuf[txIdx++] = (byte)0x81;
          break;
        }
        case THERMO_GET_TEMPERATURE:
        {
          txBuf[txIdx++] = (byte)0x82;
          break;
        }
        default:
        {
          // An unsupported command returns before anything is sent and leaves the device state
          // untouched.
          Log.e( "CDeviceSender", "Blad - nieznana komenda!" );
          return;
        }
      }
      boolean error;
      // For SURE transactions, up to 5 sends each allow up to 5 receives. Any other transaction
      // type sends once and receives once. With the 25 ms socket timeout a silent device costs
      // about 5 x (25 + 5 x 25) = 750 ms, or about 1125 ms for temperature.
      int sendTriesLeft = 5;
      do
      {
        error=false;
        try
        {
          txDp.setLength( txIdx );
          udp.send( txDp );
        }
        catch( Exception ex )
        {
          Log.e( "", "CDeviceSender_innerLoop1: Exception while " + command.toString()+" host:"+dev.ip+" "+ ex.toString() );
          error = true;
        }
        if( command == EDeviceSenderCommand.THERMO_GET_TEMPERATURE )
        {
          // Gives the device time to answer before the first receive; a thermometer gets the
          // longer pause.
          sleep( 100 );
        }
        else
        {
          sleep( 25 ); // TODO Dopracować czas oczekiwania
        }
        int receiveTriesLeft = 5;
        do
        {
          try
          {
            rxDp.setLength( rxBuf.length );
            // A successful receive clears error, so after the loops error reflects only the last
            // receive attempt.
            udp.receive( rxDp );
            error = false;
          }
          catch( Exception ex )
          {
            Log.e( "", "CDeviceSender_innerLoop2: Exception while " + command.toString()+" host:"+dev.ip+" " + ex.toString() );
            error = true;
          }
        }
        while( --receiveTriesLeft > 0 && transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true );
      }
      while( --sendTriesLeft > 0 && transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true );
      if( error == true ) rxError = true;
      switch( command )
      {
        case LED_GET_DEV_INFO:
        {
          // Only a reply longer than 14 bytes counts. Its first two bytes select the protocol
          // version and channel count used for later transactions.
          if( rxDp.getLength() > 14 && error == false )
          {
            synchronized( dev )
            {
              dev.commStatus = true;
              // A success refills the counter to 3; each failure counts it down, and commStatus
              // turns false only on the fourth consecutive failure (3, 2, 1, 0, then false).
              dev.commErrorCounter = 3;
              if( rxBuf[0] == 'W' && rxBuf[1] == 'L' )  // czyli WiFiLedv0
              {
                dev.protocolVersion = 0;
                dev.numChannels = 3;
                String replyMac = getMacFromIllumiWiFiResponse( 6 );
                // The first reply fills in an empty MAC. A later differing MAC only raises
                // macMismatch and keeps the stored value.
                if( dev.mac.length() == 0 ) dev.mac = replyMac;
                else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
              }
              else if( rxBuf[0] == 'I' && rxBuf[1] == 'W' )  // czyli IlumiWiFi v1
              {
                dev.protocolVersion = 1;
                dev.numChannels = 4;
                String replyMac = getMacFromIllumiWiFiResponse( 6 );
                if( dev.mac.length() == 0 ) dev.mac = replyMac;
                else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
              }
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
          }
          break;
        }
        case THERMO_GET_TEMPERATURE:
        {
          if( rxDp.getLength() > 1 && error == false )
          {
            // The reply is a big-endian count of hundredths of a degree: bytes 0x09, 0xC4 give
            // 2500, stored as 25.0.
            float tempGrad = (rxDp.getData()[1]&255) + (rxDp.getData()[0]&255) * 256;
            tempGrad /= 100.0;
            synchronized( dev )
            {
              dev.commStatus = true;
              dev.commErrorCounter = 3;
              dev.currentTemperature = tempGrad;
              dev.currentTemperatureValid = true;
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else
              {
                dev.commStatus = false;
                // The temperature is marked invalid only together with commStatus, after the error
                // counter is used up.
                dev.currentTemperatureValid = false;
              }
            }
          }
          break;
        }
        default:
        {
          // Commands with no reply to parse succeed unless a SURE transaction failed, so a
          // non-SURE command always marks the device as reachable.
          synchronized( dev )
          {
            if( transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
            else
            {
              dev.commErrorCounter = 3;
              dev.commStatus = true;
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.e( "CDeviceSender", ex.toString() );
    }
  }
  /**
   * Encodes a command for devices speaking protocol version 1, which adds a white channel and
   * handles every EDeviceSenderCommand value. The exchange and retry rules are the same as in
   * sendReceiveV0.
   */
  public void sendReceiveV1()
  {
    try
    {
      txIdx = 0;
      switch( command )
      {
        case LED_SEND_COLOR:
        {
          // The colour is sent whether the light is on or off; the last byte carries the on flag.
          txBuf[txIdx++] = 17;
          txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); // red
          txBuf[txIdx++] = (byte)(dev.currentColor>>8 &0xff); // green
          txBuf[txIdx++] = (byte)(dev.currentColor&0xff);     // blue
          // White sits in the top byte of currentColor, so 0x10FF8000 sends red 0xFF, green 0x80,
          // blue 0x00, white 0x10.
          txBuf[txIdx++] = (byte)(dev.currentColor>>24&0xff); // white
          if( dev.lightOn == true ) txBuf[txIdx++]=1; else txBuf[txIdx++]=0;
          break;
        }
        case LED_SEND_DEFAULT_COLOR:
        {
          // Sends startColor, not currentColor, and sends all four channels as zero when the light
          // is off.
          txBuf[txIdx++] = 18;
          if( dev.lightOn == true )
          {
            txBuf[txIdx++] = (byte)(dev.startColor>>16&0xff); // red
            txBuf[txIdx++] = (byte)(dev.startColor>>8 &0xff); // green
            txBuf[txIdx++] = (byte)(dev.startColor&0xff);     // blue
            txBuf[txIdx++] = (byte)(dev.startColor>>24&0xff); // white
          }
          else
          {
            txBuf[txIdx++] = 0; // red
            txBuf[txIdx++] = 0; // green
            txBuf[txIdx++] = 0; // blue
            txBuf[txIdx++] = 0; // white
          }
          break;
        }
        case LED_SEND_FADE_TO_COLOR:
        {
          // Like LED_SEND_COLOR but with the two-byte big-endian fade time appended.
          txBuf[txIdx++] = 19;
          txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); // red
          txBuf[txIdx++] = (byte)(dev.currentColor>>8 &0xff); // green
          txBuf[txIdx++] = (byte)(dev.currentColor&0xff);     // blue
          txBuf[txIdx++] = (byte)(dev.currentColor>>24&0xff); // white
          if( dev.lightOn == true ) txBuf[txIdx++]=1; else txBuf[txIdx++]=0;
          txBuf[txIdx++] = (byte)((dev.fadeTimeout>>8)&0xff);
          txBuf[txIdx++] = (byte)(dev.fadeTimeout&0xff);
          break;
        }
        case LED_GET_DEV_INFO:
        {
          txBuf[txIdx++] = (byte)0x81;
          break;
        }
        case THERMO_GET_TEMPERATURE:
        {
          txBuf[txIdx++] = (byte)0x82;
          break;
        }
        case LED_GET_STATE:
        {
          txBuf[txIdx++] = (byte)0x92;
          break;
        }

        case LED_SEND_RED_CHANNEL:
        {
          // Each single-channel command sends one byte taken from the same position in
          // currentColor that the full color command uses.
          txBuf[txIdx++] = 21;
          txBuf[txIdx++] = (byte)(dev.currentColor>>16&0xff); // red
          break;
        }
        case LED_SEND_GREEN_CHANNEL:
        {
          txBuf[txIdx++] = 22;
          txBuf[txIdx++] = (byte)(dev.currentColor>>8&0xff); // green
          break;
        }
        case LED_SEND_BLUE_CHANNEL:
        {
          txBuf[txIdx++] = 23;
          txBuf[txIdx++] = (byte)(dev.currentColor&0xff); // blue
          break;
        }
        case LED_SEND_WHITE_CHANNEL:
        {
          txBuf[txIdx++] = 24;
          txBuf[txIdx++] = (byte)(dev.currentColor>>24&0xff); // white
          break;
        }

        case GATE_SET_OUTPUT_FOR_SPECIFIC_TIME_THEN_NEGATE:
        {
          int outputNo, outputState, outputTimeout;
          if( exParameters != null )
          {
            // Integer.decode accepts decimal, 0x hex or # hex text. A missing key throws, and the
            // outer catch then logs it and nothing is sent.
            outputNo = Integer.decode( exParameters.get( "outputNo" ) );
            outputState = Integer.decode( exParameters.get( "outputState" ) );
            outputTimeout = Integer.decode( exParameters.get( "outputTimeout" ) );
          }
          else
          {
            // With no parameters the command drives output 0 to state 1 with a timeout of 20.
            outputNo = 0;
            outputState = 1;
            outputTimeout = 20;
          }
          txBuf[txIdx++] = 34;
          txBuf[txIdx++] = (byte)outputNo;
          txBuf[txIdx++] = (byte)outputState;
          // The timeout is sent big-endian in two bytes, so only its low 16 bits reach the device.
          txBuf[txIdx++] = (byte)( ( outputTimeout >> 8 ) & 0xff ); // OutputTime H
          txBuf[txIdx++] = (byte)( outputTimeout & 0xff );          // OutputTime L
          break;
        }
        case GATE_GET_INPUTS_STATE:
        {
          txBuf[txIdx++] = 35;
          break;
        }
        default:
        {
          Log.e( "CDeviceSender", "Blad - nieznana komenda!" );
          return;
        }
      }
      boolean error;
      int sendTriesLeft = 5;
      do
      {
        error = false;
        try
        {
          txDp.setLength(txIdx);
          udp.send(txDp);
        }
        catch( Exception ex )
        {
          Log.e( "", "CDeviceSender_innerLoop1: Exception while " + command.toString()+" host:"+dev.ip+" "+ ex.toString() );
          error = true;
        }
        if( command == EDeviceSenderCommand.THERMO_GET_TEMPERATURE )
        {
          sleep(100);
        }
        else
        {
          sleep(25); // TODO Dopracować czas oczekiwania
        }
        int receiveTriesLeft = 5;
        do
        {
          try
          {
            rxDp.setLength(rxBuf.length);
            udp.receive(rxDp);
            error = false;
          }
          catch( Exception ex )
          {
            Log.e( "", "CDeviceSender_innerLoop2: Exception while " + command.toString()+" host:"+dev.ip+" " + ex.toString() );
            error = true;
          }
        }
        while( --receiveTriesLeft > 0 && transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true );
      }
      while( --sendTriesLeft > 0 && transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true );
      if( error == true ) rxError = true;
      switch( command )
      {
        case LED_GET_STATE:
        {
          // Reply layout: bytes 0-3 are the current R, G, B, W; byte 4 is the on flag; bytes 5-8
          // are the start R, G, B, W; bytes 9-14 are the MAC.
          if( rxDp.getLength() >= 15 && error == false )
          {
            synchronized( dev )
            {
              dev.commStatus = true;
              dev.commErrorCounter = 3;
              // kolor biezacy: R, G, B, W
              dev.currentColor = ((rxBuf[0]&0xff)<<16) | ((rxBuf[1]&0xff)<<8) | (rxBuf[2]&0xff) | ((rxBuf[3]&0xff)<<24);
              // The byte is signed, so flag values from 0x80 to 0xFF read as negative and switch
              // the light off.
              if( rxBuf[4] > 0 ) dev.lightOn = true; else dev.lightOn = false;
              // kolor startowy: R, G, B, W
              dev.startColor = ((rxBuf[8]&0xff)<<24) | ((rxBuf[5]&0xff)<<16) | ((rxBuf[6]&0xff)<<8) | (rxBuf[7]&0xff);
              // Formats the six MAC bytes as 12 lowercase hex digits, two per byte.
              String replyMac = String.format("%02x%02x%02x%02x%02x%02x", rxBuf[9], rxBuf[10], rxBuf[11], rxBuf[12], rxBuf[13], rxBuf[14] );
              if( dev.mac.length() == 0 ) dev.mac = replyMac;
              else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
          }
          break;
        }
        case LED_GET_DEV_INFO:
        {
          // Same handling as in sendReceiveV0, so a version 1 device can report that it speaks
          // version 0 and the next transaction switches encoders.
          if( rxDp.getLength() > 14 && error == false )
          {
            synchronized( dev )
            {
              dev.commStatus = true;
              dev.commErrorCounter = 3;
              if( rxBuf[0] == 'W' && rxBuf[1] == 'L' ) // czyli WiFiLedv0
              {
                dev.protocolVersion = 0;
                dev.numChannels = 3;
                String replyMac = getMacFromIllumiWiFiResponse( 6 );
                if( dev.mac.length() == 0 ) dev.mac = replyMac;
                else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
              }
              else if( rxBuf[0] == 'I' && rxBuf[1] == 'W' ) // czyli IlumiWiFi v1
              {
                dev.protocolVersion = 1;
                dev.numChannels = 4;
                String replyMac = getMacFromIllumiWiFiResponse( 6 );
                if( dev.mac.length() == 0 ) dev.mac = replyMac;
                else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
              }
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
          }
          break;
        }
        case GATE_GET_INPUTS_STATE:
        {
          if( rxDp.getLength() > 0 && error == false )
          {
            synchronized( dev )
            {
              dev.commStatus = true;
              dev.commErrorCounter = 3;
              // Byte 0 holds the input bits and bytes 1-6 the MAC.
              dev.gateInputsState = rxBuf[0];
              // Bit 0 wins over bit 1, so an input byte of 0x03 reads as closed. Neither bit set
              // means the gate is moving or the state is unknown.
              if( ( dev.gateInputsState & 0x01 ) > 0 ) dev.gateDevGateState = CDevice.EGateDevGateState.gdsClosed;  // aktywny jest zamkniety
              else if( ( dev.gateInputsState & 0x02 ) > 0 ) dev.gateDevGateState = CDevice.EGateDevGateState.gdsOpened;
              else
              {
                dev.gateDevGateState = CDevice.EGateDevGateState.gdsClosingOrOpening;  // zamknieta nie jest aktywana i otwarta nie jest aktywna wiec w trakcie zamykania albo otwierania lub inny problem
              }
              String replyMac = String.format("%02x%02x%02x%02x%02x%02x", rxBuf[1], rxBuf[2], rxBuf[3], rxBuf[4], rxBuf[5], rxBuf[6] );
              if( dev.mac.length() == 0 ) dev.mac = replyMac;
              else if( dev.mac.equals( replyMac ) == false ) dev.macMismatch = true;
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
          }
          break;
        }
        case THERMO_GET_TEMPERATURE:
        {
          if( rxDp.getLength() > 1 && error == false )
          {
            float tempGrad = (rxDp.getData()[1]&255) + (rxDp.getData()[0]&255) * 256;
            tempGrad /= 100.0;
            synchronized( dev )
            {
              dev.commStatus = true;
              dev.commErrorCounter = 3;
              dev.currentTemperature = tempGrad;
              dev.currentTemperatureValid = true;
            }
          }
          else
          {
            synchronized( dev )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else
              {
                dev.commStatus = false;
                dev.currentTemperatureValid = false;
              }
            }
          }
          break;
        }
        default:
        {
          // Same outcome rule as in sendReceiveV0: only a failed SURE transaction counts against
          // the device.
          synchronized( dev )
          {
            if( transactionType == CDeviceComm.EDeviceCommTransactionType.SURE && error == true )
            {
              if( dev.commErrorCounter > 0 ) dev.commErrorCounter--;
              else dev.commStatus = false;
            }
            else
            {
              dev.commErrorCounter = 3;
              dev.commStatus = true;
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.e( "CDeviceSender", ex.toString() );
    }
  }
  /**
   * Runs one command against dev, or against every member when dev is a group, choosing the
   * encoder from each target's protocolVersion.
   */
  void doSingleTransaction()
  {
    int i;
    if( dev.type == CDevice.EDevType.WIFILED_GROUP )
    {
      // Members are the devices whose groupId equals the group's sqlId; the whole list is scanned
      // and dev is left pointing at its last entry.
      int groupId = dev.sqlId;
      for( i=0; i<devicesList.size(); i++ )
      {
        dev = devicesList.get( i );
        // The lock on each member is held through the whole network exchange, and the nested
        // synchronized blocks in the send methods re-enter it. Other threads locking that device
        // wait until the exchange ends.
        synchronized( dev )
        {
          if( dev.groupId == groupId )
          {
            try
            {
              // Binds txBuf to the device address. sendReceive later sets the real length with
              // setLength, and a failed lookup leaves txDp null, so the send fails and the attempt
              // is treated as an error.
              txDp = new DatagramPacket( txBuf, txIdx, InetAddress.getByName( dev.ip ), dev.port );
            }
            catch( Exception ex )
            {
              txDp = null;
              Log.e( "", "CDeviceSender:run() " + ex.toString() );
            }
            rxError = false;
            // Any protocolVersion above 0 uses the version 1 encoding.
            if( dev.protocolVersion > 0 ) sendReceiveV1();
            else sendReceiveV0();
          }
        }
      }
    }
    else
    {
      try
      {
        txDp = new DatagramPacket( txBuf, txIdx, InetAddress.getByName( dev.ip ), dev.port );
      }
      catch( Exception ex )
      {
        txDp = null;
        Log.e( "", "CDeviceSender: " + ex.toString() );
      }
      rxError = false;
      if( dev.protocolVersion > 0 ) sendReceiveV1();
      else sendReceiveV0();
    }
  }
  @Override
  public void run()
  {
    // Runs at the highest thread priority.
    this.setPriority( Thread.MAX_PRIORITY );
    try
    {
      udp = new DatagramSocket();
      // This timeout bounds every receive attempt and so sets the retry timings in the send
      // methods.
      udp.setSoTimeout( 25 ); // TODO Dopracować czas oczekiwania
      rxDp = new DatagramPacket( rxBuf, rxBuf.length );
    }
    catch( Exception ex )
    {
      Log.e( "", "CDeviceSender:run()" + ex.toString() );
      // Without a socket no device is contacted and no device state changes.
      return;
    }
    // A null index list means single-device mode, with dev already set by the constructor.
    if( devicesIndexList == null )
    {
      doSingleTransaction();
    }
    else
    {
      int devicesListIndex;
      for( int i=0; i<devicesIndexList.size(); i++ )
      {
        devicesListIndex = devicesIndexList.get( i );
        dev = devicesList.get( devicesListIndex );
        // Devices are handled one at a time in list order, each reusing the same socket and
        // buffers.
        doSingleTransaction();
      }
    }
    // The socket is closed once every transaction has finished.
    if( udp != null ) udp.close();
  }
  /**
   * Commands the sender can encode. sendReceiveV0 handles only the first five: the three color
   * commands, LED_GET_DEV_INFO and THERMO_GET_TEMPERATURE.
   */
  public enum EDeviceSenderCommand
  {
    LED_SEND_COLOR,
    LED_SEND_DEFAULT_COLOR,
    LED_SEND_FADE_TO_COLOR,
    LED_GET_DEV_INFO,
    THERMO_GET_TEMPERATURE,
    LED_GET_STATE,
    GATE_SET_OUTPUT_FOR_SPECIFIC_TIME_THEN_NEGATE,
    GATE_GET_INPUTS_STATE,

    LED_SEND_RED_CHANNEL,
    LED_SEND_GREEN_CHANNEL,
    LED_SEND_BLUE_CHANNEL,
    LED_SEND_WHITE_CHANNEL
  }
}
