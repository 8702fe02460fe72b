package org.cymeren.evreza.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the license server, on localhost: it refuses every activation key.
 * /checkActivate answers 403 (no such activation key), /activate 404 (key invalid).
 */
public class LicenseServer {

	//-------------------------------------------------------------------
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/checkActivate", exchange -> refuse(exchange, 403));
		server.createContext("/activate", exchange -> refuse(exchange, 404));
		server.start();
		return server.getAddress().getPort();
	}

	//-------------------------------------------------------------------
	private static void refuse(HttpExchange exchange, int status) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.readAllBytes();
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	//-------------------------------------------------------------------
	public static void main(String[] args) throws IOException {
		System.out.println("License server stand-in on port "+start(Integer.parseInt(args[0])));
	}

}
