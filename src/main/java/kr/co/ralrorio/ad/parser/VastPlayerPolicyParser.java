/*
 * Parses a player ad policy from an XML document into a VastPlayerPolicy, reading values with
 * XPath relative to Vast2StaticVariables.PROTOCOL_BASE_EXP. Each constructor loads or takes a DOM
 * document and sets up one shared XPath object. parse() then fills a new policy in three passes:
 * global settings, pre-roll videos and overlays. Numeric settings are scaled by 1000 and rounded.
 * Video and overlay URLs are built from a shared base URL plus each element's text. Parsing global
 * settings also writes the static flag Vast2StaticVariables.IS_EXT_PLAYER_ON, so each parse
 * changes state seen by the whole process.
 */
package kr.co.ralrorio.ad.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyOverlay;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyVideo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VastPlayerPolicyParser {
	/**
	 * One XPath instance is reused to compile every expression; each parse step evaluates relative
	 * to the document or to a node found earlier.
	 */
	XPath xPath;
	DocumentBuilder builder;
	Document document = null;

	/**
	 * Replaced with a new object on each parse() call; the private parse steps write into it, so
	 * they need parse() to create it first.
	 */
	VastPlayerPolicy vastPlayerPolicy = null;

	public VastPlayerPolicyParser(File xmlFile)
			throws ParserConfigurationException, FileNotFoundException,
			SAXException, IOException {
		xPath = XPathFactory.newInstance().newXPath();
		builder = newDocumentBuilder();

		// The stream is closed in the finally block even when parsing throws.
		FileInputStream in = new FileInputStream(xmlFile);
		try {
			document = builder.parse(in);
		} finally {
			in.close();
		}
	}

	public VastPlayerPolicyParser(URL url) throws SAXException, IOException,
			ParserConfigurationException {
		xPath = XPathFactory.newInstance().newXPath();
		builder = newDocumentBuilder();

		InputStream in = url.openStream();
		try {
			document = builder.parse(in);
		} finally {
			in.close();
		}
	}

	public VastPlayerPolicyParser(Document document)
			throws ParserConfigurationException {
		xPath = XPathFactory.newInstance().newXPath();
		builder = newDocumentBuilder();

		this.document = document;
	}

	/**
	 * All three constructors use this builder factory, so each gets the same entity settings.
	 */
	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities out of parsed documents; parsers that do not
		// know a feature are left as they are.
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" };
		for (String feature : disabledFeatures) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException ignored) {
			}
		}
		return factory.newDocumentBuilder();
	}

	public VastPlayerPolicy parse() throws XPathExpressionException,
			ParseException {
		// Steps run in this order on the fresh policy; each fills separate fields, and the global
		// step also sets the static external-player flag.
		vastPlayerPolicy = new VastPlayerPolicy();

		parseGlobal();
		parsePreRolls();
		parseOverlays();

		return vastPlayerPolicy;
	}

	private void parseGlobal() throws XPathExpressionException {
		String exp = Vast2StaticVariables.PROTOCOL_BASE_EXP + "/Global";

		Node globalNode = (Node) xPath.compile(exp).evaluate(document,
				XPathConstants.NODE);

		String adOnExp = "AdOn", delayLimitExp = "DelayLimit", wrapperCallLimitExp = "WrapperNestedCallLimit";
		String liveChannelADUnAvailExp = "LiveChannelADUnAvail", extPlayerOnExp = "ExtPlayerOn";

		// An XPath NUMBER result for a missing or non-numeric element is NaN; NaN.intValue() is 0
		// and Math.round(NaN) is 0, so absent settings end up as 0 or off.
		Number adOn = (Number) xPath.compile(adOnExp).evaluate(globalNode,
				XPathConstants.NUMBER);
		Number deleyLimit = (Number) xPath.compile(delayLimitExp).evaluate(
				globalNode, XPathConstants.NUMBER);
		Number wrapperCallLimit = (Number) xPath.compile(wrapperCallLimitExp)
				.evaluate(globalNode, XPathConstants.NUMBER);
		String liveChannelADUnAvailItems = (String) xPath
				.compile(liveChannelADUnAvailExp).evaluate(globalNode,
						XPathConstants.STRING);
		List<String> liveChannelADUnAvails = new LinkedList<String>();
		// A comma-separated value is split and each part trimmed, so " A , B" gives [A, B]; an
		// empty field as in "A,,B" still adds an empty string, but trailing empty fields are
		// dropped by split.
		if (liveChannelADUnAvailItems.indexOf(",") > -1) {
			for (String liveChannelADAvailItem : liveChannelADUnAvailItems
					.split(",")) {
				liveChannelADUnAvails.add(liveChannelADAvailItem.trim());
			}
		} else {
			// Without a comma, only a non-blank value is added, so an absent element leaves the
			// list empty.
			if (liveChannelADUnAvailItems.trim().length() > 0)
				liveChannelADUnAvails.add(liveChannelADUnAvailItems.trim());
		}

		Number extPlayerOn = (Number) xPath.compile(extPlayerOnExp).evaluate(
				globalNode, XPathConstants.NUMBER);

		// Only the exact value 1 turns the shared static flag on; any other value, including a
		// missing one (NaN becomes 0), turns it off.
		if (extPlayerOn.intValue() == 1)
			Vast2StaticVariables.IS_EXT_PLAYER_ON = true;
		else
			Vast2StaticVariables.IS_EXT_PLAYER_ON = false;

		// Any positive value enables ads, so 2 also counts as on.
		vastPlayerPolicy.setIsAdOn(adOn.intValue() > 0 ? true : false);
		// The value is scaled by 1000 and rounded, e.g. 1.5 becomes 1500 and 0.0004 becomes 0.
		vastPlayerPolicy.setDelayLimit(Math.round(deleyLimit.floatValue()
				* 1000.0F));
		vastPlayerPolicy.setWrapperCallLimit(wrapperCallLimit.intValue());
		vastPlayerPolicy.setLiveChannelADUnAvails(liveChannelADUnAvails);
	}

	private void parsePreRolls() throws XPathExpressionException {
		String exp = Vast2StaticVariables.PROTOCOL_BASE_EXP + "/PreRolls";

		Node preRollsNode = (Node) xPath.compile(exp).evaluate(document,
				XPathConstants.NODE);

		String whenSkipMessageExp = "./@whenSkipMessage", whenSkipButtonAvailAfterMessageShownExp = "./@whenSkipButtonAvailAfterMessageShown", basementUrlExt = "./@basementURL", basementPageExt = "./@basementPage", preRollExp = "./PreRoll";

		Number whenSkipMessage = (Number) xPath.compile(whenSkipMessageExp)
				.evaluate(preRollsNode, XPathConstants.NUMBER);
		Number whenSkipButtonAvailAfterMessageShown = (Number) xPath
				.compile(whenSkipButtonAvailAfterMessageShownExp).evaluate(
						preRollsNode, XPathConstants.NUMBER);
		String basementUrl = (String) xPath.compile(basementUrlExt).evaluate(
				preRollsNode, XPathConstants.STRING);
		String basementPage = (String) xPath.compile(basementPageExt)
				.evaluate(preRollsNode, XPathConstants.STRING);
		NodeList preRollNodes = (NodeList) xPath.compile(preRollExp).evaluate(
				preRollsNode, XPathConstants.NODESET);

		// The base URL is the plain concatenation of the two attributes; if either is missing it
		// contributes an empty string.
		String baseUrl = basementUrl + basementPage;

		List<VastPlayerPolicyVideo> preRolls = new LinkedList<VastPlayerPolicyVideo>();

		// Pre-rolls keep document order, one video per PreRoll child.
		for (int index = 0; index < preRollNodes.getLength(); index++) {
			Node preRollNode = preRollNodes.item(index);
			VastPlayerPolicyVideo preroll = parsePreRoll(preRollNode, baseUrl);

			preRolls.add(preroll);
		}

		// Both skip timings use the same scaling by 1000 and rounding as the delay limit.
		vastPlayerPolicy.setPreRollWhenSkipMessage(Math.round(whenSkipMessage
				.floatValue()
				* 1000.0F));
		vastPlayerPolicy
				.setPreRollWhenSkipButtonAvailAfterMessageShown(Math
						.round(whenSkipButtonAvailAfterMessageShown
								.floatValue()
								* 1000.0F));
		vastPlayerPolicy.setPreRolls(preRolls);
	}

	private VastPlayerPolicyVideo parsePreRoll(Node preRollNode, String baseUrl)
			throws XPathExpressionException {
		VastPlayerPolicyVideo preRoll = new VastPlayerPolicyVideo();

		String positionExp = ".";
		String backupUrlExp = "./@backup_url";

		// The string value of "." is the element's text content, which serves as a position suffix
		// for the URL.
		String position = (String) xPath.compile(positionExp).evaluate(
				preRollNode, XPathConstants.STRING);
		String backupUrl = (String) xPath.compile(backupUrlExp).evaluate(
				preRollNode, XPathConstants.STRING);

		// A non-empty position is appended after "@", e.g. base "base/page" and text "top" give
		// "base/page@top"; empty text leaves the base URL unchanged.
		String url = position.length() > 0 ? (baseUrl + "@" + position)
				: baseUrl;

		preRoll.setUrl(url);
		preRoll.setBackupUrl(backupUrl);

		return preRoll;
	}

	private void parseOverlays() throws XPathExpressionException {
		String exp = Vast2StaticVariables.PROTOCOL_BASE_EXP + "/Overlays";

		Node overlaysNode = (Node) xPath.compile(exp).evaluate(document,
				XPathConstants.NODE);

		String basementUrlExt = "./@basementURL", basementPageExt = "./@basementPage", overlayExp = "./Overlay";

		String basementUrl = (String) xPath.compile(basementUrlExt).evaluate(
				overlaysNode, XPathConstants.STRING);
		String basementPage = (String) xPath.compile(basementPageExt).evaluate(
				overlaysNode, XPathConstants.STRING);
		NodeList overlayNodes = (NodeList) xPath.compile(overlayExp).evaluate(
				overlaysNode, XPathConstants.NODESET);

		// Overlays use their own base from the Overlays element's attributes, independent of the
		// pre-roll base.
		String baseUrl = basementUrl + basementPage;

		List<VastPlayerPolicyOverlay> overlays = new LinkedList<VastPlayerPolicyOverlay>();

		for (int index = 0; index < overlayNodes.getLength(); index++) {
			VastPlayerPolicyOverlay overlay = parseOverlay(
					overlayNodes.item(index), baseUrl);

			overlays.add(overlay);
		}

		vastPlayerPolicy.setOverlays(overlays);
	}

	private VastPlayerPolicyOverlay parseOverlay(Node overlayNode, String baseUrl)
			throws XPathExpressionException {
		VastPlayerPolicyOverlay overlay = new VastPlayerPolicyOverlay();

		String whenOverlayShownExp = "./@whenOverlayShown", whenXButtonAvailExp = "./@whenXButtonAvail", whenDestroyExp = "./@whenDestroy", backupUrlExp = "./@backup_url", positionExp = ".";

		// The three timing attributes are read as numbers; a missing one yields NaN and so a
		// stored value of 0.
		Number whenOverlayShown = (Number) xPath.compile(whenOverlayShownExp)
				.evaluate(overlayNode, XPathConstants.NUMBER);
		Number whenXButtonAvail = (Number) xPath.compile(whenXButtonAvailExp)
				.evaluate(overlayNode, XPathConstants.NUMBER);
		Number whenDestroy = (Number) xPath.compile(whenDestroyExp).evaluate(
				overlayNode, XPathConstants.NUMBER);
		String backupUrl = (String) xPath.compile(backupUrlExp).evaluate(
				overlayNode, XPathConstants.STRING);
		String position = (String) xPath.compile(positionExp).evaluate(
				overlayNode, XPathConstants.STRING);

		// The URL is built the same way as for pre-rolls: base URL, then "@" and the element text
		// when the text is non-empty.
		String url = position.length() > 0 ? (baseUrl + "@" + position)
				: baseUrl;

		overlay.setWhenOverlayShown(Math.round(whenOverlayShown.floatValue()
				* 1000.0F));
		overlay.setWhenXButtonAvail(Math.round(whenXButtonAvail.floatValue()
				* 1000.0F));
		overlay.setWhenDestroy(Math.round(whenDestroy.floatValue()
				* 1000.0F));
		overlay.setBackupUrl(backupUrl);
		overlay.setUrl(url);

		return overlay;
	}

	/**
	 * Fetches a policy from a fixed address and parses it without keeping the result, so it only
	 * checks that loading and parsing finish without an exception.
	 */
	public static void main(String[] argc) throws XPathExpressionException,
			IOException, ParserConfigurationException, SAXException,
			ParseException {
		URL url = new URL(
				"http://203.0.113.11/Station/App/Mobile/App_m_global_v4.xml");
		VastPlayerPolicyParser parser = new VastPlayerPolicyParser(url);

		parser.parse();
	}
}
