package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend API: draws the digits of an image code into a small grey PNG
 * (5x7 dot font, scaled, with a few noise dots), with no desktop graphics needed.
 */
public class CodeImage {

    private static final String[] FONT = {
            "01110100011001110101110011000101110", // 0
            "00100011000010000100001000010001110", // 1
            "01110100010000100010001000100011111", // 2
            "11110000010000101110000010000111110", // 3
            "00010001100101010010111110001000010", // 4
            "11111100001111000001000011000101110", // 5
            "00110010001000011110100011000101110", // 6
            "11111000010001000100010000100001000", // 7
            "01110100011000101110100011000101110", // 8
            "01110100011000101111000010001001100", // 9
    };
    private static final int SCALE = 4;

    public static byte[] png(String digits, Random random) {
        int cell = 6 * SCALE;
        int width = digits.length() * cell + 2 * SCALE;
        int height = 7 * SCALE + 4 * SCALE;
        byte[][] pixels = new byte[height][width];
        for (byte[] row : pixels) {
            java.util.Arrays.fill(row, (byte) 0xEE);
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            int left = SCALE + i * cell;
            int top = SCALE + random.nextInt(3 * SCALE);
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 5; x++) {
                    if (glyph.charAt(y * 5 + x) == '1') {
                        for (int dy = 0; dy < SCALE; dy++) {
                            for (int dx = 0; dx < SCALE; dx++) {
                                pixels[top + y * SCALE + dy][left + x * SCALE + dx] = (byte) 0x30;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < width * height / 25; i++) {
            pixels[random.nextInt(height)][random.nextInt(width)] = (byte) 0x90;
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (byte[] row : pixels) {
                    deflater.write(0); // no filter
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(width);
            headerData.writeInt(height);
            headerData.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit greyscale
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
