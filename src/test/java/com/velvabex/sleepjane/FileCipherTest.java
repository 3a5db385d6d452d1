/*
 * Checks that track files stay enciphered on disk and are deciphered only while they are playing.
 * The first test downloads two tracks through the library screen and plays them in turn. It checks
 * that the file of the track left behind goes back to the server's bytes, and that destroying the
 * player service does the same for the track still playing. The second test calls FileCipher
 * directly: a round trip, a bundled .wav name that encryptFile leaves alone, and a
 * never-enciphered file that decryptFile refuses. The helpers download, read, write and inspect
 * files.
 */
package com.velvabex.sleepjane;

import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.utils.FileCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Track files at rest: enciphered, deciphered by FileCipher to play, enciphered again after. */
public class FileCipherTest extends LibraryTestBase {

    @Test
    public void downloadedTrackIsDecipheredToPlayAndEncipheredAgain() throws Exception {
        MusicActivity music = openLibrary();
        String rain = download(music, "雨声", "1001");
        String waves = download(music, "海浪", "1002");
        // A finished download holds exactly the server's bytes, so the server's copy is the
        // reference for the enciphered form.
        assertArrayEquals("kept as downloaded", server.trackFile("1001"), read(rain));
        assertFalse(deciphered(rain));

        stateOf(music, "雨声").performClick();
        waitUntil("rain playing", 5000, () -> playing("1001"));
        // Starting playback deciphers the file in place on disk.
        assertTrue(deciphered(rain));

        stateOf(music, "海浪").performClick();
        waitUntil("waves playing", 5000, () -> playing("1002"));
        // Switching to another track enciphers the previous one again, byte for byte as served.
        assertArrayEquals("enciphered again", server.trackFile("1001"), read(rain));
        assertTrue("the one playing stays deciphered", deciphered(waves));

        // Ending the service enciphers the file that was still deciphered for playback.
        playerService.destroy();
        assertArrayEquals(server.trackFile("1002"), read(waves));
    }

    @Test
    public void cipherRoundTripAndTheBundledKind() throws Exception {
        byte[] plain = new byte[400];
        // The cast wraps, so the bytes run 0..255 and then 0..143 again.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        // The last 8 bytes are set to 0xff so the plain data has the same tail that deciphered()
        // looks for.
        Arrays.fill(plain, plain.length - 8, plain.length, (byte) 0xff);
        File file = write("track_9", plain);
        assertTrue(FileCipher.encryptFile(file.getPath()));
        assertFalse(Arrays.equals(plain, read(file.getPath())));
        // The map is emptied between the two calls, so decryptFile runs without any entry left by
        // encryptFile.
        FileCipher.cacheStates.clear();
        assertTrue(FileCipher.decryptFile(file.getPath()));
        assertArrayEquals(plain, read(file.getPath()));

        File bundled = write("calm_down.wav", new byte[400]);
        assertTrue(FileCipher.encryptFile(bundled.getPath()));
        assertArrayEquals("left alone", new byte[400], read(bundled.getPath()));

        File damaged = write("track_8", new byte[400]);
        // The 400 zero bytes were never enciphered, and decryptFile reports false for them.
        assertFalse(FileCipher.decryptFile(damaged.getPath()));
    }

    private String download(MusicActivity music, String name, final String id) throws Exception {
        stateOf(music, name).performClick();
        // record(id) stays null until a download task exists, so it is checked before getState;
        // the test waits for state value 5.
        waitUntil(name + " downloaded", 20000, () -> record(id) != null && record(id).getState() == 5);
        return record(id).getFilePath();
    }

    private static boolean playing(String id) {
        return PlayerManager.getInstance().isPlaying() && id.equals(PlayerManager.getInstance().getCurrentTrackId());
    }

    /** Deciphered: the 8-byte tail is 0xff and the sound (a WAV file) starts at byte 100. */
    private static boolean deciphered(String path) throws Exception {
        byte[] bytes = read(path);
        for (int i = bytes.length - 8; i < bytes.length; i++) {
            if (bytes[i] != (byte) 0xff) return false;
        }
        // This throws if the file is shorter than 104 bytes.
        return "RIFF".equals(new String(bytes, 100, 4, StandardCharsets.US_ASCII));
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
