/*
 * Encodes a byte array as standard Base64 text with the +/ alphabet and = padding. It turns each
 * three bytes into four characters and inserts CRLF after every fifteen groups, which is sixty
 * characters.
 */
package app.sync;

public final class Base64Encoder
{
	private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encodeBase64(byte[] bytes)
	{
		int length = bytes.length;
		int offset = 0;
		StringBuffer result = new StringBuffer(3 * bytes.length / 2);
		int lastFullGroup = length - 3;
		int groupsOnLine = 0;
		int pos = 0;
		while (pos <= lastFullGroup)
		{
			// Masking with 0xFF stops negative bytes from sign-extending into the higher bits of
			// the 24-bit group.
			int triple = (0xFF & bytes[pos]) << 16 | (0xFF & bytes[(pos + 1)]) << 8 | 0xFF & bytes[(pos + 2)];
			result.append(alphabet[(0x3F & triple >> 18)]);
			result.append(alphabet[(0x3F & triple >> 12)]);
			result.append(alphabet[(0x3F & triple >> 6)]);
			result.append(alphabet[(triple & 0x3F)]);
			pos += 3;
			// line break after every 15 groups
			if (groupsOnLine++ >= 14)
			{
				groupsOnLine = 0;
				result.append("\r\n");
			}
		}
		// One or two leftover bytes get padded: for 5 bytes the loop encodes bytes 0 to 2 and
		// stops with pos at 3, which equals 5-2, so this branch adds three characters and one '='.
		if (pos == offset + length - 2)
		{
			int pair = (0xFF & bytes[pos]) << 16 | (0xFF & bytes[(pos + 1)]) << 8;
			result.append(alphabet[(0x3F & pair >> 18)]);
			result.append(alphabet[(0x3F & pair >> 12)]);
			result.append(alphabet[(0x3F & pair >> 6)]);
			result.append("=");
		}
		else if (pos == offset + length - 1)
		{
			int single = (0xFF & bytes[pos]) << 16;
			result.append(alphabet[(single >> 18 & 0x3F)]);
			result.append(alphabet[(0x3F & single >> 12)]);
			result.append("==");
		}
		return result.toString();
	}
}
