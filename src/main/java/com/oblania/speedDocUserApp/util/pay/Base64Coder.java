/*
 * Standard Base64 with "=" padding, built on lookup tables that the static block fills once.
 * encode turns each full 3-byte group into four characters, then handles a leftover 1 or 2 bytes
 * with padding. decode compacts whitespace out in place, requires a multiple of four characters,
 * decodes every group but the last, then checks the last group's padding. Invalid input makes
 * decode return null rather than throw.
 */
package com.oblania.speedDocUserApp.util.pay;

/**
 * Base64 编码/解码
 */
public final class Base64Coder {
    // 基数表。
    private static char[] ENCODE_TABLE = new char[64];
    // 用来填补空位的位符号
    private static char PAD_CHAR = '=';
    // 翻译表。
    private static byte[] DECODE_TABLE = new byte[128];

    // Local shift values.
    private static final int SHIFT_4 = 4;
    private static final int SHIFT_16 = 16;

    private static final int BASE64_ALPHABET_SIZE = 64;

    // Local bit info.
    private static final int BITS_PER_GROUP = 24;
    private static final int BYTE_BITS = 8;
    private static final int ASCII_LIMIT = 128;
    /**
     * A byte widened to int keeps its sign. This mask is nonzero exactly when the byte's top bit
     * is set, which is when its right shift drags 1 bits into the result.
     */
    private static final int SIGN_MASK = 0xFFFFFF80;

    // 字符填补
    static {
        // 准备基数表
        for (int i = 0; i <= 'Z' - 'A'; i++)
            ENCODE_TABLE[i] = (char) (i + 'A');
        // j starts at 26, so lowercase letters fill indices 26–51 right after the uppercase
        // letters.
        for (int i = 0, j = i + 'Z' - 'A' + 1; i <= 'z' - 'a'; i++)
            ENCODE_TABLE[j + i] = (char) (i + 'a');
        // j starts at 52, so the digits fill indices 52–61, leaving 62 and 63 for "+" and "/".
        for (int i = 0, j = i + 'Z' - 'A' + 1 + 'z' - 'a' + 1; i <= '9' - '0'; i++)
            ENCODE_TABLE[j + i] = (char) (i + '0');
        ENCODE_TABLE[ENCODE_TABLE.length - 2] = '+';
        ENCODE_TABLE[ENCODE_TABLE.length - 1] = '/';

        // 清空翻译表，-1 表示非有效字符
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;

        // 准备翻译表。
        for (int i = 'Z' - 'A'; i >= 0; i--)
            DECODE_TABLE[i + 'A'] = (byte) i;
        for (int i = 'z' - 'a'; i >= 0; i--)
            DECODE_TABLE[i + 'a'] = (byte) (i + ('Z' - 'A') + 1);
        for (int i = '9' - '0'; i >= 0; i--)
            DECODE_TABLE[i + '0'] = (byte) (i + ('Z' - 'A') + 1 + ('z' - 'a') + 1);
        DECODE_TABLE['+'] = (byte) (ENCODE_TABLE.length - 2);
        DECODE_TABLE['/'] = (byte) (ENCODE_TABLE.length - 1);
    }

