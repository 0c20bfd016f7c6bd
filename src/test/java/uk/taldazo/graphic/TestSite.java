package uk.taldazo.graphic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import uk.taldazo.graphic.classes.UploadedFile;

/**
 * The site in Jetty as mvn jetty:run serves it, from src/main/webapp at /, on a free port of
 * localhost, and the requests that the tests make of it.
 */
public class TestSite
{
	private static Server server;
	private static int port;
	
	public static class Response
	{
		public int status;
		public String path;
		public String type;
		public byte[] body;
		
		public String text()
		{
			return new String(body, StandardCharsets.UTF_8);
		} // end text
	} // end Response
	
	public static synchronized void start() throws Exception
	{
		if(server != null)
		{
			return;
		} // end if
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		port = connector.getLocalPort();
	} // end start
	
	public static Response get(String path) throws IOException
	{
		return send(path, null, null);
	} // end get
	
	/**
	 * Posts a form of names and values, in turn.
	 */
	public static Response post(String path, Object... namesAndValues) throws IOException
	{
		StringBuilder form = new StringBuilder();
		for(int i = 0; i < namesAndValues.length; i += 2)
		{
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
		} // end for
		return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	} // end post
	
	/**
	 * Posts the file to UploadFile as the part "file" of a multipart form, with the field "folder".
	 */
	public static Response upload(String folder, String filename, String contentType, byte[] data) throws IOException
	{
		String boundary = "graphicTestBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\n" + folder + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send("/admin/upload-file", "multipart/form-data; boundary=" + boundary, body.toByteArray());
	} // end upload
	
	/**
	 * GET without a body, else POST; redirects are followed.
	 */
	private static Response send(String path, String contentType, byte[] body) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if(body != null)
		{
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try(OutputStream out = conn.getOutputStream())
			{
				out.write(body);
			} // end try
		} // end if
		Response response = new Response();
		response.status = conn.getResponseCode();
		response.path = conn.getURL().getFile();
		response.type = conn.getContentType();
		InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream();
		response.body = in == null ? new byte[0] : UploadedFile.getBytes(in);
		return response;
	} // end send
} // end TestSite
