package com.samsung.android.sdk.scloud.util.parser;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.parser.visitor.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void eachPartOfABatchResponseReachesTheListener() throws Exception {
        String body = "--b1\r\nContent-Type: application/http\r\nContent-ID: response-0\r\n\r\n"
                + "HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"fileId\":\"f1\"}\r\n"
                + "--b1\r\nContent-Type: application/http\r\nContent-ID: 1\r\n\r\n"
                + "HTTP/1.1 404 Not Found\r\nContent-Type: application/json\r\n\r\n{\"rcode\":108305}\r\n"
                + "--b1--\r\n";
        final List<Response> parts = new ArrayList<>();

        ResponseParser.parse(
                Collections.singletonMap("Content-Type", Collections.singletonList("multipart/mixed; boundary=b1")),
                new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
                new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        parts.add(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorItem) {
                    }
                });

        assertEquals(2, parts.size());
        assertEquals(0, parts.get(0).header.contentId);
        assertEquals(200, parts.get(0).body.header.status);
        assertEquals("application/json; charset=UTF-8", parts.get(0).body.header.contentType);
        assertEquals("{\"fileId\":\"f1\"}", parts.get(0).body.content.content);
        assertEquals(1, parts.get(1).header.contentId);
        assertEquals(404, parts.get(1).body.header.status);
        assertEquals("{\"rcode\":108305}", parts.get(1).body.content.content);
    }
}
