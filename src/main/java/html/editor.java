/*
 * Serves the editor's static script, style and image files from the classpath folder
 * "resources/tiny_mce", taking the request's path info as the file path. Each request runs through
 * service, which answers 304 when the client's If-Modified-Since equals one fixed timestamp and
 * otherwise loads, caches and writes the resource. A file is loaded once into the shared static
 * cache: images become an EditorBinaryResource of raw bytes, everything else an EditorTextResource
 * of text. The helper methods do the file path check, the type lookup by file name and the stream
 * reading for that load.
 */
package html;

import html.resources.EditorBinaryResource;
import html.resources.EditorResource;
import html.resources.EditorTextResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;
import palio.config.PalioConfig;

public class editor extends HttpServlet
{
	/**
	 * Shared by all requests and keyed by the raw path info; entries are never removed, so each
	 * file is read from the classpath at most once while the class is loaded.
	 */
	private static final Map<String, EditorResource> cache   = Collections.synchronizedMap(new HashMap<String, EditorResource>());
	private static final String                      TINYMCE_RESOURCES_DIR = "resources/tiny_mce";
	private static final String                      TINYMCE_RESOURCES_LAST_MODIFIED_DATE = "2015-05-14";
	/**
	 * Stays 0 if the date cannot be parsed, and is then sent as the Last-Modified time anyway.
	 */
	private static long                              TINYMCE_RESOURCES_LAST_MODIFIED_TIME = 0;
	
	static
	{
		try
		{
			// Parsed in the JVM's default time zone, so the exact millisecond value depends on the
			// server setting.
			TINYMCE_RESOURCES_LAST_MODIFIED_TIME = new SimpleDateFormat("yyyy-MM-dd").parse(TINYMCE_RESOURCES_LAST_MODIFIED_DATE).getTime();
		}
		catch (Exception ex)
		{
			Logger.getLogger("editor").debug("TinyMCE resources last modified date error");
		}
	}
	
