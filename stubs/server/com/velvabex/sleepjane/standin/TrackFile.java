// Stand-in for the app's server: builds the placeholder track files it serves, laid out as the
// app's track files are.
package com.velvabex.sleepjane.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A track file as the app downloads and keeps it at rest (see utils/FileCipher and
 * service/player/PlayerService): 100 bytes the player skips, the sound itself, then 8 bytes, with
 * the sound's first 104 bytes enciphered (DES, the app's key from assets/icon.apk) into those 104
 * bytes and the 8-byte tail. FileCipher.decryptFile turns it back into the deciphered form (tail of
 * 8 bytes 0xff), from which PlayerService hands MediaPlayer the range [100, length - 8), here a
 * complete WAV file (8 kHz, 16-bit mono PCM, a soft tone that fades in and out).
 */
public final class TrackFile {
    public static final int HEAD = 100;
    public static final int TAIL = 8;
    static final int SAMPLE_RATE = 8000;

    private TrackFile() {
    }

    public static byte[] build(String id, double toneHz, int seconds) {
        byte[] wav = wav(toneHz, seconds);
        byte[] file = new byte[HEAD + wav.length + TAIL];
        byte[] head = ("SLEEPJANE STAND-IN TRACK " + id + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, file, 0, Math.min(head.length, HEAD));
        System.arraycopy(wav, 0, file, HEAD, wav.length);
        Arrays.fill(file, file.length - TAIL, file.length, (byte) 0xff);
        return encipher(file);
    }

    /** The key FileCipher makes from assets/icon.apk ("velvabex"): each pair of bytes swapped. */
    static final byte[] KEY = "evvlbaxe".getBytes(StandardCharsets.US_ASCII);

    /** Enciphers a deciphered track file as FileCipher.encryptFile does. */
    static byte[] encipher(byte[] file) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            byte[] block = cipher.doFinal(file, HEAD, 104);
            System.arraycopy(block, 0, file, HEAD, 104);
            System.arraycopy(block, 104, file, file.length - TAIL, TAIL);
            return file;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sound part of a deciphered track file: the bytes between the 100-byte head and the
     * 8-byte tail.
     */
    public static byte[] sound(byte[] file) {
        return Arrays.copyOfRange(file, HEAD, file.length - TAIL);
    }

    static byte[] wav(double toneHz, int seconds) {
        int samples = SAMPLE_RATE * seconds;
        int dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1)            // PCM
                .putShort((short) 1)            // mono
                .putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2)        // byte rate
                .putShort((short) 2)            // block align
                .putShort((short) 16)           // bits per sample
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        int fade = SAMPLE_RATE / 4;
        for (int i = 0; i < samples; i++) {
            double env = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double v = Math.sin(2 * Math.PI * toneHz * i / SAMPLE_RATE) * env * 0.2;
            b.putShort((short) Math.round(v * Short.MAX_VALUE));
        }
        return b.array();
    }
}
