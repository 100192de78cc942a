// Replacement of the app's own backend for runs and tests: the download part. It serves a file kept
// in stubs/backend-data/files/ when there is one; otherwise an APK named in the data's "apks" is made
// as a small zip (entry apk-info.properties: package, versionCode, file, and label when the data
// gives one), and an icon/NAME.png is made as a solid square whose colour comes from its name. GET
// with "Range: bytes=N-" gets 206 or 416, as download/DownloadTask expects.
package com.weldevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.weldevia.framework.utils.StringEncoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class BackendFiles {

    private static final int ICON_SIZE = 96;

    private final JSONObject data;
    private final File filesDir;
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    BackendFiles(JSONObject data, File filesDir) {
        this.data = data;
        this.filesDir = filesDir;
    }

    void serve(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = bytesOf(name);
        if (bytes == null) {
            BackendServer.send(exchange, 404, "no such file");
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            offset = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
            if (offset >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(partial ? 206 : 200, bytes.length - offset);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, (int) offset, (int) (bytes.length - offset));
        }
    }

    private byte[] bytesOf(String name) throws IOException {
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        File kept = new File(filesDir, name);
        if (kept.isFile()) {
            return Files.readAllBytes(kept.toPath());
        }
        byte[] bytes = made.get(name);
        if (bytes == null) {
            JSONObject apk = data.optJSONObject("apks") != null ? data.optJSONObject("apks").optJSONObject(name) : null;
            if (apk != null) {
                bytes = makeApk(name, apk);
            } else if (name.startsWith("icon/") && name.endsWith(".png") && name.length() > "icon/.png".length()) {
                bytes = makePng(StringEncoder.hash(name));
            } else {
                return null;
            }
            made.put(name, bytes);
        }
        return bytes;
    }

    private static byte[] makeApk(String name, JSONObject apk) throws IOException {
        String info = "package=" + apk.optString("package") + "\nversionCode=" + apk.optLong("versionCode") + "\nfile=" + name + "\n";
        if (apk.has("label")) {
            info += "label=" + apk.optString("label") + "\n";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            zip.putNextEntry(new ZipEntry("apk-info.properties"));
            zip.write(info.getBytes(BackendServer.UTF_8));
            zip.closeEntry();
        }
        return buffer.toByteArray();
    }

    /**
     * An RGBA PNG of one colour, taken from the first six hex digits of the name's hash.
     */
    private static byte[] makePng(String hash) throws IOException {
        int rgb = Integer.parseInt(hash.substring(0, 6), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < ICON_SIZE; y++) {
            raw.write(0);
            for (int x = 0; x < ICON_SIZE; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
                raw.write(0xff);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed, new Deflater(9))) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(ICON_SIZE);
        ihdr.writeInt(ICON_SIZE);
        ihdr.write(new byte[]{8, 6, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(BackendServer.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
