package com.samsung.android.sdk.scloud.util.parser.visitor;

/**
 * One part of a multipart batch response: its MIME header (the Content-ID) and the HTTP response
 * it holds (status, Content-Type and body text).
 */
public class Response {
    public final Header header = new Header();
    public final Body body = new Body();

    public static class Header {
        public int contentId;
    }

    public static class Body {
        public final BodyHeader header = new BodyHeader();
        public final Content content = new Content();
    }

    public static class BodyHeader {
        public int status;
        public String contentType;
    }

    public static class Content {
        public Object content;
    }
}
