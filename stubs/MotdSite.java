// Stand-in for the MotD viewer's web sites (the MotD page, the version files and the viewer jars to
// download): a loopback HTTP server that serves the file at the request's URL path below FOLDER,
// whatever the host, a folder by its index.html, and 404 for anything else. The viewer, the Updater
// and the restarted viewer reach it as their HTTP proxy:
//   JAVA_TOOL_OPTIONS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT"
// Start: java stubs/MotdSite.java PORT FOLDER
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MotdSite {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isDirectory())
				file = new File(file, "index.html");
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			int status = file.isFile() ? 200 : 404;
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("MotD site stand-in on 127.0.0.1:" + args[0] + ", serving " + folder);
	}
}
