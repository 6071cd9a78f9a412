// Stand-in for the xUtils 2 SDK (RequestParams), written for this app.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> headers = new ArrayList<String[]>();
    final List<String[]> queryParams = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final List<FilePart> fileParams = new ArrayList<FilePart>();
    HttpEntity bodyEntity;

    static final class FilePart {
        final String name, fileName;
        final InputStream in;

        FilePart(String name, InputStream in, String fileName) {
            this.name = name;
            this.in = in;
            this.fileName = fileName;
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Replaces every header of that name. */
    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) headers.remove(i);
        }
        addHeader(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file part: the request is sent as multipart/form-data. */
    public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
        // The length argument is ignored here, and the whole stream is read into memory when the
        // body is written.
        fileParams.add(new FilePart(name, stream, fileName));
    }

    /** The entity becomes the whole body; body parameters given so far are dropped. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        bodyParams.clear();
        fileParams.clear();
    }
}
