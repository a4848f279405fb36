/*
 * Holds a text file's content with its name and full content type and writes it to the response,
 * gzip-compressed when the client accepts it. The same cached builder is sent to every request, so
 * write only reads it. Content type is set first in both branches so the charset it names governs
 * how the text is turned into bytes.
 */
package html.resources;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;

public class EditorTextResource extends EditorResource
{
    private StringBuilder content;
    
    public EditorTextResource(String resourceName, String contentType, StringBuilder content)
    {
        super(resourceName, contentType);
        this.content = content;
    }

    @Override
    public void write(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String encoding = request.getHeader("Accept-Encoding");

        boolean supportsGzip = false;
        // Case-insensitive substring test, so a header like "GZIP, deflate" also enables
        // compression.
        if (encoding != null && encoding.toLowerCase().indexOf("gzip") > -1)
        {
            supportsGzip = true;
        }

        // Must come before getCharacterEncoding below, so that call returns the charset named in
        // this content type.
        response.setContentType(contentType);

        if (supportsGzip)
        {
            Logger.getLogger("editor").debug("write text resource (compression:gzip)");
            GZIPOutputStream gzout = null;
            // The header is set before any body bytes so it is sent with the response.
            response.setHeader("Content-Encoding", "gzip");

            try
            {
                // get the gzip output stream
                gzout = new GZIPOutputStream(response.getOutputStream());
                // Bytes use the charset named in the content type set above, as the writer does.
                gzout.write(content.toString().getBytes(response.getCharacterEncoding()));
                gzout.flush();
            }
            finally
            {
                if (gzout != null)
                {
                    try
                    {
                        // Closing writes the gzip trailer; without it clients would receive a
                        // truncated stream that fails to decompress.
                        gzout.close();
                    }
                    catch (IOException ignore) {}
                }
            }
        }
        else
        {
            Logger.getLogger("editor").debug("write text resource (compression:none)");
            PrintWriter out = null;
            try
            {
                // The writer encodes with the response charset taken from the content type,
                // matching the byte encoding of the gzip branch.
                out = response.getWriter();
                out.write(content.toString());
                out.flush();
            }
            finally
            {
                if (out != null)
                {
                    out.close();
                }
            }
        }
    }
}
