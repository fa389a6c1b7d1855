package net.bribenor.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the web service's slicer (a slicer is not rebuilt): it cuts the scaled model's
 * bounding box into layers, each an SVG of the layer's outline, a few raft layers first, and writes
 * curing.dat, the print instructions, encrypted for the user as the app's DecryptUtil undoes it.
 * Also packs the archives and draws the placeholder PNG pictures.
 *
 * Archive layout (unpacked by the app into files/ono, the preview page beside it in
 * files/ono/preview): model.png, curing.dat, slices/raft_NN.svg, slices/layer_NNN.svg. Slice File
 * names in curing.dat are these entry names.
 */
public class Slicer {

    static final int RAFT_LAYERS = 3;
    static final int MAX_LAYERS = 40;
    static final float LAYER_MM = 0.1f;
    /** Millimetres of raft around the model's footprint. */
    static final float RAFT_MARGIN_MM = 2f;
    /** (rows, columns) of the copies' grid for 1 to 9 copies, as the app's PositionConfig. */
    static final int[][] GRID = {{1, 1}, {1, 1}, {1, 2}, {2, 2}, {2, 2}, {2, 3}, {2, 3}, {3, 3}, {3, 3}, {3, 3}};

    /** Whether the copies of the scaled model, in the app's grid, fit the bed either way round. */
    static boolean fits(State.Model m, State.QueueEntry q) {
        if (q.BedPrint == null || q.Scale <= 0 || q.ItemsNumber == null || q.ItemsNumber < 1 || q.ItemsNumber > 9)
            return false;
        int rows = GRID[q.ItemsNumber][0], cols = GRID[q.ItemsNumber][1];
        float w = cols * m.x * q.Scale, h = rows * m.y * q.Scale, tol = 0.5f;
        float bw = q.BedPrint.WidthMM + tol, bh = q.BedPrint.HeightMM + tol;
        return (w <= bw && h <= bh) || (w <= bh && h <= bw);
    }

    /** Resin in ml: the model's volume scaled, times the copies, at least 1. */
    static int resinAmount(State.Model m, State.QueueEntry q) {
        return Math.max(1, (int) Math.ceil(m.volume * q.Scale * q.Scale * q.Scale * q.ItemsNumber));
    }

