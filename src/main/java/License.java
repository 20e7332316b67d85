/*
 * Reads, writes and checks a one-line license record kept in a file in the working directory, and
 * keeps the result in static fields. saveLicense encodes a holder name and a code string as
 * reversed hex fields. Each field is preceded by a reversed two-digit hex length. The system
 * language and a short MD5-based check of the name are added, random hex pads the payload to 512
 * characters, and the MD5 of that payload is appended. loadLicense reads the record back, and
 * parseLicense undoes each step, accepting it only if both digests and the language match.
 * isLicensed and getHolderName report what the last load or save set.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.Random;

final class License implements Constants {
    private static final String LICENSE_FILE      = "FT.lic";
    private static final String DIGEST_ALGORITHM  = "MD5";
    private static final int PAYLOAD_LENGTH       = 512;
    private static final String PROPERTY_PREFIX   = "user.";
    private static final String KEY_NAME          = "name";
    private static final String KEY_LANGUAGE      = "language";
    /**
     * Set by loadLicense and buildLicense. It stays false until one of them runs.
     */
    private static boolean licensed;
    private static String  holderName;
    private static String  holderCode;

    public static boolean isLicensed() {
        return licensed;
    }

    public static String getHolderName() {
        return holderName;
    }

    /**
     * Compares the given digest with the 8-character short digest of the given string. It reads
     * none of the stored license state.
     */
    public static boolean matches(String algorithm, String digest) {
        return digest.equals(shortDigest(algorithm));
    }

    public static void loadLicense() {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(LICENSE_FILE))
            );
            // Only the first line is read. An empty file gives null, which parseLicense rejects. A
            // missing file or any exception thrown while parsing, such as bad hex or an
            // out-of-range substring, lands in the catch and clears licensed.
            String content = reader.readLine();
            reader.close();
            licensed = parseLicense(content);
        }
        catch (Exception exception) {
            licensed = false;
        }
    }

    public static boolean saveLicense(String name, String algorithm) {
        try {
            // The file is opened before buildLicense runs as the println argument. If opening
            // fails, the holder fields and the licensed flag keep their earlier values.
            PrintWriter writer = new PrintWriter(
                    new FileOutputStream(LICENSE_FILE)
            );
            writer.println(buildLicense(name, algorithm));
            writer.close();
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    private static String buildLicense(String name, String algorithm) {
        String nameHex;
        String nameLength;
        String language;
        String languageLength;
        String algorithmHex;
        String algorithmLength;
        String digest;
        holderName = name;
        holderCode = algorithm;
        nameHex   = reverse(toHex(toUtf8Bytes(holderName)));
        // The length counts hex characters, not bytes. byteToHex keeps the low two hex digits, so
        // a length of 10 becomes 0a and is stored reversed as a0.
        nameLength = reverse(byteToHex((byte) nameHex.length()));
        language   = getSystemLanguage();
        languageLength = reverse(byteToHex((byte) language.length()));
        algorithmHex = reverse(toHex(toUtf8Bytes(holderCode)));
        algorithmLength = reverse(byteToHex((byte) algorithmHex.length()));
        // This short digest covers only the name. The code field is protected only by the MD5 over
        // the whole payload.
        digest = shortDigest(nameHex);
        licensed = true;
        return buildRecord(
                new StringBuffer()
                        .append(nameLength)
                        .append(nameHex)
                        .append(languageLength)
                        .append(language)
                        .append(algorithmLength)
                        .append(algorithmHex)
                        .append(digest)
                        .toString()
        );
    }

    private static boolean parseLicense(String content) {
        int nameLength;
        String nameHex;
        int languageLength;
        String language;
        int algorithmLength;
        String algorithmHex;
        String digest;
        int i;

        if (content == null) {
            return false;
        }
        // 544 is the 512-character payload plus a 32-character hex MD5.
        if (content.length() != 544) {
            return false;
        }
        // The last 32 characters are the MD5 of the 512-character payload
        if (!md5Hex(content.substring(0, PAYLOAD_LENGTH)).equals(content.substring(PAYLOAD_LENGTH))) {
            return false;
        }

        // Each field is preceded by its length as a reversed two-digit hex number
        i = 0;
        nameLength = Integer.parseInt(reverse(content.substring(i, i + 2)), 16);
        i += 2;
        nameHex = content.substring(i, i + nameLength);
        i += nameLength;
        languageLength = Integer.parseInt(reverse(content.substring(i, i + 2)), 16);
        i += 2;
        language = content.substring(i, i + languageLength);
        i += languageLength;
        algorithmLength = Integer.parseInt(reverse(content.substring(i, i + 2)), 16);
        i += 2;
        algorithmHex = content.substring(i, i + algorithmLength);
        i += algorithmLength;
        // The 8 characters of shortDigest follow the three fields. Whatever comes after them is
        // random padding and is ignored.
        digest = content.substring(i, i + 8);
        if (!digest.equals(shortDigest(nameHex))) {
            return false;
        }
        // The stored language must equal the current user.language property, so a record written
        // under another language setting is rejected.
        if (!language.equals(getSystemLanguage())) {
            return false;
        }
        holderName = decodeField(nameHex);
        holderCode = decodeField(algorithmHex);
        return true;
    }

    private static String getSystemLanguage() {
        // Falls back to the literal text language when the property is unset.
        return reverse(toHex(toUtf8Bytes(System.getProperty(
            PROPERTY_PREFIX + KEY_LANGUAGE,
            KEY_LANGUAGE
        ))));
    }

    private static String decodeField(String value) {
        // Undoes the field encoding: the string is reversed back into normal hex order, turned
        // into bytes, then decoded as UTF-8.
        return fromUtf8Bytes(hexToBytes(reverse(value)));
    }

    private static String shortDigest(String value) {
        int i;
        String full;
        String short32;
        full = md5Hex(value);
        short32 = "";
        // Takes the characters at indices 31, 27, 23, 19, 15, 11, 7 and 3 of the 32-character MD5
        // hex. This gives 8 characters in that reversed order.
        for (i = 31; i >= 0; i -= 4) {
            short32 = new StringBuffer().append(short32).append(full.substring(i, i + 1)).toString();
        }
        return short32;
    }

    private static String buildRecord(String data) {
        StringBuffer buffer;
        byte[] random;
        String payload;
        String checksum;
        String record;
        buffer = new StringBuffer(544);
        // Random padding fills the payload up to its fixed length
        random = new byte[(PAYLOAD_LENGTH - data.length()) / 2 + 1];
        new Random().nextBytes(random);
        buffer.append(data);
        buffer.append(toHex(random));
        payload = buffer.toString().substring(0, PAYLOAD_LENGTH);
        checksum = md5Hex(payload);
        record = new StringBuffer().append(payload).append(checksum).toString();
        return record;
    }

    private static String reverse(String input) {
        int length;
        StringBuffer buffer;
        int i;
        length = input.length();
        buffer = new StringBuffer(length);
        // Reversing a hex string also swaps the two digits of each byte. For that reason
        // decodeField reverses the whole field before splitting it into pairs.
        for (i = length - 1; i >= 0; i--) {
            buffer.append(input.substring(i, i + 1));
        }
        return buffer.toString();
    }

    private static String md5Hex(String value) {
        try {
            MessageDigest md5 = MessageDigest.getInstance(DIGEST_ALGORITHM);
            md5.update(value.getBytes("UTF-8"));
            return toHex(md5.digest());
        }
        catch (Exception exception) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        int i;
        StringBuffer buffer;
        buffer = new StringBuffer(PAYLOAD_LENGTH >> 2);
        for (i = 0; i < bytes.length; i++) {
            buffer.append(byteToHex(bytes[i]));
        }
        return buffer.toString();
    }

    private static byte[] hexToBytes(String value) {
        byte[] bytes;
        int i;
        bytes = new byte[value.length() / 2];
        for (i = 0; i < bytes.length; i++) {
            bytes[i] = parseHexByte(value.substring(i * 2, i * 2 + 2));
        }
        return bytes;
    }

    private static String byteToHex(byte value) {
        String hex;
        int length;
        // toHexString sign-extends negative bytes, so -1 gives ffffffff and only the last two
        // digits, ff, are kept. 5 gives 5 and is padded to 05.
        hex = Integer.toHexString(value);
        length = hex.length();
        if (length < 2) {
            return new StringBuffer().append("0").append(hex).toString();
        }
        if (length > 2) {
            return hex.substring(length - 2);
        }
        return hex;
    }

    private static byte parseHexByte(String value) {
        // Values from 80 to ff wrap to negative bytes, which matches the sign extension handled in
        // byteToHex.
        return (byte) Integer.parseInt(value, 16);
    }

    private static byte[] toUtf8Bytes(String value) {
        try {
            return value.getBytes("UTF-8");
        }
        catch (Exception exception) {
            return null;
        }
    }

    private static String fromUtf8Bytes(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        }
        catch (Exception exception) {
            return null;
        }
    }
}
