public final class UrlEncoder {
    /**
     * Percent-encodes the UTF-8 bytes of a URL query value. A-Z, a-z, 0-9 and "-_.*" are kept, a
     * space becomes '+', every other byte becomes %XX, e.g. "a b" gives "a+b" and "к" gives %D0%BA.
     */
    public static String encode(String s) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // charAt gives UTF-16 units, so a code point above U+FFFF arrives as two chars and is
            // joined below.
            int ch = s.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || "-_.*".indexOf(ch) != -1) {
                ret.append((char) ch);
            } else if (ch == ' ') {
                ret.append('+');
            } else if (ch < 0x80) {
                appendByte(ret, ch);
            } else if (ch < 0x800) {
                // Two bytes for U+0080 to U+07FF: 'к' (U+043A) gives 0xD0 then 0xBA.
                appendByte(ret, 0xC0 | (ch >> 6));
                appendByte(ret, 0x80 | (ch & 0x3F));
            } else if (ch >= 0xD800 && ch < 0xDC00 && i + 1 < s.length()) {
                // A surrogate pair is one code point of four bytes.
                ch = 0x10000 + ((ch - 0xD800) << 10) + (s.charAt(++i) - 0xDC00);
                appendByte(ret, 0xF0 | (ch >> 18));
                appendByte(ret, 0x80 | ((ch >> 12) & 0x3F));
                appendByte(ret, 0x80 | ((ch >> 6) & 0x3F));
                appendByte(ret, 0x80 | (ch & 0x3F));
            } else {
                appendByte(ret, 0xE0 | (ch >> 12));
                appendByte(ret, 0x80 | ((ch >> 6) & 0x3F));
                appendByte(ret, 0x80 | (ch & 0x3F));
            }
        }
        return ret.toString();
    }

    /**
     * b must lie in 0 to 255; its high and low four bits give the two hex digits, e.g. '&' (0x26)
     * gives %26.
     */
    private static void appendByte(StringBuffer ret, int b) {
        ret.append('%');
        ret.append("0123456789ABCDEF".charAt(b >> 4));
        ret.append("0123456789ABCDEF".charAt(b & 0xF));
    }
}
