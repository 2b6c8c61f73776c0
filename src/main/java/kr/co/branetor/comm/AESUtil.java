/*
 * Encrypts text with AES in CBC mode without cipher padding, and decrypts it back, using the key
 * bytes as the IV. On the way in, text is URL-encoded, zero-filled to whole 16-byte blocks,
 * encrypted and written as lowercase hex. On the way out, hex (plain or '+'-separated) is parsed
 * back to bytes and decrypted. The result is cut at the first zero byte, read as UTF-8 and
 * URL-decoded. The string helpers below support that hex parsing and need no call order.
 */
package kr.co.branetor.comm;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	/**
	 * Indexed by a nibble value 0..15 to give its hex digit.
	 */
	private static final String[] chByte = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	// The key bytes are also used as the CBC IV.
	private static String key = "YOUR_AES_KEY_16B";

	public AESUtil() {

	}

	public static String encrypt(String plainString) throws Exception{
		return encrypt(plainString,key);
	}

	/**
	 * The key bytes must form a valid AES key and also a 16-byte IV, so in practice the key must
	 * be exactly 16 bytes; otherwise init throws.
	 */
	public static String encrypt(String plainString, String encKey) throws Exception {
		byte[] iv = encKey.getBytes();
		IvParameterSpec ivspec = new IvParameterSpec(iv);

		String encodePlain = "";
		SecretKeySpec sks = null;
		byte[] bs = null;

		try {
			// The encoded text is pure ASCII, so its char count equals its byte count, which
			// getPlainBytes relies on. Example: "a b" becomes "a%20b", 5 bytes.
			encodePlain = URLEncoder.encode(plainString).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			sks = new SecretKeySpec(encKey.getBytes(), "AES");
		} catch (Exception e) {
			throw e;
		}
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, sks, ivspec);

			// The cipher has no padding of its own, so the input must already be a whole number of
			// blocks.
			bs = c.doFinal(getPlainBytes(encodePlain));
		} catch (Exception e) {
			throw e;
		}
		// Each byte becomes two lowercase hex digits, so a 16-byte block gives 32 characters.
		return byteToHexString(bs);
	}

	public static String decrypt(String encodeString) throws Exception{
		return decrypt(encodeString, key);
	}

	public static String decrypt(String encodeString, String encKey) throws Exception {
		SecretKeySpec sks = null;
		IvParameterSpec iv = null;

		try {
			encKey.getBytes();
			sks = new SecretKeySpec(encKey.getBytes(), "AES");
			iv = new IvParameterSpec(encKey.getBytes());
		} catch (Exception e) {
			throw e;
		}

		// The parsed length must be a multiple of 16, or doFinal throws under NoPadding.
		byte[] encodedBytes = stringToHex(encodeString);
		byte[] decodedBytes = null;

		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, sks, iv);
			decodedBytes = c.doFinal(encodedBytes);
		} catch (Exception e) {
			throw e;
		}

		// Clear trailing padding bytes (values 1..15) before cutting at the first zero
		int iPadding = decodedBytes[decodedBytes.length - 1];
		// Zero-padded output from encrypt ends in 0, so this branch is skipped and deletePadding
		// alone does the cut. If the data ends in bytes 1..15, those are zeroed from the end
		// backwards; index 0 is never cleared.
		if (iPadding > 0 && iPadding < 16) {
			for (int i = decodedBytes.length - 1; i > 0; i--) {
				if (decodedBytes[i] > 0 && decodedBytes[i] < 16)
					decodedBytes[i] = 0;
				else
					break;
			}
		}
		// Keeps only the bytes before the first zero, which drops the zero fill added by
		// getPlainBytes.
		byte[] cutBytes = deletePadding(decodedBytes);
		String decodePlain = new String(cutBytes, "UTF-8");
		Arrays.fill(decodedBytes, (byte) 0);

		String plain = URLDecoder.decode(decodePlain, "UTF-8");

		return plain;
	}

	/**
	 * Returns the prefix before the first zero byte, or a copy of the whole array if it has none.
	 * Example: {0x41,0x42,0,0} gives {0x41,0x42}; an empty array gives an empty one.
	 */
	private static byte[] deletePadding(byte[] fullBuf) {
		int i = 0;
		boolean loop = true;

		while (loop) {
			if (i == fullBuf.length) {
				loop = false;
				i = i - 1;
			} else if (fullBuf[i] == 0) {
				loop = false;
				i = i - 1;
			}
			i++;
		}
		byte[] cutBuf = new byte[i];
		System.arraycopy(fullBuf, 0, cutBuf, 0, i);
		return cutBuf;
	}

	public static byte[] getPlainBytes(String plainText) {
		// Always adds at least one byte beyond the text, so a zero terminator is always present.
		// Example: 16 chars give 2 blocks, 32 bytes.
		int block_count = plainText.length() / 16 + 1;
		int byte_count = block_count << 4;
		byte[] plain_bytes = new byte[byte_count];

		System.arraycopy(plainText.getBytes(), 0, plain_bytes, 0, plainText.getBytes().length);

		return plain_bytes;
	}

	public static String byteToHexString(byte[] source) {
		if (source != null && source.length != 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < source.length; i++) {
				sb.append(getHexCode(source[i])).append("");
			}
			return sb.toString().trim();
		} else {
			return "";
		}
	}

	private static String getHexCode(byte v) {
		// Masking with 0xF undoes sign extension: byte 0xFF is int -1, and (-1 >> 4) & 0xF is 15,
		// giving "ff".
		int tmp1 = ((int) v >> 4) & 0xF;
		int tmp2 = (int) v & 0xF;
		String s = String.valueOf(chByte[tmp1]);
		s += chByte[tmp2];
		return s;
	}

	// Parses either a '+'-separated list of hex bytes or a plain hex string
	private static byte[] stringToHex(String sOrg) {
		String sTemp = sOrg.toUpperCase();
		// Spaces and "%2B" count as '+', covering a '+' that was turned into a space or
		// percent-encoded.
		sTemp = sTemp.replace(' ', '+');
		sTemp = ReplaceAll(sTemp, "%2B", "+");

		// A '+' at index 0 does not count, so such input goes to pair parsing instead.
		if (sTemp.indexOf("+") > 0) {
			String[] sArray = stringSplit(sTemp, "+");

			byte[] bArray = new byte[sArray.length];
			for (int i = 0; i < sArray.length; i++) {
				bArray[i] = getByteFromHex(sArray[i]);
			}

			return bArray;
		} else {
			// Pairs are read from the original string; getByteFromHex upper-cases each pair, and
			// an odd trailing character is dropped.
			int nSize = (sOrg.length()) / 2;
			byte[] bArray = new byte[nSize];

			for (int i = 0; i < nSize; i++) {
				bArray[i] = getByteFromHex(sOrg.substring(i * 2, i * 2 + 2));
			}
			return bArray;
		}
	}

	/**
	 * Builds the byte from the high digit times 16 plus the low digit, with byte overflow
	 * wrapping. Example: "C8" gives 192 (wrapped to -64) plus 8, which is -56, i.e. 0xC8. A single
	 * digit "A" gives 0xA0, and a piece of three or more characters ends as 0.
	 */
	private static byte getByteFromHex(String sHex) {
		sHex = sHex.toUpperCase();
		char[] cTemp = sHex.toCharArray();
		byte bTemp = 0x0;
		for (int k = 0; k < cTemp.length; k++) {
			switch (k)
			{
			case (0):
				if (cTemp[k] >=  0x41)
					bTemp += (byte) ((cTemp[k] - 0x41 + 0x0a) * 0x10);
				else
				{
					bTemp += ((byte) (cTemp[k] - 0x30)) * ((byte) 0x10) ;
				}
				break;
			case (1):
				if (cTemp[k] >=  0x41)
					bTemp += (byte) (cTemp[k] - 0x41 + 0x0a) ;
				else
					bTemp += (byte) (cTemp[k] - 0x30) ;
				break;
			default:
				bTemp = 0;
				break;
			}
		}
		return bTemp;
	}

	/**
	 * Replaces every literal occurrence, not a regex. Returns null if any argument is null.
	 */
	private static String ReplaceAll(String str, String strRegEx, String strReplacement) {
		String strResult = null;

		if (str != null && strRegEx != null && strReplacement != null) {
			int nOffset;
			int i = 0;
			strResult = str;
			while (i < strResult.length()) {
				nOffset = IndexOf(strResult, strRegEx, i);
				if (nOffset == -1)
					return strResult;

				strResult = ReplaceData(strResult, nOffset, strRegEx.length(), strReplacement);

				if (strResult == null) {
					strResult = null;
					return strResult;
				}
				// Scanning resumes after the inserted text, so a replacement that contains the
				// search text is not matched again.
				i = nOffset + strReplacement.length();
			}
		} else {
			strResult = null;
		}
		return strResult;
	}

	/**
	 * Gives -1 for a null string, and also for a null search string through the caught exception.
	 */
	private static int IndexOf(String str, String strSub, int nFrom) {
		int nRet = -1;

		if (str != null) {
			try {
				nRet = str.indexOf(strSub, nFrom);
			} catch (NullPointerException e) {
				nRet = -1;
			}
		}
		return nRet;
	}

	private static int IndexOf(String str, String strSub) {
		return IndexOf(str, strSub, 0);
	}

	private static String ReplaceData(String str, int nOffset, int nLength, String strReplacement) {
		String strResult = null;
		String strFirst = null;
		String strLast = null;

		if (str == null)
			return strResult;
		strFirst = Substring(str, 0, nOffset);
		strLast = Substring(str, nOffset + nLength, str.length());
		strResult = strFirst + strReplacement + strLast;

		return strResult;
	}

	/**
	 * Returns null instead of throwing when either index is out of range.
	 */
	public static String Substring(String str, int nBeginIndex, int nEndIndex) {
		String strReturn = null;

		if (str != null) {
			try {
				strReturn = str.substring(nBeginIndex, nEndIndex);
			} catch (StringIndexOutOfBoundsException eStringIndexOutOfBoundsException) {
			} catch (IndexOutOfBoundsException eIndexOutOfBoundsException) {
			}
		}
		return strReturn;
	}


	/**
	 * Returns null for null or empty input. Non-hex pairs throw NumberFormatException, and an odd
	 * last character is ignored.
	 */
	public static byte[] hexToByteArray(String hex)
	{
		byte[] ba;
		if (hex == null || hex.length() == 0)
		{
			ba = null;
		}
		else
		{
			ba = new byte[hex.length() / 2];
			for (int i = 0; i < ba.length; i++)
			{
				ba[i] = ( byte ) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		}
		return ba;
	}

	/**
	 * Keeps empty pieces: "A+B+" splits into "A", "B" and "". Each round copies into an array one
	 * slot longer. Returns null if either argument is null.
	 */
	public static String[] stringSplit(String sInput, String sToken) {
		if (sInput != null && sToken != null) {
			String[] arrSplitted = new String[0];
			int nIndex;
			int nPrevIndex = 0;
			int i = 0;
			int nLen = sToken.length();
			do {
				String[] arrTemp = new String[arrSplitted.length + 1];
				for (int j = 0; j < i; j++)
					arrTemp[j] = new String(arrSplitted[j]);

				nIndex = sInput.indexOf(sToken, nPrevIndex);
				if (nIndex == -1) {
					arrTemp[i] = sInput.substring(nPrevIndex);
					return arrTemp;
				} else {
					arrTemp[i] = sInput.substring(nPrevIndex, nIndex);
					arrSplitted = arrTemp;
					nPrevIndex = nIndex + nLen;
				}
				i++;
			} while (true);
		} else {
			return null;
		}
	}
}
