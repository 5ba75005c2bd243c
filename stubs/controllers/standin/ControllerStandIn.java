// Stand-in for the LED, four-output, gate and thermometer controllers that illumiWiFi drives by
// UDP, for a machine that has none. Each PORT:KIND argument is one device bound to 127.0.0.1 with
// its own state; every datagram changes that state the way the command means, is answered the way
// CDeviceSender parses the answer, and is printed as one line. Not part of the app's build.
//
//   java stubs/controllers/standin/ControllerStandIn.java [--temperature=21.5] PORT:KIND [PORT:KIND...]
//
// KIND: WL (3-channel LED, protocol 0), IW (RGBW LED, protocol 1), IO (four outputs, protocol 1),
// IG (gate, protocol 1), WT (thermometer).
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControllerStandIn extends Thread {

    static final int GATE_TRAVEL_MS = 3000;

    static double defaultTemperature = 21.5;

    public final int port;
    final String kind;
    final DatagramSocket socket;
    final byte[] mac;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    // current colour and on/off, start (default) colour, fade time
    public int red, green, blue, white;
    public boolean on = true;
    public int startRed, startGreen, startBlue, startWhite;
    public int fadeTime;
    public double temperature = defaultTemperature;
    // gate: bit 0 closed, bit 1 open, neither while it moves
    public boolean gateOpen;
    long gateMovingUntil;

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            if (arg.startsWith("--temperature=")) {
                defaultTemperature = Double.parseDouble(arg.substring("--temperature=".length()));
            } else {
                String[] portKind = arg.split(":");
                new ControllerStandIn(Integer.parseInt(portKind[0]), portKind[1]).start();
            }
        }
    }

    public ControllerStandIn(int port, String kind) throws SocketException {
        this.kind = kind;
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.port = socket.getLocalPort();
        this.mac = new byte[]{0x02, 0x1c, 0x57, 0x00, (byte) (port >> 8), (byte) port};
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[256];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                packet.setLength(buf.length);
                socket.receive(packet);
                byte[] reply = answer(buf, packet.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized byte[] answer(byte[] d, int length) {
        byte[] ack = {1};
        if (length == 0) {
            print("empty datagram");
            return null;
        }
        switch (d[0] & 0xff) {
            case 1:
            case 3:
                red = d[1] & 0xff;
                green = d[2] & 0xff;
                blue = d[3] & 0xff;
                if (d[0] == 3) {
                    fadeTime = ((d[4] & 0xff) << 8) | (d[5] & 0xff);
                }
                print((d[0] == 1 ? "COLOR" : "FADE_TO_COLOR") + " R=" + red + " G=" + green + " B=" + blue
                        + (d[0] == 3 ? " fade=" + fadeTime : ""));
                return ack;
            case 2:
                startRed = d[1] & 0xff;
                startGreen = d[2] & 0xff;
                startBlue = d[3] & 0xff;
                print("DEFAULT_COLOR R=" + startRed + " G=" + startGreen + " B=" + startBlue);
                return ack;
            case 17:
            case 19:
                red = d[1] & 0xff;
                green = d[2] & 0xff;
                blue = d[3] & 0xff;
                white = d[4] & 0xff;
                on = d[5] != 0;
                if (d[0] == 19) {
                    fadeTime = ((d[6] & 0xff) << 8) | (d[7] & 0xff);
                }
                print((d[0] == 17 ? "COLOR" : "FADE_TO_COLOR") + " R=" + red + " G=" + green + " B=" + blue
                        + " W=" + white + " on=" + (on ? 1 : 0) + (d[0] == 19 ? " fade=" + fadeTime : ""));
                return ack;
            case 18:
                startRed = d[1] & 0xff;
                startGreen = d[2] & 0xff;
                startBlue = d[3] & 0xff;
                startWhite = d[4] & 0xff;
                print("DEFAULT_COLOR R=" + startRed + " G=" + startGreen + " B=" + startBlue + " W=" + startWhite);
                return ack;
            case 21:
                red = d[1] & 0xff;
                print("CHANNEL R=" + red);
                return ack;
            case 22:
                green = d[1] & 0xff;
                print("CHANNEL G=" + green);
                return ack;
            case 23:
                blue = d[1] & 0xff;
                print("CHANNEL B=" + blue);
                return ack;
            case 24:
                white = d[1] & 0xff;
                print("CHANNEL W=" + white);
                return ack;
            case 34:
                if (System.currentTimeMillis() >= gateMovingUntil) {
                    gateOpen = !gateOpen;
                    gateMovingUntil = System.currentTimeMillis() + GATE_TRAVEL_MS;
                }
                print("GATE_PULSE output=" + d[1] + " state=" + d[2] + " time=" + (((d[3] & 0xff) << 8) | (d[4] & 0xff))
                        + " -> " + (gateOpen ? "opening" : "closing"));
                return ack;
            case 35: {
                int inputs = System.currentTimeMillis() < gateMovingUntil ? 0 : (gateOpen ? 2 : 1);
                print("GATE_INPUTS -> " + inputs);
                byte[] reply = new byte[7];
                reply[0] = (byte) inputs;
                System.arraycopy(mac, 0, reply, 1, 6);
                return reply;
            }
            case 0x92: {
                print("GET_STATE -> R=" + red + " G=" + green + " B=" + blue + " W=" + white + " on=" + (on ? 1 : 0));
                byte[] reply = {(byte) red, (byte) green, (byte) blue, (byte) white, (byte) (on ? 1 : 0),
                        (byte) startRed, (byte) startGreen, (byte) startBlue, (byte) startWhite, 0, 0, 0, 0, 0, 0};
                System.arraycopy(mac, 0, reply, 9, 6);
                return reply;
            }
            case 0x81: {
                print("GET_DEV_INFO -> " + kind);
                byte[] reply = new byte[18];
                reply[0] = (byte) kind.charAt(0);
                reply[1] = (byte) kind.charAt(1);
                byte[] macText = String.format("%02x%02x%02x%02x%02x%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]).getBytes();
                System.arraycopy(macText, 0, reply, 6, 12);
                return reply;
            }
            case 0x82: {
                int hundredths = (int) Math.round(temperature * 100);
                print("GET_TEMPERATURE -> " + hundredths);
                return new byte[]{(byte) (hundredths >> 8), (byte) hundredths};
            }
            default:
                print("unknown command " + (d[0] & 0xff));
                return null;
        }
    }

    void print(String what) {
        String line = port + " " + kind + " " + what;
        lines.add(line);
        System.out.println(line);
    }
}
