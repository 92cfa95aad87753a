/*
 * Serves files from one folder over HTTP with NanoHTTPD. Each request URI is read as an absolute
 * path, made canonical and checked against the folder prefix. A match is sent whole as video/mp4,
 * and any exception returns a 404 page.
 */
package com.zenvorio.thirdparty.localvideoserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalVideoServer extends NanoHTTPD {
    static final String TAG = LocalVideoServer.class.getSimpleName();
    final String m_VideoDir;

    public LocalVideoServer(int port, File videoDir) throws IOException {
        super(port);
        // The trailing separator keeps the prefix check exact: with /data/app/ stored, a sibling
        // path like /data/app2/x.mp4 does not match.
        m_VideoDir = videoDir.getCanonicalPath() + File.separator;

        System.out.println("\n"+TAG + "::LocalVideoServer. start \n");
        // Listening starts inside the constructor on a non-daemon thread, so a constructed server
        // is already bound to its port.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("\n"+TAG + "::LocalVideoServer. end. Point your browsers to http://localhost:"
                + port + "/ \n");
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            System.out.println("===============================================================================\n"+TAG + "::serve: url=" + session.getUri() + " \n===============================================================================");

            // the request URI is the local file path; only files inside the video folder are served
            File file = new File(session.getUri()).getCanonicalFile();
            // Canonicalizing first resolves '..' segments, so /data/app/../x becomes /data/x and
            // is refused here.
            if (!file.getPath().startsWith(m_VideoDir)) {
                throw new FileNotFoundException(file.getPath());
            }
            return newFixedLengthResponse(Response.Status.OK, "video/mp4", new FileInputStream(file), file.length());
        } catch (Exception e) {
            StringBuilder page = new StringBuilder();
            page.append("<!DOCTYPE html><html><body>")
                    .append("Sorry, Can't Found the page!")
                    .append("</body></html>\n");
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", page.toString());
        }
    }
}
