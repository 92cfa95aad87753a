package com.zenvorio.thirdparty.localvideoserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.IOException;

public class LocalVideoServer extends NanoHTTPD {
    static final String TAG = LocalVideoServer.class.getSimpleName();

    public LocalVideoServer(int port) throws IOException {
        super(port);

        System.out.println("\n"+TAG + "::LocalVideoServer. start \n");
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("\n"+TAG + "::LocalVideoServer. end. Point your browsers to http://localhost:"
                + port + "/ \n");
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            System.out.println("===============================================================================\n"+TAG + "::serve: url=" + session.getUri() + " \n===============================================================================");

            // the request URI is used directly as the local file path
            FileInputStream m_fis = new FileInputStream(session.getUri());
            return newFixedLengthResponse(Response.Status.OK, "video/mp4", m_fis, m_fis.available());
        } catch (Exception e) {
            StringBuilder m_res = new StringBuilder();
            m_res.append("<!DOCTYPE html><html><body>")
                    .append("Sorry, Can't Found the page!")
                    .append("</body></html>\n");
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", m_res.toString());
        }
    }
}
