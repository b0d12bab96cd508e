/*
 * String helpers for the network replies. stripTags removes markup, decodeUtf8 turns bytes into
 * text with '?' for bad sequences, and split and replace work on literal substrings.
 */
import java.io.UTFDataFormatException;
import java.util.Vector;

public final class TextUtils {
    /**
     * Everything from '<' to '>' and every char below 32 is dropped, and each remaining run of
     * text is emitted followed by a space: "a<b>c" gives "a c ". A '>' outside a tag is also
     * dropped.
     */
    public static String stripTags(String string) {
        StringBuffer result = new StringBuffer("");
        String buf = "";
        boolean intag = false;
        for (int i = 0, n = string.length(); i < n; i++) {
            char ch;
            ch = string.charAt(i);
            if (ch == '<') {
                if (buf.length() > 0) {
                    result = result.append(buf + " ");
                    buf = "";
                }
                intag = true;
            } else if (ch == '>') {
                intag = false;
            } else if (!intag && ch > 31) {
                buf = buf + String.valueOf(ch);
            }
        }
        if (buf.length() > 0) {
            result = result.append(buf + " ");
        }
        return result.toString();
    }
    
    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into one char each.
     */
    public static String decodeUtf8(byte bytes[], boolean problemWithNumberedEntities) {
    	 	int accum;

            StringBuffer ret = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
            try{
                if ((bytes[i] & 0x80) == 0) {
                    ret.append((char) bytes[i]);
                    continue;
                } else if ((bytes[i] & 0xE0) == 0xC0) {
                    //two byte
                    if ((bytes[i + 1] & 0xC0) != 0x80) {
                        throw new UTFDataFormatException("Illegal 2-byte group");
                    }
                    // Two-byte example: 0xD0 0x9F gives (0x10 << 6) | 0x1F = 0x41F.
                    accum = (bytes[i] & 0x1F) << 6;
                    accum |= bytes[i + 1] & 0x3F;
                    ret.append((char) accum);
                    // The continuation byte is consumed here, so the loop resumes after the
                    // sequence.
                    i++;
                } else if ((bytes[i] & 0xF0) == 0xE0) {
                    //three-byte
                    if (((bytes[i + 1] & 0xC0) != 0x80) || ((bytes[i + 2] & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException(
                            "Illegal 3-byte group");
                    }
                    // Three-byte example: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    accum = (bytes[i] & 0xF) << 12;
                    accum |= (bytes[i + 1] & 0x3F) << 6;
                    accum |= bytes[i + 2] & 0x3F;
                    ret.append((char) accum);
                    i += 2;
                } else if (((bytes[i] & 0xF0) == 0xF0) || ((bytes[i] & 0xC0) == 0x80)) {
                    throw new UTFDataFormatException(
                        "Illegal first byte of a group");
                }
            }
            catch(UTFDataFormatException e){ 
            	// After a bad group, only its lead byte is consumed, so the following bytes are
            	// decoded again on their own.
            	ret.append("?");             
            }
            catch(ArrayIndexOutOfBoundsException e){ 
            	// A sequence cut off at the array's end reads past it, and that read lands here as
            	// a single '?'.
            	ret.append("?");             
            }
        }
        return ret.toString();
    }
    
    /**
     * A null input gives null, and an empty input or a null or empty delimiter gives a one-element
     * array. Adjacent and trailing delimiters yield empty strings: "a<!><!>b" gives "a", "", "b".
     */
    public static String[] split(String s, String delimiter) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0 || delimiter == null || delimiter.length() == 0) {
            return new String[]{s};
        }
        Vector substrings = new Vector();
        int pos = 0;
        int pos_new = s.indexOf(delimiter, 0);
        while (pos_new != -1) {
            substrings.addElement(s.substring(pos, pos_new));
            pos = pos_new + delimiter.length();
            pos_new = s.indexOf(delimiter, pos);
        }
        substrings.addElement(s.substring(pos));
        String[] substringsArray = new String[substrings.size()];
        substrings.copyInto(substringsArray);
        return substringsArray;
    }

    public static String replace(String s, String subs, String replace) {
        String replaced = "";
        String result = " ";
        String poststring = " ";
        int del = 0;
        
        // A space sentinel is appended here, and the matching leading space is added further down.
        // Both are cut off afterwards, e.g. "a&quot;b" gives a"b.
        poststring = s + " ";
        del = poststring.indexOf(subs);
        // Matches are replaced left to right without overlap, and inserted text is not scanned
        // again.
        while (del >= 0) {
            replaced = replaced + poststring.substring(0, del) + replace;
            poststring = poststring.substring(del + subs.length());
            del = poststring.indexOf(subs);
        }
        
        result = " " + replaced + poststring;
        result = result.substring(1, result.length() - 1);
        
        return result;
    }
    
    /**
     * Plain substring: start is inclusive, end exclusive.
     */
    public static String slice(String what, int start, int end) {
        return what.substring(start, end);
    }
}
