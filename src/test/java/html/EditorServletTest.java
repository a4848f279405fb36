/*
 * Starts Jetty once for the whole class on a port the system picks, runs the webapp under
 * src/main/webapp, and requests editor files over real HTTP connections. Each response body is
 * compared with the same file read from the classpath under resources/tiny_mce, relative to the
 * package of class editor. The static server and base URL are set up by start before any test runs
 * and are shared by all tests. The tests check the content type and charset, Last-Modified,
 * serving from the cache (seen through log messages), gzip only when it is accepted, images sent
 * byte for byte, 304 and 404.
 */
package html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet as web.xml maps it, deployed in Jetty on a free port.
 */
public class EditorServletTest
{
    private static Server server;
    /**
     * Set in start to the local port plus the /html.editor path, so every request path starts with
     * it.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new Server(0);
        // The context is rooted at "/", so request paths are the servlet path alone, as in web.xml
        // under src/main/webapp.
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/html.editor";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /**
     * Only opens the connection. The request goes out at the first getResponseCode or
     * getInputStream call, so the header has to be set here first. With a null header, value is
     * ignored.
     */
    private static HttpURLConnection get(String path, String header, String value) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (header != null)
        {
            conn.setRequestProperty(header, value);
        }
        return conn;
    }

    /**
     * Reads to end of stream and closes it. Callers pass the raw stream or a GZIPInputStream
     * wrapping it.
     */
    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len;
        while ((len = in.read(buff)) != -1)
        {
            out.write(buff, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] file(String path) throws IOException
    {
        // path must begin with "/": for example, "/tiny_mce.js" resolves to
        // resources/tiny_mce/tiny_mce.js next to editor's package.
        return read(editor.class.getResourceAsStream("resources/tiny_mce" + path));
    }

    @Test
    public void textFileIsServedWithTypeCharsetDateAndThenFromCache() throws Exception
    {
        final List<String> messages = new ArrayList<String>();
        // The "palio" logger is raised to FINE because debug messages are logged at that level,
        // and at the default level they would be dropped before they reach the handler.
        java.util.logging.Logger log = java.util.logging.Logger.getLogger("palio");
        log.setLevel(Level.FINE);
        log.addHandler(new Handler()
        {
            public void publish(LogRecord record) { messages.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });

        HttpURLConnection conn = get("/tiny_mce.js", null, null);
        assertEquals(200, conn.getResponseCode());
        assertEquals("text/javascript; charset=UTF-8", conn.getContentType());
        // The expected value is midnight in the JVM's default time zone, a whole second, so it
        // survives HTTP's second-resolution date header.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-05-14").getTime(), conn.getLastModified());
        // No Accept-Encoding was set on this request, so the body must come back plain.
        assertNull(conn.getHeaderField("Content-Encoding"));
        // The file has one line and no newline; the servlet ends each line with one.
        assertEquals(new String(file("/tiny_mce.js"), StandardCharsets.UTF_8) + "\n", new String(read(conn.getInputStream()), StandardCharsets.UTF_8));

        // The second request for the same path must be answered from the cache, which the debug
        // message "cache get: /tiny_mce.js" proves.
        assertEquals(200, get("/tiny_mce.js", null, null).getResponseCode());
        assertTrue(messages.contains("cache get: /tiny_mce.js"));
    }

    @Test
    public void textFileIsGzippedWhenAccepted() throws Exception
    {
        // The list mixes encodings and writes GZIP in capitals, so gzip must be matched among
        // several encodings and regardless of case.
        HttpURLConnection conn = get("/themes/advanced/editor_template.js", "Accept-Encoding", "deflate, GZIP");
        assertEquals("gzip", conn.getHeaderField("Content-Encoding"));
        assertEquals("text/javascript; charset=UTF-8", conn.getContentType());
        assertEquals(new String(file("/themes/advanced/editor_template.js"), StandardCharsets.UTF_8) + "\n", new String(read(new GZIPInputStream(conn.getInputStream())), StandardCharsets.UTF_8));

        // A configured charset other than the platform's UTF-8 is the one the gzipped bytes use.
        System.setProperty("palio.charset", "ISO-8859-1");
        try
        {
            conn = get("/langs/latin.js", "Accept-Encoding", "gzip");
            assertEquals("text/javascript; charset=ISO-8859-1", conn.getContentType());
            // The file is read as UTF-8 and the response is decoded as ISO-8859-1, so each
            // character must be re-encoded into the configured charset.
            assertEquals(new String(file("/langs/latin.js"), StandardCharsets.UTF_8), new String(read(new GZIPInputStream(conn.getInputStream())), StandardCharsets.ISO_8859_1));
        }
        finally
        {
            System.clearProperty("palio.charset");
        }
    }

    @Test
    public void imageIsServedAsItsBytes() throws Exception
    {
        // gzip is accepted here, yet the image must come back without Content-Encoding and byte
        // for byte.
        HttpURLConnection conn = get("/themes/advanced/img/icons.gif", "Accept-Encoding", "gzip");
        assertEquals(200, conn.getResponseCode());
        // startsWith lets any parameters follow the image type.
        assertTrue(conn.getContentType().startsWith("image/gif"));
        assertEquals("inline; filename=icons.gif", conn.getHeaderField("Content-disposition"));
        assertNull(conn.getHeaderField("Content-Encoding"));
        assertArrayEquals(file("/themes/advanced/img/icons.gif"), read(conn.getInputStream()));
    }

    @Test
    public void notModifiedAndNotFound() throws Exception
    {
        String lastModified = get("/themes/advanced/skins/default/ui.css", null, null).getHeaderField("Last-Modified");
        // The first response's Last-Modified is sent back as If-Modified-Since, so the file counts
        // as unchanged.
        HttpURLConnection conn = get("/themes/advanced/skins/default/ui.css", "If-Modified-Since", lastModified);
        assertEquals(304, conn.getResponseCode());
        // A 304 carries no body, so the stream is empty at once.
        assertEquals(-1, conn.getInputStream().read());

        assertEquals(404, get("/no_such_file.js", null, null).getResponseCode());
    }
}
