/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding under the static desKey and returns
 * uppercase hex; decodeValue reverses this by parsing hex with hex2byte, decrypting with decode
 * and building a String. Each call rebuilds the key and cipher from desKey.
 */
package com.evrovan.scannersdk.support.encrypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";
    public static byte[] desKey = {(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8};

    public static String decodeValue(String value) {
        byte[] btkey;
        String decoderesult = "";
        // Any parsing or decryption failure is swallowed, and the initial empty result is returned
        // instead.
        try {
            if (System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
                btkey = decode(hex2byte(value));
            } else {
                btkey = decode(hex2byte(value));
            }
            // Uses the default charset, as encode's getBytes does, so round trips assume both
            // sides share it.
            decoderesult = new String(btkey);
        } catch (Exception e) {
        }
        return decoderesult;
    }

    public static byte[] decode(byte[] src) throws Exception {
        try {
            DESKeySpec keySpec = new DESKeySpec(desKey);
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key);
            return cipher.doFinal(src);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static String encode(String src) throws Exception {
        return encode(src.getBytes());
    }

    public static String encode(byte[] src) throws Exception {
        try {
            DESKeySpec keySpec = new DESKeySpec(desKey);
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // Mode 1 is Cipher.ENCRYPT_MODE; padding rounds output up to 8-byte blocks, e.g. 5
            // input bytes become 8, or 16 hex characters.
            cipher.init(1, key);
            return byte2hex(cipher.doFinal(src));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static byte[] hex2byte(String bytes) {
        // Odd-length input silently drops its last character, e.g. "0A1" yields one byte.
        byte[] results = new byte[(bytes.length() / 2)];
        byte[] btkey = bytes.getBytes();
        for (int i = 0; i < results.length; i++) {
            results[i] = uniteBytes(btkey[i * 2], btkey[(i * 2) + 1]);
        }
        return results;
    }

    public static byte uniteBytes(byte src0, byte src1) {
        // Each character is parsed as one hex digit, and the high digit is shifted into the top
        // nibble, e.g. '4','F' gives 0x4F; a non-hex character throws NumberFormatException.
        return (byte) ((Byte.decode("0x" + new String(new byte[]{src0})).byteValue() << 4) ^ Byte.decode("0x" + new String(new byte[]{src1})).byteValue());
    }

    public static String byte2hex(byte[] btkey) {
        String decodeValue = "";
        for (int i = 0; i < btkey.length; i++) {
            // Masking with 255 maps signed bytes to 0..255, so -1 prints as "ff", not "ffffffff".
            String strTemp = Integer.toHexString(btkey[i] & 255);
            // Values below 16 give one digit, e.g. 10 gives "a", padded to "0a" to keep two
            // characters per byte.
            if (strTemp.length() == 1) {
                decodeValue = decodeValue + "0" + strTemp;
            } else {
                decodeValue = decodeValue + strTemp;
            }
        }
        return decodeValue.toUpperCase();
    }
}
