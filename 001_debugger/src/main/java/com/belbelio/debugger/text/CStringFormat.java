package com.belbelio.debugger.text;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

/** An array of characters in C language format */
public class CStringFormat extends DataFormatter {

	private static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$  //$NON-NLS-2$
	private static final char BACKSLASH = '\\';

	@Override
	public int getMaximumStringLength(int sizeInBits) {
		return 1 + 10 + 1 + 1;
	}

	@Override
	public boolean validSize(int size) {
		/* Whole bytes only, at least one */
		if (size < 8)
			return false;
		if (size % 8 != 0)
			return false;
		return true;
	}

	@Override
	public String format(byte[] data, int sizeInBits) {

		/* Byte array in, C string out */

		StringBuilder sb = new StringBuilder();
		sb.append('"');
		for (char c : new String(data).toCharArray()) {
			if (c == 0)
				break;//Stop at the terminating NUL
			sb.append(NumberUtils.charToCLiteral(c));
		}
		sb.append('"');
		return sb.toString();
	}

	@Override
	public boolean isValid(String text) {
		return parse(text) != null;
	}

	@Override
	public byte[] parseToBytes(String text, int sizeInBits) {

		/* C string in, byte array out */

		String string = parse(text);
		byte[] data = string.getBytes();
		return data;
	}

	private String parse(String text) {
		/* Decode a C escaped string */

		if (text == null)
			return null;

		text = text.trim();
		if (text.length() < 2)
			return null;

		if (!text.startsWith(DOUBLE_QUOTE))
			return null;
		if (!text.endsWith(DOUBLE_QUOTE))
			return null;

		StringBuilder sb = new StringBuilder();
		text = text.substring(1, text.length() - 1);//Strip double quotes

		while (text.length() > 0) {

			char c = text.charAt(0);

			if (c == BACKSLASH) {

				if (text.length() < 2)
					return null; //Trailing backslash?

				int len;
				char ch = text.charAt(1);

				switch (ch) {

				/* Escape char */
				case '?':
					ch = '?';
					text = text.substring(2);
					break;
				/* Simple escape sequence */
				case 'a':
					ch = '\u0007'; /* Alert - no args */
					text = text.substring(2);
					break;
				case 'b':
					ch = '\u0008'; /* Backspace - no args */
					text = text.substring(2);
					break;
				case 'f':
					ch = '\u000C'; /* Formfeed - no args */
					text = text.substring(2);
					break;
				case 'n':
					ch = '\n'; /* Newline - no args */
					text = text.substring(2);
					break;
				case 'r':
					ch = '\r'; /* Return- no args */
					text = text.substring(2);
					break;
				case 't':
					ch = '\t'; /* Horizontal tab - no args */
					text = text.substring(2);
					break;
				case 'v':
					ch = '\u000B'; /* Vertical tab - no args */
					text = text.substring(2);
					break;
				case '\\':
					ch = '\\'; /* Backslash - no args */
					text = text.substring(2);
					break;
				case '\'':
					ch = '\''; /* Single quote - no args */
					text = text.substring(2);
					break;
				case '"':
					ch = '"'; /* Double quotes - no args */
					text = text.substring(2);
					break;
				/* Octal escape sequence */
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
					int digit = Character.digit(ch, 8);
					if (digit != -1) {
						text = text.substring(1);
						if (text.length() < 1)
							return null;
						for (len = 0; len < text.length(); ++len) {
							digit = Character.digit(text.charAt(len), 8);
							if (digit == -1)
								break;
						}
						ch = (char) Integer.parseInt(text.substring(0, len), 8);
						text = text.substring(len);
						break;
					}
					ch = text.charAt(1);
					text = text.substring(2);
					break;
				/* Unicode / hex escape sequence */
				case 'x':
					text = text.substring(2);
					if (text.length() < 1)
						return null;
					for (len = 0; len < text.length(); ++len) {
						digit = Character.digit(text.charAt(len), 16);
						if (digit == -1)
							break;
					}
					int value = parseHex(text.substring(0, len));
					if (value < 0)
						return null;
					ch = (char) value;
					text = text.substring(len);
					break;
				case 'u':
					len = 4;
					text = text.substring(2);
					if (text.length() < len)
						return null;
					value = parseHex(text.substring(0, len));
					if (value < 0)
						return null;
					ch = (char) value;
					text = text.substring(len);
					break;
				case 'U':
					len = 8;
					text = text.substring(2);
					if (text.length() < len)
						return null;
					value = parseHex(text.substring(0, len));
					if (value < 0)
						return null;
					ch = (char) value;
					text = text.substring(len);
					break;
				default:
					/* Unknown escape sequence - accept the char */
					text = text.substring(2);
					break;
				}

				sb.append(ch);

				continue; /* Already stripped escape sequence */
			}

			sb.append(c);
			text = text.substring(1);
		}

		return sb.toString();
	}

	private static int parseHex(String digits) {
		try {
			return Integer.parseInt(digits, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static CStringFormat mInstance = null;

	public static CStringFormat getInstance() {
		if (mInstance == null)
			mInstance = new CStringFormat();
		return mInstance;
	}

	@Override
	public String toString() {
		return CStringFormat_LS.STRING_UTF8;
	}

	@Override
	public String getName() {
		return CStringFormat_LS.STRING_UTF8;
	}
}
