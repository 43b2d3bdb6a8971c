/* Stand-in for the maker's UI toolkit (not served): formats and parses numbers, C-style literals included. */
package com.belbelio.eclipse.toolkit.utility.text;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class NumberUtils
{
    private static final String[] UNITS = { "K", "M", "G", "T", "P", "E" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /** The number with the locale's grouping, e.g. 1,234,567. */
    public static String format(long n)
    {
        return NumberFormat.getIntegerInstance().format(n);
    }

    public static String formatAddress(long address)
    {
        return String.format("0x%08X", address); //$NON-NLS-1$
    }

    /** value in hex, zero-padded to digits, upper case, with "0x" when prefix. */
    public static String formatHex(int value, int digits, boolean prefix)
    {
        return (prefix ? "0x" : "") + zeroPad(Integer.toHexString(value).toUpperCase(), digits); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String formatUnsignedLong(long n)
    {
        return Long.toUnsignedString(n);
    }

    /** value, taken as an unsigned number of sizeBytes bytes, in decimal. */
    public static String formatUnsignedDecimal(long value, int sizeBytes)
    {
        long mask = sizeBytes >= 8 ? -1L : (1L << (sizeBytes * 8)) - 1;
        return Long.toUnsignedString(value & mask);
    }

    /** e.g. 25.0% */
    public static String formatPercentage(double percentage)
    {
        return String.format("%.1f%%", percentage); //$NON-NLS-1$
    }

    /** A count in binary multiples, e.g. "512 ", "1.5 K", "16.0 M" (callers append a unit). */
    public static String formatSize(long n)
    {
        if (n < 1024)
            return n + " "; //$NON-NLS-1$
        double value = n;
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, UNITS[unit]); //$NON-NLS-1$
    }

    /** Seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatTime(double seconds)
    {
        long s = Math.max(0, Math.round(seconds));
        if (s >= 3600)
            return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60); //$NON-NLS-1$
        return String.format("%d:%02d", s / 60, s % 60); //$NON-NLS-1$
    }

    /** Milliseconds as hh:mm:ss (hours not folded into days). */
    public static String formatMillisecondsNoDays(long milliseconds)
    {
        long s = Math.max(0, milliseconds) / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60); //$NON-NLS-1$
    }

    /** text left-padded with zeros to length. */
    public static String zeroPad(String text, int length)
    {
        return text.length() >= length ? text : "0".repeat(length - text.length()) + text; //$NON-NLS-1$
    }

    public static boolean getBoolean(String text)
    {
        return text != null && Boolean.parseBoolean(text.trim());
    }

    /** An integer written the locale's way (grouping allowed), or defaultValue. */
    public static int getLocalizedInteger(String text, int defaultValue)
    {
        if (text == null)
            return defaultValue;
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getIntegerInstance().parse(text.trim(), position);
        if (number == null || position.getIndex() != text.trim().length())
            return defaultValue;
        return number.intValue();
    }

    /** A decimal or 0x-hex integer, or defaultValue. */
    public static int getNonLocalizedInteger(String text, int defaultValue)
    {
        return (int) getNonLocalizedLong(text, defaultValue);
    }

    /** A decimal or 0x-hex number, or defaultValue. */
    public static long getNonLocalizedLong(String text, long defaultValue)
    {
        if (text == null)
            return defaultValue;
        String t = text.trim();
        try
        {
            if (t.startsWith("0x") || t.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
                return new BigInteger(t.substring(2), 16).longValue();
            return Long.parseLong(t);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static boolean isValidDecimal(String text, boolean signed)
    {
        return text != null && text.trim().matches(signed ? "[-+]?\\d+" : "\\+?\\d+"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** "0x" and 1 to maxDigits hex digits. */
    public static boolean isValidHex(String text, int maxDigits)
    {
        return text != null && text.trim().matches("0[xX][0-9a-fA-F]{1," + maxDigits + "}"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** "0b" and binary digits. */
    public static boolean isValidBinary(String text)
    {
        return text != null && text.trim().matches("0[bB][01]+"); //$NON-NLS-1$
    }

    /** "0" and octal digits. */
    public static boolean isValidOctal(String text)
    {
        return text != null && text.trim().matches("0[0-7]*"); //$NON-NLS-1$
    }

    public static long parseDecimal(String text)
    {
        return new BigInteger(text.trim().replaceFirst("^\\+", "")).longValue(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static long parseHex(String text)
    {
        return parse(text, "0[xX]", 16); //$NON-NLS-1$
    }

    public static long parseBinary(String text)
    {
        return parse(text, "0[bB]", 2); //$NON-NLS-1$
    }

    public static long parseOctal(String text)
    {
        return parse(text, "0(?=.)", 8); //$NON-NLS-1$
    }

    private static long parse(String text, String prefix, int radix)
    {
        return new BigInteger(text.trim().replaceFirst("^" + prefix, ""), radix).longValue(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A C character literal for code: 'a', '\n', or '\xHH', '\\uHHHH', '\UHHHHHHHH' by sizeBits. */
    public static String formatUnicodeAsCharLiteral(int code, int sizeBits)
    {
        String escape = escape(code, '\'');
        if (escape == null)
        {
            if (sizeBits <= 8)
                escape = String.format("\\x%02X", code & 0xFF); //$NON-NLS-1$
            else if (sizeBits <= 16)
                escape = String.format("\\u%04X", code & 0xFFFF); //$NON-NLS-1$
            else
                escape = String.format("\\U%08X", code); //$NON-NLS-1$
        }
        return "'" + escape + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A character as it is written inside a C string literal. */
    public static String charToCLiteral(char c)
    {
        String escape = escape(c, '"');
        if (escape != null)
            return escape;
        return c <= 0xFF ? String.format("\\x%02X", (int) c) : String.format("\\u%04X", (int) c); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The character (escaped where C escapes it), or null when it has no printable form. */
    private static String escape(int code, char quote)
    {
        switch (code)
        {
            case 0: return "\\0"; //$NON-NLS-1$
            case 7: return "\\a"; //$NON-NLS-1$
            case '\b': return "\\b"; //$NON-NLS-1$
            case '\t': return "\\t"; //$NON-NLS-1$
            case '\n': return "\\n"; //$NON-NLS-1$
            case 11: return "\\v"; //$NON-NLS-1$
            case '\f': return "\\f"; //$NON-NLS-1$
            case '\r': return "\\r"; //$NON-NLS-1$
            case '\\': return "\\\\"; //$NON-NLS-1$
            default:
        }
        if (code == quote)
            return "\\" + quote; //$NON-NLS-1$
        if (code < 0x20 || code == 0x7F || code > 0x10FFFF || code < 0 || !Character.isDefined(code) || Character.isISOControl(code))
            return null;
        return new String(Character.toChars(code));
    }

    /** A C character literal ('a', '\n', '\x41', '\u00E9', '\U0001F600', or 'a' unquoted). */
    public static boolean isValidUnicode(String text)
    {
        return getUnicode(text) != null;
    }

    public static long getUnicodeAsInt(String text, int defaultValue)
    {
        Long code = getUnicode(text);
        return code == null ? defaultValue : code;
    }

    private static Long getUnicode(String text)
    {
        if (text == null)
            return null;
        String t = text.trim();
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) //$NON-NLS-1$ //$NON-NLS-2$
            t = t.substring(1, t.length() - 1);
        if (t.isEmpty())
            return null;
        if (t.charAt(0) != '\\')
            return t.codePointCount(0, t.length()) == 1 ? Long.valueOf(t.codePointAt(0)) : null;
        if (t.length() == 2)
        {
            int i = "0abtnvfr\\'\"?".indexOf(t.charAt(1)); //$NON-NLS-1$
            return i < 0 ? null : Long.valueOf("\0\u0007\b\t\n\u000B\f\r\\'\"?".charAt(i)); //$NON-NLS-1$
        }
        String digits = t.substring(2);
        int radix = 16;
        switch (t.charAt(1))
        {
            case 'x': break;
            case 'u': if (digits.length() != 4) return null; break;
            case 'U': if (digits.length() != 8) return null; break;
            default:
                digits = t.substring(1);
                radix = 8;
        }
        try
        {
            return Long.parseLong(digits, radix);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
