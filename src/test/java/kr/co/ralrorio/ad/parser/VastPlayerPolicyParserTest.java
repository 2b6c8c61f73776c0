/*
 * Parses hand-written policy XML with VastPlayerPolicyParser as plain JUnit, without a Robolectric
 * runner. The first test checks how the parser converts values: seconds become milliseconds
 * (decimals included), and the denied channel list is trimmed with its empty entry dropped. It
 * also checks that each slot address is built from its parent's attributes and that a missing
 * backup_url gives an empty string. The second test checks that empty Global and PreRolls elements
 * give ads off, zero values and empty lists.
 */
package kr.co.ralrorio.ad.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyOverlay;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyVideo;

import org.junit.Test;
import org.w3c.dom.Document;

public class VastPlayerPolicyParserTest {

	// the policy sits one element below Mobile (PROTOCOL_BASE_EXP is "/Mobile/*")
	private static final String POLICY = "<Mobile><Policy>"
			+ "<Global><AdOn>1</AdOn><DelayLimit>1.5</DelayLimit><WrapperNestedCallLimit>2</WrapperNestedCallLimit>"
			+ "<LiveChannelADUnAvail>11, 12 ,</LiveChannelADUnAvail><ExtPlayerOn>0</ExtPlayerOn></Global>"
			+ "<PreRolls whenSkipMessage=\"5\" whenSkipButtonAvailAfterMessageShown=\"3\" basementURL=\"http://ads.test/\" basementPage=\"vast\">"
			+ "<PreRoll backup_url=\"http://ads.test/backup?slot=1\">1</PreRoll><PreRoll>2</PreRoll></PreRolls>"
			+ "<Overlays basementURL=\"http://ads.test/\" basementPage=\"overlay\">"
			+ "<Overlay whenOverlayShown=\"10\" whenXButtonAvail=\"2.5\" whenDestroy=\"20\" backup_url=\"http://ads.test/ob\">1</Overlay>"
			+ "</Overlays></Policy></Mobile>";

	/**
	 * Parses the UTF-8 bytes with the JDK's default DOM builder.
	 */
	private static Document document(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void policyGivesGlobalsInMillisecondsAndOneSlotPerEntry() throws Exception {
		VastPlayerPolicy policy = new VastPlayerPolicyParser(document(POLICY)).parse();

		assertTrue(policy.getIsAdOn());
		// Worked: DelayLimit 1.5 s becomes 1.5 × 1000 = 1500 ms.
		assertEquals(Integer.valueOf(1500), policy.getDelayLimit());
		assertEquals(Integer.valueOf(2), policy.getWrapperCallLimit());
		// "11, 12 ," is trimmed to two entries, and the empty piece after the last comma is
		// dropped.
		assertEquals(Arrays.asList("11", "12"), policy.getLiveChannelADUnAvails());

		// slot address = basementURL + basementPage + "@" + the entry's text
		assertEquals(2, policy.getPreRolls().size());
		VastPlayerPolicyVideo first = policy.getPreRolls().get(0);
		assertEquals("http://ads.test/vast@1", first.getUrl());
		assertEquals("http://ads.test/backup?slot=1", first.getBackupUrl());
		assertEquals("http://ads.test/vast@2", policy.getPreRolls().get(1).getUrl());
		// The second entry has no backup_url attribute, which gives an empty string rather than
		// null.
		assertEquals("", policy.getPreRolls().get(1).getBackupUrl());
		assertEquals(Integer.valueOf(5000), policy.getPreRollWhenSkipMessage());
		// 5 s and 3 s on the PreRolls element become 5000 and 3000 ms.
		assertEquals(Integer.valueOf(3000), policy.getPreRollWhenSkipButtonAvailAfterMessageShown());

		VastPlayerPolicyOverlay overlay = policy.getOverlays().get(0);
		assertEquals("http://ads.test/overlay@1", overlay.getUrl());
		assertEquals("http://ads.test/ob", overlay.getBackupUrl());
		assertEquals(Integer.valueOf(10000), overlay.getWhenOverlayShown());
		// whenXButtonAvail 2.5 s becomes 2500 ms.
		assertEquals(Integer.valueOf(2500), overlay.getWhenXButtonAvail());
		assertEquals(Integer.valueOf(20000), overlay.getWhenDestroy());
	}

	@Test
	public void missingGlobalsTurnAdsOff() throws Exception {
		VastPlayerPolicy policy = new VastPlayerPolicyParser(document(
				"<Mobile><Policy><Global/><PreRolls/><Overlays/></Policy></Mobile>")).parse();

		// Compared as a boxed Boolean, so a null result would fail here too.
		assertEquals(false, policy.getIsAdOn());
		// A missing DelayLimit gives 0, not null.
		assertEquals(Integer.valueOf(0), policy.getDelayLimit());
		assertTrue(policy.getLiveChannelADUnAvails().isEmpty());
		assertTrue(policy.getPreRolls().isEmpty());
	}
}
