/*
 * Splits a batch response body into its parts and turns each part into a Response. parse reads the
 * whole stream into one string, takes the boundary from the Content-Type header through
 * getBoundary, and splits the string on "--" plus that boundary. parsePart reads each part with
 * splitHead, headerName and headerValue. It takes the part's Content-ID number, the status and
 * Content-Type from the HTTP head, and the body text. A missing boundary, a status line with fewer
 * than two tokens or a non-numeric status ends the parse with a SamsungCloudException of code
 * INVALID_RESPONSE.
 */
package com.samsung.android.sdk.scloud.util.parser;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.StreamParser;
import com.samsung.android.sdk.scloud.util.parser.visitor.Response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a multipart batch response and hands each part to the listener, in order.
 */
public class ResponseParser {
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * Captures the value after "boundary=", with or without quotes, up to a quote or semicolon:
     * "multipart/mixed; boundary=\"b1\"; x=y" gives "b1".
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    /**
     * The first run of digits, so a Content-ID of "<item-7>" gives 7.
     */
    private static final Pattern NUMBER = Pattern.compile("(\\d+)");

    public static void parse(Map<String, List<String>> headers, InputStream inputStream, ResponseListener listener)
            throws SamsungCloudException {
        String boundary = getBoundary(headers);
        String content = StreamParser.parseString(inputStream);

        String delimiter = "--" + boundary;
        // Pattern.quote keeps characters such as "+" or "." in the boundary literal rather than
        // regex syntax. For "pre--b\r\nA--b\r\nB--b--" the pieces are "pre", "\r\nA", "\r\nB" and
        // "--".
        String[] sections = content.split(Pattern.quote(delimiter));
        // The text before the first delimiter is a preamble, and the one after "--boundary--"
        // starts with "--".
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            if (section.startsWith("--")) {
                break;
            }
            //noinspection unchecked
            listener.onResponse(parsePart(section));
        }
    }

    private static String getBoundary(Map<String, List<String>> headers) throws SamsungCloudException {
        // Map.get needs the exact key "Content-Type"; a null map or a missing key ends in the
        // exception below.
        List<String> values = headers == null ? null : headers.get(CONTENT_TYPE);
        if (values != null) {
            for (String value : values) {
                Matcher matcher = BOUNDARY.matcher(value);
                if (matcher.find()) {
                    // The first Content-Type value whose text matches wins.
                    return matcher.group(1).trim();
                }
            }
        }
        throw new SamsungCloudException("There is no boundary in the batch response.",
                SamsungCloudException.Code.INVALID_RESPONSE);
    }

    /**
     * A part is its MIME headers, a blank line, then the HTTP response: status line, headers, a
     * blank line and the body.
     */
    private static Response parsePart(String section) throws SamsungCloudException {
        Response response = new Response();
        // Drops the line break left after the delimiter, then separates the part's MIME head from
        // the HTTP response.
        String[] mime = splitHead(stripLeadingNewline(section));
        for (String line : mime[0].split("\r?\n")) {
            if (headerName(line).equalsIgnoreCase("Content-ID")) {
                Matcher matcher = NUMBER.matcher(headerValue(line));
                if (matcher.find()) {
                    // contentId stays 0 when the part has no Content-ID or its value has no
                    // digits.
                    response.header.contentId = Integer.parseInt(matcher.group(1));
                }
            }
        }

        String[] http = splitHead(mime[1]);
        String[] lines = http[0].split("\r?\n");
        // "HTTP/1.1 200 OK" splits into three tokens, and the second, "200", is the status.
        String[] statusLine = lines[0].trim().split(" ");
        if (statusLine.length < 2) {
            throw new SamsungCloudException("Bad status line in the batch response : " + lines[0],
                    SamsungCloudException.Code.INVALID_RESPONSE);
        }
        try {
            response.body.header.status = Integer.parseInt(statusLine[1]);
        } catch (NumberFormatException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.INVALID_RESPONSE);
        }
        // Header lines start after the status line; if Content-Type repeats, the last one is kept,
        // and it stays null when absent.
        for (int i = 1; i < lines.length; i++) {
            if (headerName(lines[i]).equalsIgnoreCase(CONTENT_TYPE)) {
                response.body.header.contentType = headerValue(lines[i]);
            }
        }

        // Empty when the HTTP response has no blank line.
        String body = http[1];
        // The line break before the next delimiter belongs to the delimiter.
        if (body.endsWith("\r\n")) {
            body = body.substring(0, body.length() - 2);
        } else if (body.endsWith("\n")) {
            body = body.substring(0, body.length() - 1);
        }
        response.body.content.content = body;
        return response;
    }

    /**
     * Removes at most one line break, CRLF or LF.
     */
    private static String stripLeadingNewline(String text) {
        if (text.startsWith("\r\n")) {
            return text.substring(2);
        }
        if (text.startsWith("\n")) {
            return text.substring(1);
        }
        return text;
    }

    /**
     * The text before the first blank line, and the text after it.
     */
    private static String[] splitHead(String text) {
        // Accepts CRLF or bare LF line ends, even mixed, so "a\n\r\nb" splits into "a" and "b".
        Matcher matcher = Pattern.compile("\r?\n\r?\n").matcher(text);
        if (matcher.find()) {
            return new String[] {text.substring(0, matcher.start()), text.substring(matcher.end())};
        }
        // Without a blank line, the whole text counts as head.
        return new String[] {text, ""};
    }

    private static String headerName(String line) {
        int colon = line.indexOf(':');
        // A line without a colon gets "", which matches no header name, so callers skip it.
        return colon < 0 ? "" : line.substring(0, colon).trim();
    }

    private static String headerValue(String line) {
        int colon = line.indexOf(':');
        // The text after the first colon, trimmed: "Content-Type: text/plain" gives "text/plain".
        return colon < 0 ? "" : line.substring(colon + 1).trim();
    }
}
