package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's backend API: reads a multipart/form-data body (the uploads of the app's
 * UploadClient) into its parts.
 */
public class Multipart {

    /** One form field or file. */
    public static class Part {
        public final String name;
        /** Null for a plain form field. */
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public boolean isFile() {
            return fileName != null;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = parameter(contentType, "boundary");
        if (boundary == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少 multipart boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String disposition = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1);
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    partType = line.substring(colon + 1).trim();
                }
            }
            parts.add(new Part(parameter(disposition, "name"), parameter(disposition, "filename"),
                    partType, content));
            start = next;
        }
        return parts;
    }

    /** The value of name=value (quoted or not) in a header value, or null. */
    private static String parameter(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String value = trimmed.substring(name.length() + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
