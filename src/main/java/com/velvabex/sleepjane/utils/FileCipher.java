/*
 * Scrambles and restores files in place with DES over a 104-byte region at offset 100, keyed from
 * an app asset. Decrypting writes the plain bytes back and stamps the file's last 8 bytes with
 * 0xff as a marker. Encrypting turns the 104 bytes into 112, writing 104 at offset 100 and the
 * other 8 over the tail, so the tail holds either the marker or the final cipher block. A static
 * map keyed by path remembers each file's last state, and encryptOthers re-encrypts the decrypted
 * paths it lists.
 */
package com.velvabex.sleepjane.utils;

import android.text.TextUtils;

import com.velvabex.sleepjane.MyApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.xutils.common.util.IOUtil;

public class FileCipher {

    /**
     * Filled only after a successful encrypt or decrypt; a file found already decrypted on disk is
     * not added.
     */
    public static final Map<String,CipherState> cacheStates = new HashMap<>();

    /**
     * Returns null if reading the asset or building the key fails. The asset's bytes are swapped
     * in adjacent pairs (an odd last byte stays put), and DESKeySpec then takes the first 8 bytes
     * as the key.
     */
    public static Cipher createCipher(int mode) {
        SecureRandom sr = new SecureRandom();
        Cipher cipher = null;
        try {
            InputStream is = MyApp.getInstance().getAssets().open("icon.apk");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            for (int i = 0; i < buffer.length - 1; i += 2) {
                byte t = buffer[i + 1];
                buffer[i + 1] = buffer[i];
                buffer[i] = t;
            }
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(buffer);
            // 创建一个密钥工厂，然后用它把DESKeySpec转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加解密操作
            cipher = Cipher.getInstance("DES");
            // 用密钥初始化Cipher对象
            cipher.init(mode, key, sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    /**
     * 解密
     *
     * @param path
     * @return 成功 TRUE
     */
    public static boolean decryptFile(String path) {
        boolean result = true;
        com.sum.xlog.core.f.b("FileUtil", "==== 请求解密 :" + path + " ===");
        // Only a cached DECRYPED state skips the disk; an ENCRYPED or missing entry falls through
        // to the marker check.
        if(cacheStates.get(path) == CipherState.DECRYPED) {
            com.sum.xlog.core.f.b("FileUtil", "=== 从加解密状态缓存中得知 曲目已经解密过 ===");
            return true;
        }
        RandomAccessFile f = null;
        try {
            // 以读写方式随机访问文件
            f = new RandomAccessFile(path, "rwd");
            // The 104 bytes from offset 100 plus the last 8 bytes form the 112-byte block that
            // encryptFile produced.
            byte[] buffer = new byte[112];
            // 跳过100个字节，数据从101字节开始
            f.seek(100);
            f.read(buffer, 0, 104);
            // 检测是否解密 文件最后8个字节是否是0xff
            f.seek(f.length() - 8);
            f.read(buffer, 104, 8);
            boolean isDecrypted = true;
            for(int i = 1; i < 9; i++) {
                System.out.println(buffer[buffer.length- i]);
                if (buffer[buffer.length - i] != (byte)0xff) {
                    isDecrypted = false;
                }
            }
            if (isDecrypted) {
                com.sum.xlog.core.f.d("FileUtil", "=== 上次已经解密 ===");
                f.close();
                return true;
            } else {
                Cipher c = createCipher(Cipher.DECRYPT_MODE);
                // Decrypting the 112 bytes gives back the original 104, which return to offset
                // 100.
                byte[] cb = c.doFinal(buffer);
                f.seek(100);
                f.write(cb);
                // The tail block is no longer needed, so its place takes the marker checked above.
                f.seek(f.length() - 8);
                byte[] flags = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
                // 写入标志位
                f.write(flags);
                f.close();
                synchronized (FileCipher.class) {
                    cacheStates.put(path,CipherState.DECRYPED);
                }
                com.sum.xlog.core.f.b("FileUtil", "=== 解密成功 ===");
                return true;
            }
        } catch (Exception e) {
            // Any failure in the steps above, including a null cipher from createCipher, ends here
            // and yields false.
            result = false;
            com.sum.xlog.core.f.b("FileUtil", "=== 解密失败 ===", e);
        } finally {
            IOUtil.closeQuietly(f);
        }
        // Reached only after the catch, since both try branches return.
        com.sum.xlog.core.f.b("FileUtil", "=== 解密失败 ,未知原因 ===");
        return result;
    }

    /**
     * 加密
     * @param path
     * @return 成功 TRUE
     */
    public static boolean encryptFile(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        // Paths containing calm_down are reported as encrypted without touching the file.
        if (path.contains("calm_down")) {
            return true;
        } else if(cacheStates.get(path) == CipherState.ENCRYPED) {
            com.sum.xlog.core.f.b("FileUtil", "=== 从加解密状态缓存中得知 曲目已经加密过 ===");
            return true;
        } else {
            com.sum.xlog.core.f.b("FileUtil", "==== 请求加密 :" + path + " ===");
        }
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "rwd");
            Cipher c = createCipher(Cipher.ENCRYPT_MODE);
            // createCipher answers null when the key cannot be read.
            if (c == null) {
                return false;
            }
            // With padding, 104 bytes (a multiple of 8) encrypt to 112, since a full 8-byte block
            // is added; the writes below rely on that length.
            byte[] buffer = new byte[104];
            f.seek(100);
            f.read(buffer);
            byte[] newBuffer = c.doFinal(buffer);
            f.seek(100);
            f.write(newBuffer, 0, 104);
            f.seek(f.length() - 8);
            // These 8 bytes overwrite any 0xff marker, so decryptFile will treat the file as
            // encrypted.
            f.write(newBuffer, 104, 8);
            f.close();
            synchronized (FileCipher.class) {
                cacheStates.put(path,CipherState.ENCRYPED);
            }
            com.sum.xlog.core.f.b("FileUtil", "=== 加密成功 ===");
            return true;
        } catch (FileNotFoundException e) {
            com.sum.xlog.core.f.b("FileUtil", "=== 加密失败 ===", e);
        } catch (IOException e) {
            com.sum.xlog.core.f.b("FileUtil", "=== 加密失败 ===", e);
        } catch (IllegalBlockSizeException e) {
            com.sum.xlog.core.f.b("FileUtil", "=== 加密失败 ===", e);
        } catch (BadPaddingException e) {
            com.sum.xlog.core.f.b("FileUtil", "=== 加密失败 ===", e);
        } finally {
            IOUtil.closeQuietly(f);
        }
        com.sum.xlog.core.f.b("FileUtil", "=== 加密失败 ===");
        return false;
    }

    /**
     * 加密所有未加密的曲目 (播放器服务release后被调用)
     * @param currentPath 当前播放曲目
     */
    public static void encryptOthers(String currentPath) {
        com.sum.xlog.core.f.b("FileUtil", "=== 播放器服务released 尝试加密所有未加密的曲目 ===");
        // encryptFile re-enters this lock, which Java allows, and only replaces values of keys
        // already present, so the key set being iterated does not change.
        synchronized (FileCipher.class) {
            if(cacheStates.isEmpty()) {
                com.sum.xlog.core.f.b("FileUtil", "=== 状态缓存中没有任何曲目信息 ===");
                return;
            }
            for(String path : cacheStates.keySet()) {
                // The track still in use is left decrypted.
                if(cacheStates.get(path) == CipherState.DECRYPED && !path.equals(currentPath)) {
                    com.sum.xlog.core.f.b("FileUtil", "=== 状态缓存中 " + path + " ，处于未加密状态，进行加密 ===");
                    FileCipher.encryptFile(path);
                }
            }
        }
    }

    public enum CipherState {
        DECRYPED,
        ENCRYPED,
    }

}
