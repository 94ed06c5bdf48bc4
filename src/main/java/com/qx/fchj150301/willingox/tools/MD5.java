/*
 * Computes MD5 digests of files and of UTF-8 strings and renders them as lowercase hex. Both md5
 * overloads feed bytes to MessageDigest and pass the 16-byte result to toHexString, which gives 32
 * characters.
 */
package com.qx.fchj150301.willingox.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private MD5() { }

    /**
     * Convert the digest array to human-readable form.
     *
     * @param mDigest Digest array from MessageDigest.
     * @return Human-readable form.
     */
    public static String toHexString(final byte[] mDigest) {
        // A null digest yields an empty string rather than an exception.
        if (mDigest == null) {
            return "";
        }
        final StringBuilder hash = new StringBuilder(mDigest.length * 2);
        /*
         * 对于可以从 MessageDigest 获得的字节数组里的各个字节，将其转换为两个十六进制字符.
         */
        for (byte aMDigest : mDigest) {
            // The mask undoes sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and & 0xF
            // gives 15, so the pair is "ff".
            hash.append(hexDigits[(aMDigest >> 4) & 0xF]);//取最高4bit的值
            hash.append(hexDigits[aMDigest & 0xF]);//取最低4bit的值
        }
        return hash.toString();
    }

    public static String md5(final File source) throws IOException {
        InputStream in = null;
        FileChannel channel = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(source);
            channel = ((FileInputStream)in).getChannel();     //得到channel
            // Maps the whole file read-only, from offset 0 to its length at this moment, and feeds
            // the mapped bytes to the digest.
            ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY,
                                            0, source.length());
            md5.update(buffer);
            return toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm becomes an unchecked exception, while I/O errors propagate
            // as IOException.
            throw new RuntimeException(e);
        } finally {
            IOUtil.closeQuietly(in);//closeQuietly不需要处理异常
            IOUtil.closeQuietly(channel);
        }
    }

    /**
     * <p> Calculate the md5 value of the given string.</p>
     * @param string The given string.
     * @return MD5 value.
     */
    public static String md5(final String string) {
        byte[] hash;

        try {
            // Encoding as UTF-8 makes the same text hash the same whatever the platform's default
            // charset is.
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return toHexString(hash);
    }
}
