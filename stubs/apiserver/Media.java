// Stand-in for the app's API server (not served by any registry): the media files it serves, made on the fly.
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small real files, the same bytes for the same name: a WAV tone (songs, drum rhythms), a solid
 * PNG (scores, banners, covers), and a placeholder MP4 or APK (a few bytes that say what they stand for).
 */
public class Media {
    private static final int RATE = 8000;

    /** 16-bit mono WAV, pitch from the name; beats > 1 gives that many decaying strokes (drums). */
    public static byte[] wav(String name, int ms, int beats) {
        double freq = 220 + Math.floorMod(name.hashCode(), 440);
        int n = RATE * ms / 1000;
        double beatLen = ms / 1000.0 / beats;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(out)) {
            d.writeBytes("RIFF");
            d.writeInt(Integer.reverseBytes(36 + n * 2));
            d.writeBytes("WAVEfmt ");
            d.writeInt(Integer.reverseBytes(16));
            d.writeShort(Short.reverseBytes((short) 1));
            d.writeShort(Short.reverseBytes((short) 1));
            d.writeInt(Integer.reverseBytes(RATE));
            d.writeInt(Integer.reverseBytes(RATE * 2));
            d.writeShort(Short.reverseBytes((short) 2));
            d.writeShort(Short.reverseBytes((short) 16));
            d.writeBytes("data");
            d.writeInt(Integer.reverseBytes(n * 2));
            for (int i = 0; i < n; i++) {
                double t = (double) i / RATE;
                double amp = beats > 1 ? 0.6 * Math.exp(-(t % beatLen) * 25) : 0.4;
                d.writeShort(Short.reverseBytes((short) (amp * 32767 * Math.sin(2 * Math.PI * freq * t))));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** w x h PNG of one colour taken from the name. */
    public static byte[] png(String name, int w, int h) {
        int c = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(out)) {
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** An MP4 "ftyp" box followed by a "free" box naming the video it stands for. */
    public static byte[] video(String name) {
        byte[] text = ("占位视频 " + name).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(out)) {
            d.writeInt(20);
            d.writeBytes("ftypisom");
            d.writeInt(512);
            d.writeBytes("isom");
            d.writeInt(8 + text.length);
            d.writeBytes("free");
            d.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A zip (an APK is one) holding one text entry. */
    public static byte[] zip(String entry, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