	protected final void service( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		Logger.getLogger("editor").debug("request URI: " + request.getRequestURI());
		Logger.debug("request URL: " + request.getRequestURL());
		
		String resourceName = request.getPathInfo();
		try
		{
            request.setCharacterEncoding(PalioConfig.getCharset());
            // getDateHeader returns -1 when the header is absent, so a first request never equals
            // the fixed time and gets the full body.
            long ifModifiedSince = request.getDateHeader("If-Modified-Since");
            if (TINYMCE_RESOURCES_LAST_MODIFIED_TIME != ifModifiedSince)
            {
                response.setCharacterEncoding(PalioConfig.getCharset());
                // Every full response carries the same fixed timestamp, which clients echo back in
                // If-Modified-Since to get the 304 branch.
                response.setDateHeader("Last-Modified", TINYMCE_RESOURCES_LAST_MODIFIED_TIME);

                Logger.getLogger("editor").debug("resourceName: " + resourceName);
                // Rejects paths such as "/a/../b" before they reach getResource, so requests
                // cannot climb out of the resource folder.
                if (hasParentSegment(resourceName))
                {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                EditorResource editorResource = cache.get(resourceName);
                if (editorResource == null)
                {
                    // Locking on the synchronized map uses the same lock as its own get and put,
                    // and the second lookup stops two threads from loading the same file twice.
                    synchronized (cache)
                    {
                        editorResource = cache.get(resourceName);
                        if (editorResource == null)
                        {
                            URL url = editor.class.getResource(TINYMCE_RESOURCES_DIR + resourceName);
                            if (url == null)
                            {
                                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                                return;
                            }
                            
                            URLConnection conn = url.openConnection();
                            
                            // Keeps only the last path segment, e.g. "/themes/advanced/ui.css"
                            // gives "ui.css".
                            String fileName = resourceName.substring(resourceName.lastIndexOf('/') + 1);
                            String contentType = getContentType(fileName);
    
                            if (contentType == null)
                            {
                                // Falls back to the type guessed by the URL connection when the
                                // name matches no known extension.
                                contentType = conn.getContentType();
                            }
                            
                            if (contentType.startsWith("image/"))
                            {
                                editorResource = new EditorBinaryResource(resourceName, contentType, getBytes(conn.getInputStream()));
                            }
                            else
                            {
                                // Text types get the configured charset appended, e.g. "text/css"
                                // becomes "text/css; charset=UTF-8" when that is the setting.
                                editorResource = new EditorTextResource(resourceName, contentType + "; charset=" + PalioConfig.getCharset(), getStringBuilder(conn.getInputStream()));
                            }
                            
                            cache.put(resourceName, editorResource);
                            Logger.getLogger("editor").debug("cache put: " + resourceName);
                        }
                        else
                        {
                            Logger.getLogger("editor").debug("cache get: " + resourceName);
                        }
                    }
                }
                else
                {
                    Logger.getLogger("editor").debug("cache get: " + resourceName);
                }
    
                // Written outside the lock, so a slow client does not block other requests from
                // loading resources.
                editorResource.write(request, response);
            }
            else
            {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            }
		}
		catch (IOException ex)
		{
			Logger.getLogger("editor").error(resourceName, ex);
			// Rethrown after logging so the container still sees the failed request.
			throw ex;
		}
	}
	
	/**
	 * Splits on both forward and back slashes and trims each segment, so "/a/ .. /b" and "\a\..\b"
	 * both count as climbing; null yields false.
	 */
	private static boolean hasParentSegment(String resourceName)
	{
		if (resourceName == null)
		{
			return false;
		}
		for (String segment : resourceName.split("[/\\\\]"))
		{
			if ("..".equals(segment.trim()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches by substring, not by ending, and the first hit wins, so "tiny_mce.js" gives
	 * "text/javascript" and unknown names give null.
	 */
	private static String getContentType(String fileName)
	{
		if (fileName.indexOf(".js") != -1)
		{
			return "text/javascript";
		}
		else if (fileName.indexOf(".gif") != -1)
		{
			return "image/gif";
		}
		else if (fileName.indexOf(".css") != -1)
		{
			return "text/css";
		}
		else if (fileName.indexOf(".png") != -1)
		{
			return "image/png";
		}
		else if (fileName.indexOf(".jpg") != -1)
		{
			return "image/jpg";
		}
		else if (fileName.indexOf(".jpeg") != -1)
		{
			return "image/jpg";
		}
		else if (fileName.indexOf(".htm") != -1)
		{
			return "text/html";
		}
		else if (fileName.indexOf(".html") != -1)
		{
			return "text/html";
		}
		else if (fileName.indexOf(".txt") != -1)
		{
			return "text/plain";
		}
		
		return null;
	}
	
	/**
	 * Decodes with the platform default charset and rebuilds every line with "\n", so CRLF files
	 * come out with LF and a trailing newline is always present; an empty stream gives an empty
	 * builder.
	 */
	private static StringBuilder getStringBuilder(InputStream inputStream) throws IOException
	{
		BufferedReader in = null;
		StringBuilder buffer = new StringBuilder();
		try
		{
			in = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = in.readLine()) != null)
			{
				buffer.append(line).append("\n");
			}
			return buffer;
		}
		finally
		{
			close(in);
		}
	}
	
	/**
	 * Copies the stream in 2 KiB chunks into memory and returns all bytes read; an empty stream
	 * gives an empty array.
	 */
	private static byte[] getBytes(InputStream inputStream) throws IOException
	{
		BufferedInputStream        in = null;
		ByteArrayOutputStream     out = null;
		
		try
		{
			in = new BufferedInputStream(inputStream);
			out = new ByteArrayOutputStream();
			
			byte [] buff = new byte[2*1024];
			int len;
			while ((len = in.read(buff)) != -1)
			{
				out.write(buff, 0, len);
			}
			out.flush();
			return out.toByteArray();
		}
		finally
		{
			close(in);
			close(out);
		}
	}
	
	/**
	 * Null-safe close that swallows IOException, so cleanup in finally blocks never hides the
	 * method's own result or exception.
	 */
	private static void close(Closeable resource)
	{
		if (resource != null)
		{
			try
			{
				resource.close();
			}
			catch (IOException ignore) {}
		}
	}
}
