/*
 * Checks that HttpResultDTO.parseResult maps the server's several result spellings to the app's
 * three outcomes.
 */
package kr.co.branetor.kplayer.dto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpResultDTOTest {

	@Test
	public void serverResultCodesMapToResults() {
		// "ok", "Success", "S" and "200" all count as success, "302" means the session expired,
		// and "F" and "500" are failures.
		assertEquals(HttpResultDTO.RESULT_OK, HttpResultDTO.parseResult("ok"));
		assertEquals(HttpResultDTO.RESULT_OK, HttpResultDTO.parseResult("Success"));
		assertEquals(HttpResultDTO.RESULT_OK, HttpResultDTO.parseResult("S"));
		assertEquals(HttpResultDTO.RESULT_OK, HttpResultDTO.parseResult("200"));
		assertEquals(HttpResultDTO.RESULT_SESSION_EXPIRED, HttpResultDTO.parseResult("302"));
		assertEquals(HttpResultDTO.RESULT_FAIL, HttpResultDTO.parseResult("F"));
		assertEquals(HttpResultDTO.RESULT_FAIL, HttpResultDTO.parseResult("500"));
	}
}
