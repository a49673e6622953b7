/*
 * Hashes strings to 32-character lowercase hex MD5 text, optionally with a salt. The input first
 * passes through mergePasswordAndSalt, which applies lightEncode and, when a salt is given, mixes
 * both parts with combineString. The result is then UTF-8 digested and hex-formatted by
 * encode(byte[]). lightEncode is a reversible per-byte scramble that lightDecode undoes, and
 * plainMD5 skips it.
 */
package cn.com.soldetro.saleassistantphone.util;

import java.security.MessageDigest;

public class MD5Util {
    /**
     * MD5加密
     *
     * @param password
     *            加密的字符串
     * @return
     */
    public static final String encode(String password) {
        return encode(password, null);
    }

    /*
     * @Attention password - 加密的字符串 salt - 盐值
     *
     * @return 返回加密好的字符串
     */
    public static final String encode(String password, String salt) {
        // With a null salt this is just lightEncode(password), so the one-argument encode digests
        // the light-encoded text, not the raw string.
        String characters = mergePasswordAndSalt(password, salt);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] ciphertext = md.digest(characters.getBytes("UTF-8"));
            return new String(encode(ciphertext));
        } catch (Exception e) {
            // On any failure the input itself is returned unhashed.
            return password;
        }
    }

    /*
     * @Attention 不加盐值，直接对字符串进行MD5加密
     *
     * @return 返回加密好的字符串
     */
    public static final String plainMD5(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] ciphertext = md.digest(password.getBytes("UTF-8"));
            return new String(encode(ciphertext));
        } catch (Exception e) {
            return password;
        }
    }

    private static String mergePasswordAndSalt(String password, String salt) {
        // A salt made only of whitespace counts as absent.
        if (salt == null || "".equals(salt.toString().trim()))
            return lightEncode(password);
        return combineString(lightEncode(password), lightEncode(salt));
    }

    private static char[] encode(byte[] ciphertext) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int len = ciphertext.length;
        // Two hex characters per byte, so 16 MD5 bytes give 32 characters.
        char str[] = new char[len * 2];
        for (int k = 0, index = 0; k < len; k++) {
            byte byte0 = ciphertext[k];
            // The byte sign-extends to int, so the mask keeps just the high nibble; byte -1 (0xff)
            // gives 'f' here and 'f' below.
            str[index++] = hexDigits[byte0 >>> 4 & 0xf];
            str[index++] = hexDigits[byte0 & 0xf];
        }
        return str;
    }

    /**
     * Light Encode，将密码字串以可逆方式加密成另一个字串
     *
     * @param pwd
     *            要加密的密码，以ASCII Code储存
     * @return 加密过后，密码的字串形式
     */
    public static String lightEncode(String pwd) {
        byte[] bytePwd = pwd.getBytes();
        StringBuilder newPwd = new StringBuilder();
        for (int i = 0; i < bytePwd.length; i++) {
            // The offset is i*i + length + i, since +i-i cancels, and the sum wraps to byte range;
            // e.g. "a" (97) with length 1 gives 97+0+1+0 = 98, written as "A098".
            bytePwd[i] = (byte) (bytePwd[i] + i * i + i - i + (bytePwd.length + i));
            // Each byte becomes exactly four characters: A for non-negative, B for negative, then
            // the absolute value padded to three digits (at most 128).
            if (bytePwd[i] >= 0) {
                /* 正整数 */
                if (bytePwd[i] >= 100) {
                    newPwd.append("A" + bytePwd[i]);
                } else if (bytePwd[i] >= 10) {
                    newPwd.append("A0" + bytePwd[i]);
                } else {
                    newPwd.append("A00" + bytePwd[i]);
                }
            } else {
                /* 负整数 */
                int intPwd = bytePwd[i];
                intPwd *= -1;
                if (intPwd >= 100) {
                    newPwd.append("B" + intPwd);
                } else if (intPwd >= 10) {
                    newPwd.append("B0" + intPwd);
                } else {
                    newPwd.append("B00" + intPwd);
                }
            }
        }
        return newPwd.toString();
    }

    /**
     * Light Decode，将密码字串以反序数字运算，解回原来密码字串
     *
     * @param encodePwd
     *            这边放的是Light Encode所产出的编码字串
     * @return 原始密码明文
     */
    private static String lightDecode(String encodePwd) {
        // Relies on lightEncode's four characters per byte; a trailing partial group is ignored.
        byte[] bytePwd = new byte[encodePwd.length() / 4];
        String twoBytes;
        for (int i = 0; i < bytePwd.length; i++) {
            /* 取出4个字符 */
            twoBytes = encodePwd.substring(i * 4, (i * 4) + 4);
            if (twoBytes.indexOf('B') != -1) {
                /* 负整数处理 */
                bytePwd[i] = Byte.parseByte("-" + twoBytes.substring(1));
            } else {
                /* 正整数处理 */
                bytePwd[i] = Byte.parseByte(twoBytes.substring(1));
            }
            /* 还原解码 */
            bytePwd[i] = (byte) (bytePwd[i] - (i * i + i - i + (bytePwd.length + i)));
        }
        // Uses the platform default charset, matching getBytes() in lightEncode.
        return new String(bytePwd);
    }

    /**
     * 针对String A, String B。 取出A + B 的String total。 舍值total.byte， 取出陆续取出index = 0, 1,
     * 2,......当index比对物件A为index为偶数， 比对物件B为index为奇数
     *
     * @param strA
     * @param strB
     * @return
     */
    public static String combineString(String strA, String strB) {
        // Each part is an MD5 hex string, so strTotal is always 64 hex characters with no zero
        // byte, which keeps the division below defined.
        String strTotal = MD5Util.encode(strA) + MD5Util.encode(strB);
        byte[] bytesTotal = strTotal.getBytes();
        byte[] bytesAfterModify = new byte[bytesTotal.length];
        int index = 0;
        // Pairs each character with its mirror from the end; 64 characters give 32 pairs and two
        // output bytes per pair, filling the array exactly.
        for (int i = 0, k = bytesTotal.length - 1; i <= k; i++, k--) {
            // Products wrap to a byte: '0' (48) times 'a' (97) is 4656, kept as 48, and the
            // quotient 48/97 below is 0.
            bytesAfterModify[index++] = (byte) (bytesTotal[i] * bytesTotal[k]);
            bytesAfterModify[index++] = (byte) (bytesTotal[i] / bytesTotal[k]);
        }
        return new String(bytesAfterModify);
    }
}
