/*
 * Holds an image file's bytes with its name and type and sends them unchanged, without
 * compression, as the response body. The servlet creates one per image path and keeps it in its
 * cache, so the same array is written for every request.
 */
package html.resources;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;

public class EditorBinaryResource extends EditorResource
{
    private byte[] content;
    
    public EditorBinaryResource(String resourceName, String contentType, byte[] content)
    {
        super(resourceName, contentType);
        this.content = content;
    }

    @Override
    public void write(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Logger.getLogger("editor").debug("write binary resource");
        
        response.setContentType(contentType);
        // The filename is the last path segment, e.g. "/img/icon.gif" gives "inline;
        // filename=icon.gif".
        response.setHeader("Content-disposition", "inline; filename=" + resourceName.substring(resourceName.lastIndexOf('/') + 1));
        
        ServletOutputStream out = null;
        try
        {
            // Closing in the finally block ends the response even when the write fails, and any
            // close error is ignored.
            out = response.getOutputStream();
            out.write(content);
            out.flush();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ignore) {}
        }
    }
}
