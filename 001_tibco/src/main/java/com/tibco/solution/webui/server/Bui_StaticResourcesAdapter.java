/*
 * Serves static files from configured root folders through the Grizzly TCP layer. The public
 * service method checks the request URI against the resources context path and turns away paths
 * containing "..". The protected service method then resolves the path against each root folder in
 * turn, falls back to index.html for directories and records the result in the inherited cache. It
 * then picks a content type and streams the file, either through the output buffer's file-send
 * support or in 8 KB chunks.
 */
package com.tibco.solution.webui.server;

import com.sun.grizzly.tcp.FileOutputBuffer;
import com.sun.grizzly.tcp.OutputBuffer;
import com.sun.grizzly.tcp.Request;
import com.sun.grizzly.tcp.Response;
import com.sun.grizzly.tcp.StaticResourcesAdapter;
import com.sun.grizzly.util.buf.ByteChunk;
import com.sun.grizzly.util.http.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.logging.Level;

public class Bui_StaticResourcesAdapter extends StaticResourcesAdapter {
    /**
     * Content type used when the resolved name has no usable extension; it is also the fallback
     * handed to MimeType.get for unknown extensions.
     */
    protected String defaultContentType = "text/html";

    public Bui_StaticResourcesAdapter() {
    }

    public Bui_StaticResourcesAdapter(String rootFolder) {
        super(rootFolder);
    }

    public void service(Request req, Response res) throws Exception {
        res.setCharacterEncoding("utf-8");
        res.setHeader("Cache-Control", "max-age=3600");
        // Only encoded spaces are decoded; any other percent escape stays literal in the path used
        // for the file lookup.
        String requestURI = req.requestURI().toString().replace("%20", " ");
        // Requests outside the context path, or with ".." anywhere in them, get a 404 and never
        // reach the file lookup.
        if (!requestURI.contains("..") && requestURI.startsWith(this.resourcesContextPath)) {
            // The prefix is stripped only when the URI has a dot; with context "/" the URI
            // "/app/main.js" becomes "app/main.js", while "/docs" is passed on unchanged.
            if (requestURI.contains(".")) {
                requestURI = requestURI.substring(this.resourcesContextPath.length());
            }

            this.service(requestURI, req, res);
        } else {
            res.setStatus(404);
            if (this.commitErrorResponse) {
                this.customizedErrorPage(req, res);
            }

        }
    }

    protected void service(String path, Request req, Response res) throws Exception {
        FileInputStream fileInputStream = null;

        try {
            // Runs before fileFolders is read, because the loop below walks that inherited queue.
            this.initWebDir();
            boolean exists = false;

            File resource = null;
            // Folders are tried in queue order; the first one holding a regular file, or a
            // directory with an index.html, ends the search.
            for (File rootFolder : (Queue<File>) this.fileFolders) {
                resource = (File)this.cache.get(path);
                if (resource == null) {
                    resource = new File(rootFolder, path);
                    if (resource.exists() && resource.isDirectory()) {
                        File index = new File(resource, "/index.html");
                        if (index.exists()) {
                            resource = index;
                            exists = true;
                            break;
                        }
                    }
                }

                // A cached or freshly built entry counts only if it exists and is not a directory;
                // otherwise the flag is reset and the next folder is tried.
                if (!resource.isDirectory() && resource.exists()) {
                    exists = true;
                    break;
                }
                exists = false;
            }

            // After the loop, resource holds the last candidate examined, and it is stored under
            // the path whether or not it was found.
            this.cache.put(path, resource);
            if (!exists) {
                if (this.logger.isLoggable(Level.FINE)) {
                    this.logger.log(Level.FINE, "File not found  " + resource);
                }

                res.setStatus(404);
                if (this.commitErrorResponse) {
                    this.customizedErrorPage(req, res);
                }
            } else {
                res.setStatus(200);
                String filePath;
                // The extension comes from the request path when it has a dot; otherwise from the
                // resolved file, so "docs" resolved to ".../docs/index.html" yields "html".
                int dot = path.lastIndexOf(".");
                if (dot < 0) {
                    filePath = resource.toString();
                    dot = filePath.lastIndexOf(".");
                } else {
                    filePath = path;
                }

                // A dot at position 0, as in ".profile", gives no extension and falls through to
                // the default type.
                if (dot > 0) {
                    String ext = filePath.substring(dot + 1);
                    if ("mp4".equalsIgnoreCase(ext)) {
                        res.setContentType("video/mp4");
                    } else {
                        String type = MimeType.get(ext, this.defaultContentType);
                        if (type != null) {
                            res.setContentType(type);
                        }
                    }
                } else {
                    res.setContentType(this.defaultContentType);
                }

                long length = resource.length();
                res.setContentLengthLong(length);
                // Content length and headers go out before any body bytes, so a HEAD request still
                // gets the correct length and then stops here.
                res.sendHeaders();
                if (req.method().toString().equalsIgnoreCase("HEAD")) {
                    return;
                }

                fileInputStream = new FileInputStream(resource);
                OutputBuffer outputbuffer = res.getOutputBuffer();
                // Headers are flushed first so they reach the client ahead of the raw file bytes;
                // sendFile may transfer fewer bytes than requested, so start moves forward by the
                // count it returns until the whole length is sent.
                if (outputbuffer instanceof FileOutputBuffer && ((FileOutputBuffer)outputbuffer).isSupportFileSend()) {
                    res.flush();
                    long start = 0L;

                    while(start < length) {
                        start += ((FileOutputBuffer)outputbuffer).sendFile(fileInputStream.getChannel(), start, length - start);
                    }

                    return;
                }

                // Copy loop for buffers without file-send support; read returns -1 at end of file,
                // and the same array is wrapped again on each pass.
                byte[] buffer = new byte[8192];
                ByteChunk fileBuf = new ByteChunk();

                int len;
                while((len = fileInputStream.read(buffer)) > 0) {
                    fileBuf.setBytes(buffer, 0, len);
                    res.doWrite(fileBuf);
                }

                return;
            }
        } finally {
            // Runs on both return paths and on exceptions; a failure to close is ignored.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }

        }

    }
}
