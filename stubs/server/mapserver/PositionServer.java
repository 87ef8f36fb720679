// Stand-in for the map library's positioning server: DataPackage frames over TCP on a free loopback port; the position from the scanned access points' signal strengths and their known places (stubs/data/map/aps.json).
package mapserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualerix.location.core.DataPackage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Request: TYPE_LOCATE with "CellId,Lac" then lines "BSSID,dBm". Answer: TYPE_LOCATE with "floor,x,y" (the floor
 * of the strongest known access point; the centroid of that floor's access points weighted by received power),
 * or TYPE_NO_LOCATION with the reason.
 */
public class PositionServer {

	private static PositionServer running;

	private final ServerSocket server;
	/** BSSID -> {floor, x, y} */
	private final Map<String, JsonObject> accessPoints = new HashMap<String, JsonObject>();
	/** the cell of the last request */
	public volatile String lastCell;

	/** Starts once per class loader and points ConfigInfo's settings at itself. */
	public static synchronized PositionServer start() throws IOException {
		if (running == null)
			running = new PositionServer();
		return running;
	}

	private PositionServer() throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data/map/aps.json"), "UTF-8");
		for (JsonElement ap : JsonParser.parseReader(in).getAsJsonArray())
			accessPoints.put(ap.getAsJsonObject().get("bssid").getAsString(), ap.getAsJsonObject());
		in.close();
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("qualerix.loc.wlanIp", "127.0.0.1");
		System.setProperty("qualerix.loc.lanIp", "127.0.0.1");
		System.setProperty("qualerix.loc.port", String.valueOf(server.getLocalPort()));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Socket socket = server.accept();
						serve(socket);
						socket.close();
					} catch (IOException e) {
						System.out.println("positioning server: " + e);
					}
				}
			}
		}, "PositionServer");
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] header = new byte[8];
		in.readFully(header);
		byte[] body = new byte[DataPackage.bytes2int(header, 4)];
		in.readFully(body);
		DataPackage answer = DataPackage.bytes2int(header, 0) == DataPackage.TYPE_LOCATE ? locate(new String(body, "UTF-8"))
				: new DataPackage(DataPackage.TYPE_NO_LOCATION, "unknown request type".getBytes("UTF-8"));
		socket.getOutputStream().write(answer.Data);
		socket.getOutputStream().flush();
	}

	private DataPackage locate(String request) throws IOException {
		String[] lines = request.split("\n");
		lastCell = lines[0];
		JsonObject strongest = null;
		int strongestLevel = Integer.MIN_VALUE;
		Map<JsonObject, Integer> heard = new HashMap<JsonObject, Integer>();
		for (int i = 1; i < lines.length; i++) {
			String[] ap = lines[i].split(",");
			JsonObject known = accessPoints.get(ap[0]);
			if (known == null)
				continue;
			int level = Integer.parseInt(ap[1]);
			heard.put(known, level);
			if (level > strongestLevel) {
				strongest = known;
				strongestLevel = level;
			}
		}
		if (strongest == null)
			return new DataPackage(DataPackage.TYPE_NO_LOCATION, "no known access point".getBytes("UTF-8"));
		String floor = strongest.get("floor").getAsString();
		double x = 0, y = 0, weights = 0;
		for (Map.Entry<JsonObject, Integer> e : heard.entrySet()) {
			if (!floor.equals(e.getKey().get("floor").getAsString()))
				continue;
			// received power in mW; falls with the square of the distance
			double w = Math.pow(10, e.getValue() / 10.0);
			x += w * e.getKey().get("x").getAsDouble();
			y += w * e.getKey().get("y").getAsDouble();
			weights += w;
		}
		String position = String.format(Locale.US, "%s,%.2f,%.2f", floor, x / weights, y / weights);
		return new DataPackage(DataPackage.TYPE_LOCATE, position.getBytes("UTF-8"));
	}
}
