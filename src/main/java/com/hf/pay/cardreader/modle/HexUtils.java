/*
 * Converts between hex text and bytes or strings, and reads and writes the app_config.properties
 * settings. getConfig prefers the copy in the app's files directory, which setConfig creates from
 * the bundled asset before its first change, while getConfigValue reads only the asset and so does
 * not see saved values. Every hex decoder drops an odd final digit; hexStringToBytes needs
 * uppercase input, the others accept either case.
 */
package com.hf.pay.cardreader.modle;

import com.hf.pay.BrushApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HexUtils {


    /**
     * Returns 0 to 15 for an uppercase hex digit and -1 for anything else, lowercase included.
     */
    private static byte hexDigitValue(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Decodes each pair of hex digits into a byte and the bytes as UTF-8, e.g. "48c3a9" gives
     * "Hé"; a pair that fails to parse leaves a zero byte, and if decoding throws the input comes
     * back unchanged.
     */
    public static String hexToUtf8(String hexString) {
        String str = hexString;
        byte[] bt = new byte[hexString.length() / 2];
        for (int i = 0; i < bt.length; i++) {

            int temp = 0;
            try {
                temp = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
                bt[i] = (byte) (temp & 0xff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            str = new String(bt, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Reads the files-directory copy that setConfig writes, else the bundled asset; returns ""
     * rather than defaultVal if neither can be opened.
     */
    public static String getConfig(String key, String defaultVal) {
        Properties config = new Properties();
        InputStream is = null;
        try {
            File saved = new File(BrushApplication.getInstance().getFilesDir(), "app_config.properties");
            is = saved.exists() ? new FileInputStream(saved) : BrushApplication.getInstance().getAssets().open("app_config.properties");
            config.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // defaultVal is used only when the loaded file lacks the key.
        String val = config.getProperty(key, defaultVal);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return val;
    }


    /**
     * Updates one key in the files-directory copy, first seeding that copy from the asset if it
     * does not exist, so the other keys keep their asset values. Failures are only printed, and if
     * seeding fails nothing is written.
     */
    public static void setConfig(String key, String val) {
        Properties prop = new Properties();

        FileOutputStream fos = null;
        try {
            File filePath = new File(BrushApplication.getInstance().getFilesDir(), "app_config.properties");


            if (!filePath.exists()) {
                Properties default_config = new Properties();
                try {
                    try (InputStream is = BrushApplication.getInstance().getAssets().open("app_config.properties")) {
                        default_config.load(is);
                    }
                    try (FileOutputStream out = new FileOutputStream(filePath)) {
                        default_config.store(out, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Reloads the full file so storing it back keeps every other key; store rewrites the
            // whole file with a timestamp header and no fixed key order.
            prop = new Properties();
            FileInputStream stream = new FileInputStream(new File(BrushApplication.getInstance().getFilesDir(), "app_config.properties"));
            prop.load(stream);
            stream.close();

            prop.setProperty(key, val);

            fos = new FileOutputStream(new File(BrushApplication.getInstance().getFilesDir(), "app_config.properties"));
            prop.store(fos, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Builds one byte from each two characters; a non-hex character makes Byte.decode throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String content) {
        byte[] message = new byte[content.length() / 2];

        for (int i = 0; i < message.length; i++) {
            message[i] = combineNibbles(content.substring(i * 2, i * 2 + 1), content.substring(i * 2 + 1, i * 2 + 2));
        }

        return message;
    }

    /**
     * Shifts the high digit into the top four bits: for "A" and "5", (byte)(10 << 4) is -96
     * (0xA0), and OR with 5 gives -91, that is 0xA5. A single digit decodes to at most 15, so
     * Byte.decode never overflows.
     */
    private static byte combineNibbles(String a, String b) {
        byte part1 = (byte) (Byte.decode("0x" + a) << 4);
        byte part2 = Byte.decode("0x" + b);
        return (byte) (part1 | part2);
    }

    /**
     * Same bytes as hexToBytes but by table lookup, so the input must be uppercase: "1F" gives (1
     * << 4) | 15 = 0x1F.
     */
    public static byte[] hexStringToBytes(String s) {
        int len = s.length() / 2;
        byte[] r = new byte[len];
        char[] achar = s.toCharArray();
        for (int i = 0; i < len; i++) {
            r[i] = (byte) ((hexDigitValue(achar[i * 2]) << 4) | hexDigitValue(achar[i * 2 + 1]));
        }

        return r;
    }


    /**
     * Reads only the bundled asset; returns null when the key is absent and "" when the asset
     * cannot be loaded.
     */
    public static String getConfigValue(String key) {
        Properties config = new Properties();
        InputStream is = null;
        try {
            is = BrushApplication.getInstance().getAssets().open("app_config.properties");
            config.load(is);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        String val = (String) config.get(key);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return val;
    }


    /**
     * Uppercases first so either case works, then turns digit pairs into bytes and those into text
     * with the platform default charset: "4142" gives "AB".
     */
    public static String hexToAscii(String s) {
        int n = s.length();
        char[] chars = s.toUpperCase().toCharArray();
        byte[] bs = new byte[n / 2];
        for (int i = 0; i < bs.length; i++) {
            bs[i] = (byte) ("0123456789ABCDEF".indexOf(chars[i * 2]) * 16 + "0123456789ABCDEF".indexOf(chars[i * 2 + 1]));
        }
        return new String(bs);
    }

}
