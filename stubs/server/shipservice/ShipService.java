// Replacement for the ship service behind GlobalConst's three URLs (genxml_v4_1.php, namev60.php
// and get_ship_data_v4_1.php), which can't be reached here: a small HTTP server, HTTPS for the detail,
// that computes each answer from the request and the ships in stubs/ships.tsv. See stubs/ in README.md.
package shipservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShipService {
	private static final List<String> MARKER = Arrays.asList("name", "mmsi", "update_date", "update_time", "lat",
			"lng", "speed", "course", "ship_type");
	private static final char[] PASSWORD = "shipmap".toCharArray();
	private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	private final HttpServer mServer;
	private final HttpsServer mSecureServer;
	private final List<Map<String, String>> mShips = new ArrayList<>();
	private final String mAuthorization;

	/**
	 * Serves the ships of the data file on host:port, and the detail, which asks for these credentials,
	 * over HTTPS on host:securePort with the key in the PKCS12 file keys, whose password is "shipmap".
	 */
	public static ShipService start(String host, int port, int securePort, Path keys, String credentials, Path data)
			throws Exception {
		return new ShipService(host, port, securePort, keys, credentials, data);
	}

	private ShipService(String host, int port, int securePort, Path keys, String credentials, Path data)
			throws Exception {
		List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t");
			Map<String, String> ship = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++) {
				ship.put(header[i], values[i]);
			}
			mShips.add(ship);
		}
		mAuthorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
		mServer.createContext("/genxml_v4_1.php", handler(this::track));
		mServer.createContext("/namev60.php", handler(this::search));
		mSecureServer = HttpsServer.create(new InetSocketAddress(host, securePort), 0);
		mSecureServer.setHttpsConfigurator(new HttpsConfigurator(secure(keys)));
		mSecureServer.createContext("/ship_media/ship_photos/get_ship_data_v4_1.php", this::detail);
		mServer.start();
		mSecureServer.start();
	}

	/** The key and certificate in the PKCS12 file keys, whose password is "shipmap". */
	public static KeyStore keys(Path keys) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	/** TLS with the key in the PKCS12 file keys. */
	private static SSLContext secure(Path keys) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys(keys), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public void stop() {
		mServer.stop(0);
		mSecureServer.stop(0);
	}

	private interface Answer {
		String answer(Map<String, String> query);
	}

	private static HttpHandler handler(Answer answer) {
		return exchange -> reply(exchange, 200, answer.answer(query(exchange)));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The ships inside the query's bounds that were seen within windowMinutes. */
	private List<Map<String, String>> inside(Map<String, String> query, double windowMinutes) {
		double slat = number(query, "slat"), wlng = number(query, "wlng");
		double nlat = number(query, "nlat"), elng = number(query, "elng");
		List<Map<String, String>> ships = new ArrayList<>();
		for (Map<String, String> ship : mShips) {
			double lat = number(ship, "lat"), lng = number(ship, "lng");
			if (lat >= slat && lat <= nlat && lng >= wlng && lng <= elng && number(ship, "age_minutes") <= windowMinutes) {
				ships.add(ship);
			}
		}
		return ships;
	}

	/** Cells holding more than max_ships_in_area ships give one area at the cell's centre. */
	private String track(Map<String, String> query) {
		int columns = (int) number(query, "horizontal_divide"), rows = (int) number(query, "vertical_divide");
		int max = (int) number(query, "max_ships_in_area");
		double slat = number(query, "slat"), wlng = number(query, "wlng");
		double height = number(query, "nlat") - slat, width = number(query, "elng") - wlng;
		Map<Integer, List<Map<String, String>>> cells = new LinkedHashMap<>();
		for (Map<String, String> ship : inside(query, number(query, "timewindow"))) {
			int column = Math.min(columns - 1, (int) ((number(ship, "lng") - wlng) / width * columns));
			int row = Math.min(rows - 1, (int) ((number(ship, "lat") - slat) / height * rows));
			cells.computeIfAbsent(row * columns + column, cell -> new ArrayList<>()).add(ship);
		}
		StringBuilder xml = new StringBuilder(PROLOG + "<markers>\n");
		for (Map.Entry<Integer, List<Map<String, String>>> cell : cells.entrySet()) {
			List<Map<String, String>> ships = cell.getValue();
			if (ships.size() > max) {
				int row = cell.getKey() / columns, column = cell.getKey() % columns;
				xml.append("<ship_area_info lat=\"").append(slat + (row + 0.5) * height / rows)
						.append("\" lng=\"").append(wlng + (column + 0.5) * width / columns)
						.append("\" number_of_ships_in_area=\"").append(ships.size())
						.append("\" ship_area_info=\"1\"/>\n");
			} else {
				for (Map<String, String> ship : ships) {
					xml.append("<marker").append(attributes(withTimes(ship), MARKER)).append("/>\n");
				}
			}
		}
		return xml.append("</markers>\n").toString();
	}

	/** Name containing the text in any case, or MMSI or IMO starting with it; timewindow in days. */
	private String search(Map<String, String> query) {
		String text = query.getOrDefault("searchtext", "");
		int left = (int) number(query, "maxshipreturned");
		StringBuilder xml = new StringBuilder(PROLOG + "<markers>\n");
		for (Map<String, String> ship : inside(query, number(query, "timewindow") * 24 * 60)) {
			boolean match = ship.get("name").toLowerCase().contains(text.toLowerCase())
					|| ship.get("mmsi").startsWith(text) || ship.get("IMO").startsWith(text);
			if (match && left-- > 0) {
				Map<String, String> row = withTimes(ship);
				xml.append("<marker").append(attributes(row, row.keySet())).append("/>\n");
			}
		}
		return xml.append("</markers>\n").toString();
	}

	private void detail(HttpExchange exchange) throws IOException {
		if (!mAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "Unauthorized");
			return;
		}
		String mmsi = query(exchange).get("mmsi");
		StringBuilder xml = new StringBuilder(PROLOG + "<ship_data>\n");
		for (Map<String, String> ship : mShips) {
			if (ship.get("mmsi").equals(mmsi)) {
				Map<String, String> info = withTimes(ship);
				info.put("ship_name", info.remove("name"));
				info.put("length", String.valueOf((int) (number(ship, "to_bow") + number(ship, "to_stern"))));
				info.put("breadth", String.valueOf((int) (number(ship, "to_port") + number(ship, "to_starboard"))));
				info.put("unix_time_difference", String.valueOf((long) number(ship, "age_minutes") * 60));
				xml.append("<ship_info").append(attributes(info, info.keySet())).append("/>\n");
			}
		}
		reply(exchange, 200, xml.append("</ship_data>\n").toString());
	}

	/** The ship's columns less its age, with update_date and update_time: now less the age. */
	private static Map<String, String> withTimes(Map<String, String> ship) {
		Map<String, String> row = new LinkedHashMap<>(ship);
		ZonedDateTime update = ZonedDateTime.now(ZoneOffset.UTC).minusMinutes((long) number(row, "age_minutes"));
		row.remove("age_minutes");
		row.put("update_date", update.format(DateTimeFormatter.ISO_LOCAL_DATE));
		row.put("update_time", update.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		return row;
	}

	private static String attributes(Map<String, String> values, Collection<String> names) {
		StringBuilder xml = new StringBuilder();
		for (String name : names) {
			String value = values.get(name).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;");
			xml.append(' ').append(name).append("=\"").append(value).append('"');
		}
		return xml.toString();
	}

	private static double number(Map<String, String> values, String key) {
		return Double.parseDouble(values.get(key));
	}
}
