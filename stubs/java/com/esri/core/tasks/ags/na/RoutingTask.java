// Stand-in for ArcGIS Runtime for Android 10.x RoutingTask: asks the routing service at its url over HTTP and builds the result from its JSON answer.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RoutingTask {

	private final String url;

	/**
	 * The credentials are ignored here, unlike ArcGIS, which uses them to sign in to a secured
	 * routing service.
	 */
	public RoutingTask(String url, Object credentials) {
		this.url = url;
	}

	/**
	 * GET url/solve?stops=x,y;x,y answers {"messages":[..], "routes":[{"line":[[x,y],..],
	 * "directions":[{"maneuver","text","length","path"}]}]}, or an HTTP error with {"error": message}.
	 */
	public RoutingResult solve(RoutingParameters parameters) throws Exception {
		StringBuilder stops = new StringBuilder();
		for (Graphic stop : parameters.getStops().getFeatures()) {
			Point p = (Point) stop.getGeometry();
			stops.append(stops.length() > 0 ? ";" : "").append(p.getX()).append(',').append(p.getY());
		}
		// This stub calls a plain /solve endpoint with the stops in the query string, not the
		// ArcGIS Server network analysis REST request.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/solve?stops="
				+ URLEncoder.encode(stops.toString(), "UTF-8")).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(10000);
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		JsonObject answer;
		try {
			answer = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
		if (code != 200)
			throw new Exception("routing service " + code + ": " + answer.get("error").getAsString());
		List<NAMessage> messages = new ArrayList<NAMessage>();
		for (JsonElement m : answer.getAsJsonArray("messages"))
			messages.add(new NAMessage(m.getAsString()));
		List<Route> routes = new ArrayList<Route>();
		for (JsonElement r : answer.getAsJsonArray("routes")) {
			JsonObject route = r.getAsJsonObject();
			List<RoutingDirection> directions = new ArrayList<RoutingDirection>();
			for (JsonElement d : route.getAsJsonArray("directions")) {
				JsonObject direction = d.getAsJsonObject();
				directions.add(new RoutingDirection(
						RoutingDirection.Maneuver.valueOf(direction.get("maneuver").getAsString()),
						polyline(direction.getAsJsonArray("path")), direction.get("text").getAsString(),
						direction.get("length").getAsDouble()));
			}
			routes.add(new Route(new Graphic(polyline(route.getAsJsonArray("line")), null), directions));
		}
		return new RoutingResult(routes, messages);
	}

	private static Polyline polyline(JsonArray points) {
		Polyline line = new Polyline();
		for (int i = 0; i < points.size(); i++) {
			JsonArray xy = points.get(i).getAsJsonArray();
			Point p = new Point(xy.get(0).getAsDouble(), xy.get(1).getAsDouble());
			if (i == 0)
				line.startPath(p);
			else
				line.lineTo(p);
		}
		return line;
	}
}
