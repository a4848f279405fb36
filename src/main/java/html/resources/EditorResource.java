/*
 * Holds a resource's name and content type in protected fields for subclasses to use in write.
 * Write gets the request as well as the response, so a subclass can look at the request's headers.
 */
package html.resources;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A file of the editor kept in the servlet's cache, written to each response that asks for it.
 */
public abstract class EditorResource
{
    protected String resourceName;
    protected String contentType;
    
    public EditorResource(String resourceName, String contentType)
    {
        this.resourceName = resourceName;
        this.contentType = contentType;
    }

    public abstract void write(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