    /** The print archive: picture, encrypted curing.dat and the layers' SVGs. */
    static byte[] slice(State.Model m, State.QueueEntry q, String userId) throws Exception {
        float sx = m.x * q.Scale, sy = m.y * q.Scale, sz = m.z * q.Scale;
        int layers = Math.max(1, Math.min(MAX_LAYERS, Math.round(sz / LAYER_MM)));
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("model.png", modelPicture(m, 1));
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= RAFT_LAYERS; i++) {
            String name = String.format(Locale.ROOT, "slices/raft_%02d.svg", i);
            files.put(name, svg(sx, sy, true));
            names.add(name);
        }
        for (int i = 1; i <= layers; i++) {
            String name = String.format(Locale.ROOT, "slices/layer_%03d.svg", i);
            files.put(name, svg(sx, sy, false));
            names.add(name);
        }
        Map<String, Object> curing = new LinkedHashMap<>();
        // ms; the app multiplies TimeSlice by gain (10..21) and, for model layers, by quality (10..21)
        curing.put("Grow", instructions(names, 2000, 3000, 30, 500, "ono_grow_1v0.wav"));
        curing.put("Step", instructions(names, 2000, 3000, 40, 3000, "ono_step_1v0.wav"));
        files.put("curing.dat", encrypt(StubServer.GSON.toJson(curing), key(userId)).getBytes(StandardCharsets.UTF_8));
        return zip(files);
    }

    private static Map<String, Object> instructions(List<String> names, long raftTime, long raftOffset,
                                                    long sliceTime, long sliceOffset, String wave) {
        List<Map<String, Object>> slices = new ArrayList<>();
        long rd = 0, rmd = 0, sd = 0, smd = 0;
        for (int i = 0; i < names.size(); i++) {
            boolean raft = i < RAFT_LAYERS;
            long time = raft ? raftTime : sliceTime, offset = raft ? raftOffset : sliceOffset;
            if (raft) { rd += time; rmd += offset; } else { sd += time; smd += offset; }
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("File", names.get(i));
            s.put("OffsetSlice", offset);
            s.put("TimeSlice", time);
            s.put("Wave", raft ? "ono_step_1v0.wav" : wave);
            s.put("IsRaft", raft);
            slices.add(s);
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("RaftDuration", rd);
        g.put("RaftMovementsDuration", rmd);
        g.put("SliceDuration", sd);
        g.put("SliceMovementsDuration", smd);
        g.put("Slices", slices);
        return g;
    }

    /**
     * One layer: the document is the raft's footprint, in user units of 90 dpi (the app scales
     * them by its pixels per mm / 3.5) with a viewBox in mm; raft layers fill it, model layers
     * fill the model's box outline in its middle.
     */
    private static byte[] svg(float sx, float sy, boolean raft) {
        float w = sx + 2 * RAFT_MARGIN_MM, h = sy + 2 * RAFT_MARGIN_MM, u = 90f / 25.4f;
        String rect = raft ? String.format(Locale.ROOT, "<rect x=\"0\" y=\"0\" width=\"%.3f\" height=\"%.3f\" fill=\"#ffffff\"/>", w, h)
                : String.format(Locale.ROOT, "<rect x=\"%.3f\" y=\"%.3f\" width=\"%.3f\" height=\"%.3f\" fill=\"#ffffff\"/>", RAFT_MARGIN_MM, RAFT_MARGIN_MM, sx, sy);
        return String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.3f\" height=\"%.3f\" viewBox=\"0 0 %.3f %.3f\">%s</svg>",
                w * u, h * u, w, h, rect).getBytes(StandardCharsets.UTF_8);
    }

    /** The 3D preview archive: the model's picture at its root. */
    static byte[] preview(State.Model m) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("model.png", modelPicture(m, 0));
        return zip(files);
    }

    /** Entries are STORED with their sizes in the local headers, so every unzipper reads them. */
    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            boolean slicesDir = false;
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (f.getKey().startsWith("slices/") && !slicesDir) {
                    slicesDir = true;
                    put(zip, "slices/", new byte[0]);
                }
                put(zip, f.getKey(), f.getValue());
            }
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        e.setCompressedSize(data.length);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    /** Base64 of AES/ECB/PKCS5Padding keyed by the key's UTF-8 bytes. */
    static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static final String FIXED_PART = "lsjdnkpsndc";
    private static final int[] LETTER_VALUES = {2887, 2897, 2903, 2909, 2917, 2927, 2939, 2953, 2957, 2963, 2969, 2971,
            2999, 3001, 3011, 3019, 3023, 3037, 3041, 3049, 3061, 3067, 3079, 3083, 3089, 3109};

    /** The 24-character key that the app's GenerateKeyUtil derives from the user's id (copied). */
    static String key(String userId) {
        String part = userId.substring(9, 18).replace("-", "");
        String digits = String.valueOf((number(FIXED_PART) + number(part)) % 100000);
        while (digits.length() < 5) digits = "9" + digits;
        StringBuilder letters = new StringBuilder();
        for (char c : digits.toCharArray()) letters.append("erpnlztuas".charAt(c - '0'));
        return FIXED_PART.substring(0, 4) + letters.substring(0, 2) + part.substring(0, 4) + letters.charAt(2)
                + FIXED_PART.substring(4, 7) + part.substring(4, 8) + letters.substring(3, 5) + FIXED_PART.substring(7, 11);
    }

    private static int number(String s) {
        int total = 0;
        for (char c : s.toCharArray())
            total += Character.isLetter(c) ? LETTER_VALUES[c - 'a'] : c - '0';
        return total;
    }

    /** View 0 3D, 1 front, 2 right, 3 top: a box of the model's proportions, a colour per view. */
    static byte[] modelPicture(State.Model m, int view) {
        int[] colors = {0xE08A2E, 0xC0392B, 0x27AE60, 0x2980B9};
        float a = view == 2 ? m.y : m.x, b = view == 3 ? m.y : m.z, max = Math.max(a, b);
        return png(256, colors[view], false, Math.round(200 * a / max), Math.round(200 * b / max));
    }

    /** A size x size PNG: one solid rectangle (w x h) or circle (diameter w) on light grey. */
    static byte[] png(int size, int rgb, boolean circle, int w, int h) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int x0 = (size - w) / 2, y0 = (size - h) / 2, r = w / 2, c = size / 2;
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean in = circle ? (x - c) * (x - c) + (y - c) * (y - c) <= r * r
                        : x >= x0 && x < x0 + w && y >= y0 && y < y0 + h;
                int p = in ? rgb : 0xEEEEEE;
                raw.write(p >> 16);
                raw.write(p >> 8);
                raw.write(p);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(size);
            i.writeInt(size);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