    /** 检查字符是否是空白字符 */
    private static boolean isWhitespace(char ch) {
        return (ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t');
    }

    /** 检查字符是否是填补符号 */
    private static boolean isPadChar(char ch) {
        return ch == PAD_CHAR;
    }

    /** 检查字符是否存在于基数表中 */
    private static boolean isValidBase64Char(char ch) {
        // The range check runs first, so the table lookup never reads past DECODE_TABLE's 128
        // entries.
        return ch < ASCII_LIMIT && DECODE_TABLE[ch] != -1;
    }

    /** 用base64(Rfc1521)格式 编码输入的字节数组 */
    public static String encode(byte[] data) {
        char[] resultBuff = null;
        int dataLength = data == null ? 0 : data.length;

        if (data == null) {
            return null;
        }
        // For example, 5 bytes is 40 bits: one full 24-bit group, 16 bits left over, 2 output
        // groups, and 8 characters.
        int dataBitLength = dataLength * BYTE_BITS;

        if (dataBitLength == 0) {
            return "";
        }

        // 不足24比特的剩余比特数
        int remainderBits = dataBitLength % BITS_PER_GROUP;
        // 完整的24比特组数
        int byteGroupLength = dataBitLength / BITS_PER_GROUP;
        // 输出的4字符组数（含填充）
        int groups = remainderBits != 0 ? byteGroupLength + 1 : byteGroupLength;
        // 填充后的字符长度。
        int charLength = groups << 2;
        resultBuff = new char[charLength];

        int tripletCount = 0;
        int resultPointer = 0;
        // Each group splits 24 bits into four 6-bit indices: h1 is the top 6 bits of byte 1,
        // l0<<4|h2 and l2<<2|h3 span the byte boundaries, and l3 is the low 6 bits of byte 3. For
        // example, "Man" (77, 97, 110) gives 19, 22, 5, 46, which is "TWFu".
        for (int dataPointer = 0; tripletCount < byteGroupLength; tripletCount++) {
            int i1 = data[dataPointer++];
            int i2 = data[dataPointer++];
            int i3 = data[dataPointer++];
            byte l3 = (byte) (i3 & 0x3F);
            byte l0 = (byte) (i1 & 0x03);
            // XOR clears the sign-extended 1s in the low byte. Byte 0x80 is int 0xFFFFFF80, which
            // shifts to 0xFFFFFFE0, XORs to 0xFFFFFF20, and casts to byte 0x20 = 32, the same as
            // an unsigned shift.
            byte h1 = (byte) ((i1 & SIGN_MASK) == 0 ? i1 >> 0x02
                                                    : (i1 >> 0x02) ^ 0xc0);
            byte h2 = (byte) ((i2 & SIGN_MASK) == 0 ? i2 >> 0x04
                                                    : (i2 >> 0x04) ^ 0xf0);
            byte h3 = (byte) ((i3 & SIGN_MASK) == 0 ? i3 >> 0x06
                                                    : (i3 >> 0x06) ^ 0xfc);
            byte l2 = (byte) (i2 & 0xf);
            resultBuff[resultPointer++] = ENCODE_TABLE[h1 & 0xFF];
            resultBuff[resultPointer++] = ENCODE_TABLE[l0 << SHIFT_4 | h2];
            resultBuff[resultPointer++] = ENCODE_TABLE[l2 << 2 | h3];
            resultBuff[resultPointer++] = ENCODE_TABLE[l3 & 0xFF];
        }

        // The leftover is 8 bits when one byte remains, giving two characters plus "==", or 16
        // bits when two bytes remain, giving three characters plus "=". Zero leftover matches no
        // case.
        switch (dataBitLength - byteGroupLength * BITS_PER_GROUP) {
            case 8: {
                byte i1 = data[data.length - 1];
                byte l0 = (byte) (i1 & 0x03);
                byte h1 = (byte) ((i1 & SIGN_MASK) == 0 ? i1 >> 0x02
                                                        : (i1 >> 0x02) ^ 0xc0);
                // After the XOR, h1 is always between 0 and 63, so it indexes the table directly.
                // For the single byte "M" (77) this produces 19 and 16, which is "TQ==".
                resultBuff[resultPointer++] = ENCODE_TABLE[h1];
                // The pointer is not advanced on this write; the two pre-increments below then put
                // the pads at the next two positions.
                resultBuff[resultPointer] = ENCODE_TABLE[l0 << SHIFT_4];
                resultBuff[++resultPointer] = PAD_CHAR;
                resultBuff[++resultPointer] = PAD_CHAR;
                break;
            }

            case 16: {
                byte i1 = data[data.length - 2];
                byte i2 = data[data.length - 1];
                byte l2 = (byte) (i2 & 0x0F);
                byte l0 = (byte) (i1 & 0x03);

                byte h1 = (byte) ((i1 & SIGN_MASK) == 0 ? i1 >> 0x02
                                                        : (i1 >> 0x02) ^ 0xc0);
                byte h2 = (byte) ((i2 & SIGN_MASK) == 0 ? i2 >> 0x04
                                                        : (i2 >> 0x04) ^ 0xf0);
                resultBuff[resultPointer++] = ENCODE_TABLE[h1];
                resultBuff[resultPointer++] = ENCODE_TABLE[l0 << SHIFT_4 | h2];
                resultBuff[resultPointer++] = ENCODE_TABLE[l2 << 2];
                resultBuff[resultPointer] = PAD_CHAR;
                break;
            }

        }
        return new String(resultBuff);
    }

    /** 解码base64字符串,并返回字节数组 */
    public static byte[] decode(String input) {
        if (input == null) {
            return null;
        }
        char[] inputBuff = input.toCharArray();

        // 删除信息集合中所有的空白字符
        int inputLength = removeWhitespace(inputBuff);
        // 数据长度必须被4整除
        if (inputLength % 4 != 0) {
            return null;
        }
        int quadrupletCount = inputLength / 4;
        // 数据为空
        if (quadrupletCount == 0) {
            return new byte[0];
        }

        // Three bytes are assumed for every group. If the last group has padding, the result is
        // copied into a shorter array.
        byte[] outputBuff = new byte[quadrupletCount * 3];

        char char0;
        char char1;
        char char2;
        char char3;
        int quad0;
        int quad1;
        int quad2;
        int quad3;
        int inputPointer = 0;
        int outputPointer = 0;
        int quadCount;

        // 除最后一组外的完整4字符组
        for (quadCount = 0; quadCount < quadrupletCount - 1; quadCount++) {
            char0 = inputBuff[inputPointer++];
            char1 = inputBuff[inputPointer++];
            char2 = inputBuff[inputPointer++];
            char3 = inputBuff[inputPointer++];
            if (!isValidBase64Char(char0)
                || !isValidBase64Char(char1)
                || !isValidBase64Char(char2)
                || !isValidBase64Char(char3)) {
                return null;
            }

            quad0 = DECODE_TABLE[char0];
            quad1 = DECODE_TABLE[char1];
            quad2 = DECODE_TABLE[char2];
            quad3 = DECODE_TABLE[char3];
            // This reverses the encoder's split. 19, 22, 5, 46 gives 77, 97, 110. Since ">>" binds
            // tighter than "&", the middle byte is (quad1 & 0x0f) << 4 | ((quad2 >> 2) & 0x0f).
            outputBuff[outputPointer++] = (byte) (quad0 << 2 | quad1 >> 4);
            outputBuff[outputPointer++] = (byte) ((quad1 & 0x0f) << SHIFT_4 | quad2 >> 2 & 0x0f);
            // quad2 << 6 can exceed 8 bits, and the byte cast keeps only the low 8.
            outputBuff[outputPointer++] = (byte) (quad2 << 6 | quad3);
        }

        // 最后一组，可能带有填补符号
        char0 = inputBuff[inputPointer++];
        char1 = inputBuff[inputPointer++];
        if (!isValidBase64Char(char0)
            || !isValidBase64Char(char1)) {
            return null;
        }

        quad0 = DECODE_TABLE[char0];
        quad1 = DECODE_TABLE[char1];
        char2 = inputBuff[inputPointer++];
        char3 = inputBuff[inputPointer];

        // With no padding, the preallocated buffer is exactly the right size and is returned as
        // is.
        if (isValidBase64Char(char2) && isValidBase64Char(char3)) {
            quad2 = DECODE_TABLE[char2];
            quad3 = DECODE_TABLE[char3];
            outputBuff[outputPointer++] = (byte) (quad0 << 2 | quad1 >> 4);
            outputBuff[outputPointer++] = (byte) ((quad1 & 0x0f) << SHIFT_4 | quad2 >> 2 & 0x0f);
            outputBuff[outputPointer] = (byte) (quad2 << 6 | quad3);
            return outputBuff;
        }

        // "==" carries one byte. The discarded low 4 bits of quad1 must be zero, so only the
        // canonical encoding is accepted: "TQ==" passes, "TR==" returns null.
        if (isPadChar(char2) && isPadChar(char3)) {
            if ((quad1 & 0x0f) != 0) // bits of last quad should be zero
                return null;
            byte[] tmp = new byte[quadCount * 3 + 1];
            System.arraycopy(outputBuff, 0, tmp, 0, quadCount * 3);
            tmp[outputPointer] = (byte) (quad0 << 2 | quad1 >> 4);
            return tmp;
        }

        // "x=" carries two bytes, and the low 2 bits of quad2 must be zero for the same reason.
        if (!isPadChar(char2) && isPadChar(char3)) {
            quad2 = DECODE_TABLE[char2];
            if ((quad2 & 0x03) != 0) // bits of last quad should be zero
                return null;
            byte[] tmp = new byte[quadCount * 3 + 2];
            System.arraycopy(outputBuff, 0, tmp, 0, quadCount * 3);
            tmp[outputPointer] = (byte) (quad0 << 2 | quad1 >> 4);
            tmp[outputPointer + 1] = (byte) ((quad1 & 0x0f) << SHIFT_4 | quad2 >> 2 & 0x0f);
            return tmp;
        }

        return null; // invalid character behind of '='
    }

    /** 移除字符数组中的所有空白字符 */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }

        // This compacts in place, keeping order, by copying each non-whitespace character down to
        // newSize. Characters past the returned length are left stale.
        int newSize = 0;
        int len = data.length;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

}
