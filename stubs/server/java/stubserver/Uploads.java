/*
 * Splits a multipart upload by hand, opening nested multipart fields, then under a lock on State
 * stores each file part with a new id. Each stored file gets its image size, found through
 * ImageIO, and a type taken from its extension. It answers with a JSON string, and delete removes
 * both the record and its bytes.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.State.*;

/**
 * The file host: uploads with their nested multipart (api.md §1.4), tied to later posts by fileCode.
 * Every file part is a form field whose body is itself a multipart holding one part with the file name.
 */
class Uploads {
    /** uploadBackJson.do and uploadBackJsonForVideo.do; a video upload stores cover and video under one stem. */
    static String upload(State st, String contentType, byte[] body, boolean video) {
        Map<String, String> fields = new HashMap<>();
        List<String[]> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        for (Part p : parts(body, contentType)) {
            String name = param(p.disposition(), "name");
            String ct = p.headers.getOrDefault("content-type", "");
            if (ct.startsWith("multipart/")) {
                for (Part q : parts(p.data, ct)) add(q, name, names, datas);
            } else if (param(p.disposition(), "filename") != null) {
                add(p, name, names, datas);
            } else {
                fields.put(name, new String(p.data, StandardCharsets.UTF_8));
            }
        }
        synchronized (st) {
            if (names.isEmpty()) return o("code", -4).toString();
            String code = fields.getOrDefault("fileCode", "");
            int stem = st.id();
            List<JsonObject> data = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                JsonObject f = store(st, code, names.get(i)[1], datas.get(i), video ? stem : null);
                data.add(o("url", st.fileUrl(S(f, "name")), "fileId", L(f, "fileId")));
            }
            return Api.ok("filecode", code, "data", data).toString();
        }
    }

    /** Keeps one uploaded file under a file code, named by the video stem if given, else by its file id. */
    static JsonObject store(State st, String code, String orig, byte[] bytes, Integer stem) {
        String ext = orig.contains(".") ? orig.substring(orig.lastIndexOf('.')).toLowerCase() : "";
        int fileId = st.id();
        String stored = (stem != null ? "v" + stem : "f" + fileId) + ext;
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception ignored) {
        }
        st.bytes.put(stored, bytes);
        JsonObject f = o("fileId", fileId, "fileCode", code, "name", stored, "fileName", orig.substring(orig.lastIndexOf('/') + 1),
                "fileType", type(ext), "fileSize", bytes.length, "width", w, "height", h);
        st.t("files").add(f);
        return f;
    }

    static String delete(State st, Map<String, String> form) {
        synchronized (st) {
            JsonObject f = st.one("files", "fileId", new Api.Req(st, form).l("fileId"));
            if (f == null) return o("code", -10).toString();
            st.t("files").remove(f);
            st.bytes.remove(S(f, "name"));
            return o("code", 0).toString();
        }
    }

    /** 3 image, 4 voice, 5 video, 6 Word document, 0 other attachment. */
    private static int type(String ext) {
        if (ext.matches("\\.(jpg|jpeg|png|gif|bmp|webp)")) return 3;
        if (ext.matches("\\.(mp3|amr|aac|m4a|wav)")) return 4;
        if (ext.matches("\\.(mp4|3gp|mov)")) return 5;
        if (ext.matches("\\.(doc|docx)")) return 6;
        return 0;
    }

    private static void add(Part p, String field, List<String[]> names, List<byte[]> datas) {
        String fn = param(p.disposition(), "filename");
        names.add(new String[]{field, fn == null || fn.isEmpty() ? field : fn});
        datas.add(p.data);
    }

    static class Part {
        final Map<String, String> headers = new HashMap<>();
        byte[] data;

        String disposition() {
            return headers.getOrDefault("content-disposition", "");
        }
    }

    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** The parts of a multipart body whose boundary is given in its content type. */
    static List<Part> parts(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) p.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
            }
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            parts.add(p);
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
