package kr.co.branetor.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.branetor.comm.BaseLog;

/**
 * InputStream 처리 유틸
 */
public class StreamUnit {

	/**
	 * 스트림을 끝까지 읽어 UTF-8 문자열로 돌려주고 스트림을 닫는다.
	 * 읽기 오류가 나면 그때까지 읽은 내용을 돌려준다.
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			BaseLog.e(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				BaseLog.e(e);
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return out.toString();
		}
	}
}
