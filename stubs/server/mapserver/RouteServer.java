// Stand-in for the map library's routing service: shortest paths over each floor's road network (stubs/data/map/roads.json) with the route line and turn directions, over HTTP on a free loopback port.
package mapserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** GET /route/{floor}/solve?stops=x,y;x,y answers as com.esri.core.tasks.ags.na.RoutingTask reads it. */
public class RouteServer {

	private static RouteServer running;

	private final HttpServer server;
	private final JsonObject networks;

	/** Starts once per class loader and points qualerix.route.url at itself. */
	public static synchronized RouteServer start() throws IOException {
		if (running == null)
			running = new RouteServer();
		return running;
	}

	private RouteServer() throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data/map/roads.json"), "UTF-8");
		networks = JsonParser.parseReader(in).getAsJsonObject();
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/route/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		System.setProperty("qualerix.route.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/route/");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		int code = 200;
		if (path.length != 4 || !"solve".equals(path[3]) || !networks.has(path[2])) {
			code = 404;
			// This stub puts each error under "error" as a plain string beside an HTTP 404 or 400
			// status, whereas an ArcGIS REST service reports an error as an object with a numeric
			// code and a message under that key.
			body.put("error", "no road network at " + exchange.getRequestURI().getPath());
		} else if (query == null || !query.startsWith("stops=")) {
			code = 400;
			body.put("error", "stops missing");
		} else {
			try {
				List<double[]> stops = new ArrayList<double[]>();
				for (String s : URLDecoder.decode(query.substring(6), "UTF-8").split(";")) {
					String[] xy = s.split(",");
					double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
					if (Double.isNaN(x) || Double.isNaN(y))
						throw new IllegalArgumentException("stop without a place: " + s);
					stops.add(new double[] { x, y });
				}
				if (stops.size() < 2)
					throw new IllegalArgumentException("two stops needed");
				List<double[]> line = solve(networks.getAsJsonObject(path[2]), stops);
				Map<String, Object> route = new LinkedHashMap<String, Object>();
				route.put("line", line);
				route.put("directions", directions(line));
				body.put("messages", Arrays.asList("floor " + path[2] + ": " + stops.size() + " stops, "
						+ Math.round(length(line, 0, line.size() - 1)) + " m"));
				body.put("routes", Arrays.asList(route));
			} catch (IllegalArgumentException e) {
				code = 400;
				body.put("error", e.getMessage());
			}
		}
		byte[] bytes = new Gson().toJson(body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Each stop joins the network at the nearest point of the nearest road; shortest path through the stops in turn. */
	private static List<double[]> solve(JsonObject network, List<double[]> stops) {
		List<double[]> nodes = new ArrayList<double[]>();
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (Map.Entry<String, JsonElement> e : network.getAsJsonObject("nodes").entrySet()) {
			JsonArray xy = e.getValue().getAsJsonArray();
			ids.put(e.getKey(), nodes.size());
			nodes.add(new double[] { xy.get(0).getAsDouble(), xy.get(1).getAsDouble() });
		}
		List<int[]> edges = new ArrayList<int[]>();
		for (JsonElement e : network.getAsJsonArray("edges"))
			edges.add(new int[] { ids.get(e.getAsJsonArray().get(0).getAsString()), ids.get(e.getAsJsonArray().get(1).getAsString()) });
		// snap each stop, splitting its road at the snapped point
		int[] stopIds = new int[stops.size()];
		for (int s = 0; s < stops.size(); s++) {
			double[] p = stops.get(s);
			int best = -1;
			double bestD = Double.MAX_VALUE, bestT = 0;
			for (int i = 0; i < edges.size(); i++) {
				double[] a = nodes.get(edges.get(i)[0]), b = nodes.get(edges.get(i)[1]);
				double dx = b[0] - a[0], dy = b[1] - a[1];
				double t = Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy)));
				double d = Math.hypot(a[0] + t * dx - p[0], a[1] + t * dy - p[1]);
				if (d < bestD) {
					bestD = d;
					best = i;
					bestT = t;
				}
			}
			int[] edge = edges.remove(best);
			double[] a = nodes.get(edge[0]), b = nodes.get(edge[1]);
			stopIds[s] = nodes.size();
			nodes.add(new double[] { a[0] + bestT * (b[0] - a[0]), a[1] + bestT * (b[1] - a[1]) });
			edges.add(new int[] { edge[0], stopIds[s] });
			edges.add(new int[] { stopIds[s], edge[1] });
		}
		List<double[]> line = new ArrayList<double[]>();
		for (int s = 0; s + 1 < stops.size(); s++)
			for (int id : shortestPath(nodes, edges, stopIds[s], stopIds[s + 1])) {
				double[] p = nodes.get(id);
				double[] last = line.isEmpty() ? null : line.get(line.size() - 1);
				if (last == null || last[0] != p[0] || last[1] != p[1])
					line.add(p);
			}
		return line;
	}

	/** Dijkstra over the roads' lengths */
	private static List<Integer> shortestPath(List<double[]> nodes, List<int[]> edges, int from, int to) {
		int n = nodes.size();
		double[] dist = new double[n];
		int[] prev = new int[n];
		boolean[] done = new boolean[n];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		dist[from] = 0;
		for (int round = 0; round < n; round++) {
			int u = -1;
			for (int i = 0; i < n; i++)
				if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u]))
					u = i;
			if (u < 0 || u == to)
				break;
			done[u] = true;
			for (int[] e : edges) {
				int v = e[0] == u ? e[1] : e[1] == u ? e[0] : -1;
				if (v < 0)
					continue;
				double d = dist[u] + Math.hypot(nodes.get(v)[0] - nodes.get(u)[0], nodes.get(v)[1] - nodes.get(u)[1]);
				if (d < dist[v]) {
					dist[v] = d;
					prev[v] = u;
				}
			}
		}
		if (dist[to] == Double.MAX_VALUE)
			throw new IllegalArgumentException("no route between the stops");
		List<Integer> path = new ArrayList<Integer>();
		for (int v = to; v >= 0; v = prev[v])
			path.add(0, v);
		return path;
	}

	/** DEPART, then a direction at each turn of more than 30 degrees, then STOP; lengths in km */
	private static List<Map<String, Object>> directions(List<double[]> line) {
		List<Map<String, Object>> directions = new ArrayList<Map<String, Object>>();
		String maneuver = "DEPART";
		int start = 0;
		for (int i = 1; i < line.size(); i++) {
			String next = null;
			if (i < line.size() - 1) {
				double[] a = line.get(i - 1), b = line.get(i), c = line.get(i + 1);
				double ux = b[0] - a[0], uy = b[1] - a[1], vx = c[0] - b[0], vy = c[1] - b[1];
				double turn = Math.toDegrees(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy));
				if (Math.abs(turn) > 150)
					next = "U_TURN";
				else if (turn > 30)
					next = "TURN_LEFT";
				else if (turn < -30)
					next = "TURN_RIGHT";
			}
			if (next != null || i == line.size() - 1) {
				double m = length(line, start, i);
				String text = ("DEPART".equals(maneuver) ? "Start" : "U_TURN".equals(maneuver) ? "Turn around"
						: "TURN_LEFT".equals(maneuver) ? "Turn left" : "Turn right") + ", go " + Math.round(m) + " m";
				directions.add(direction(maneuver, text, m, line.subList(start, i + 1)));
				maneuver = next;
				start = i;
			}
		}
		// a line of one point is empty, so the arrival is a line of no length
		double[] end = line.get(line.size() - 1);
		directions.add(direction("STOP", "Arrive at the destination", 0, Arrays.asList(end, end)));
		return directions;
	}

	private static Map<String, Object> direction(String maneuver, String text, double metres, List<double[]> path) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("maneuver", maneuver);
		d.put("text", text);
		d.put("length", metres / 1000);
		d.put("path", new ArrayList<double[]>(path));
		return d;
	}

	private static double length(List<double[]> line, int from, int to) {
		double m = 0;
		for (int i = from; i < to; i++)
			m += Math.hypot(line.get(i + 1)[0] - line.get(i)[0], line.get(i + 1)[1] - line.get(i)[1]);
		return m;
	}
}
