/*
 * Builds a VastAd model from a DOM document holding a VAST 2 ad, reading every field with XPath
 * queries or direct DOM attribute lookups. Control runs from parse to parseAds and parseAd, then
 * to parseInline or parseWrapper. Both of those gather impressions and creatives, and each
 * creative branches by its first child element into linear or non-linear parsing, down to media
 * files, click URIs and NonLinear entries. The only shared state is one XPath object per parser.
 * Helpers at the end turn element text into URIs, HH:MM:SS text into milliseconds, and a
 * click-through URL into its clicktocall value.
 */
package kr.co.ralrorio.ad.parser;

import android.net.Uri;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import kr.co.ralrorio.ad.enums.Vast2CreativeType;
import kr.co.ralrorio.ad.enums.Vast2MediaFileDelivery;
import kr.co.ralrorio.ad.model.vast2.VastAd;
import kr.co.ralrorio.ad.model.vast2.VastCreative;
import kr.co.ralrorio.ad.model.vast2.VastLinearCreative;
import kr.co.ralrorio.ad.model.vast2.VastLinearMediaFile;
import kr.co.ralrorio.ad.model.vast2.VastNonLinearAdCreative;
import kr.co.ralrorio.ad.model.vast2.VastNonLinearAdsCreative;
import kr.co.ralrorio.ad.model.vast2.VastTrackingURI;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps nothing from one parse to the next except the XPath object, so one instance can parse
 * several documents one after another.
 */
public class Vast2AdXMLParser {

	XPath xPath;
	{
		// Runs in an instance initializer, so each parser gets its own XPath before any method
		// runs. Every method compiles its expressions again on each call rather than caching them.
		xPath = XPathFactory.newInstance().newXPath();
	}
	
	/**
	 * Returns the one ad built by parseAds. A document with no Ad element under a VAST root yields
	 * an empty list, and then a NullPointerException is thrown instead of returning null.
	 */
	public VastAd parse(Document document) throws XPathExpressionException, ParseException {
		List<VastAd> ads = parseAds(document);
		if(ads == null || ads.size() == 0) {
			throw new NullPointerException();
		} else {
			return ads.get(0);
		}
	}
	
	/**
	 * Parses first, so a document without an ad throws before preAd is touched. preAd's maps are
	 * only read: mergeUriLists stores fresh lists in the parsed ad's maps, so later changes to one
	 * ad's lists don't show in the other.
	 */
	public VastAd parse(Document document, VastAd preAd) throws XPathExpressionException, ParseException {
		VastAd ad = parse(document);
		
		// Impressions and tracking events from preAd are merged into the parsed ad. On a shared
		// key, the two URI lists are combined. For example, two impressions with id "1" keep
		// both URIs.
		if (preAd != null) {
			if (preAd.getImpressions() != null) {
				if (ad.getImpressions() == null) {
					// mergeUriLists writes into its target map, so a missing map on the parsed ad
					// is replaced by an empty one first. The tracking events below follow the same
					// rule.
					ad.setImpressions(new HashMap<String, List<URI>>());
				}
				mergeUriLists(ad.getImpressions(), preAd.getImpressions());
			}
			if (preAd.getTrackingEvents() != null) {
				if (ad.getTrackingEvents() == null) {
					ad.setTrackingEvents(new HashMap<String, List<URI>>());
				}
				mergeUriLists(ad.getTrackingEvents(), preAd.getTrackingEvents());
			}
		}
		
		return ad;
	}

	/**
	 * 1 or 0  InLine or ... 
	 *         Wrapped ads
	 *         
	 * @param Document VAST2 Document
	 * @return List<VastAd> Checked rule: only one VAST 2.0 ad in a VAST Document
	 *                                         Called "VASTAd"
	 *                           
	 * @throws XPathExpressionException
	 */
	private List<VastAd> parseAds(Document document) throws XPathExpressionException, ParseException {
		// The path is absolute, so Ad elements are found only as children of a root element named
		// VAST.
		String exp = "/VAST/Ad";
		
		List<VastAd> ads = new LinkedList<VastAd>();
		
		NodeList adNodes = (NodeList) xPath.compile(exp).evaluate(document, XPathConstants.NODESET);
		// Only the first Ad in document order is parsed and any others are ignored, so the list
		// holds zero or one entry.
		if(adNodes.getLength() > 0) {
			Node adNode = adNodes.item(0);
			VastAd ad = parseAd(adNode);
			ads.add(ad);
		}
		
		return ads;
	}
	
	/**
	 * 1 AdSystem
	 * 1 AdTitle
	 * 0:N Impression
	 * 0:1 Description
	 * 0:1 Advertiser
	 * 0:1 Pricing
	 * 0:N Survey
	 * 0:1 Error
	 * 0:N Category
	 * 1 Creatives
	 * 0:N Extensions
	 *   InLine
	 *   or
	 *   Wrapper
	 * 
	 * @param adNode
	 * @return
	 * @throws XPathExpressionException 
	 */
	private VastAd parseAd(Node adNode) throws XPathExpressionException, ParseException {
		VastAd ad = new VastAd();
		
		String idExp = "@name";
		String inlineExp = "./InLine";
		String wrapperExp = "./Wrapper";
		
		// The ad id is read from the name attribute; when that is absent the XPath string value is
		// empty.
		String id = (String) xPath.compile(idExp).evaluate(adNode, XPathConstants.STRING);
		
		ad.setId(id);
		
		Node inlineNode = ((Node) xPath.compile(inlineExp).evaluate(adNode, XPathConstants.NODE));
		Node wrapperNode = ((Node) xPath.compile(wrapperExp).evaluate(adNode, XPathConstants.NODE));
		
		// InLine wins: when an Ad holds both, the Wrapper is ignored. With neither, the returned
		// ad carries only its id.
		if (inlineNode != null) {
			ad = parseInline(inlineNode, ad);
			
		} else if (wrapperNode != null) {
			ad = parseWrapper(wrapperNode, ad);
		}
		return ad;
	}

	/**
	 * 1 AdSystem
	 * 1 AdTitle
	 * 0:N Impression
	 * 0:1 Description
	 * 0:1 Advertiser
	 * 0:1 Pricing
	 * 0:N Survey
	 * 0:1 Error
	 * 0:N Category
	 * 1 Creatives
	 * @param inlineNode
	 * @return
	 * @throws XPathExpressionException
	 */
	private VastAd parseInline(Node inlineNode, VastAd ad) throws XPathExpressionException, ParseException {
		
		String adSystemExp = "AdSystem";
		String adTitleExp = "AdTitle";
		String descriptionExp = "Description";
		String impressionUrlExp = "Impression";
		String errorExp = "Error";
		String surveyExp = "Survey";
		// Each expression is relative to the InLine node, so it matches direct children only;
		// Creatives/Creative reaches one level deeper.
		String creativesExp = "Creatives/Creative";
		
		// A STRING result takes the text of the first matching element in document order, and a
		// missing element gives an empty string rather than null. So only the first Error and the
		// first Survey are kept.
		String adSystem = (String) xPath.compile(adSystemExp).evaluate(inlineNode, XPathConstants.STRING);
		String adTitle = (String) xPath.compile(adTitleExp).evaluate(inlineNode, XPathConstants.STRING);
		
		String description = (String) xPath.compile(descriptionExp).evaluate(inlineNode, XPathConstants.STRING);
		String errorStr = (String) xPath.compile(errorExp).evaluate(inlineNode, XPathConstants.STRING);
		String surveyStr = (String) xPath.compile(surveyExp).evaluate(inlineNode, XPathConstants.STRING);
		
		URI error = string2URIConverter(errorStr);
		URI survey = string2URIConverter(surveyStr);
		
		// Every Impression child is read as a node set, unlike the single-valued fields above, and
		// grouped by id in parseImpressions.
		NodeList impressionNodes = (NodeList) xPath.compile(impressionUrlExp).evaluate(inlineNode, XPathConstants.NODESET);
		Map<String, List<URI>> impressions = parseImpressions(impressionNodes);
		
		NodeList creativeNodes = (NodeList) xPath.compile(creativesExp).evaluate(inlineNode, XPathConstants.NODESET);
		List<VastCreative> creatives = parseCreatives(creativeNodes);
		
		ad.setAdSystem(adSystem);
		ad.setAdTitle(adTitle);
		ad.setDescription(description);
		ad.setImpressions(impressions);
		ad.setError(error);
		ad.setSurvey(survey);
		ad.setCreatives(creatives);
		
		return ad;
	}

	/**
	 * Wrapper이 포함하고 있는 정보
	 * 1 AdSystem
	 * 
	 * 1:N Impressions
	 * 0:N Category
	 * 0:1 VASTAdTagURI
	 *   Surveys
	 *   Error
	 *   Pricing
	 *   Extensions
	 *   VASTVersion
	 *   
	 * @param wrapperNode
	 * @return
	 * @throws XPathExpressionException
	 */
	private VastAd parseWrapper(Node wrapperNode, VastAd ad) throws XPathExpressionException, ParseException {
		// Follows parseInline but reads no title or description. It adds the VASTAdTagURI and the
		// TrackingEvents placed directly under Wrapper, which are the maps the two-argument parse
		// carries into the next ad.
		String adSystemExp = "AdSystem";
		String impressionUrlExp = "Impression";
		String errorExp = "Error";
		String surveyExp = "Survey";
		String creativesExp = "Creatives/Creative";
		String vastAdTagUriExp = "VASTAdTagURI";
		String trackingEvtsExp = "TrackingEvents/Tracking";
		
		String adSystem = (String) xPath.compile(adSystemExp).evaluate(wrapperNode, XPathConstants.STRING);
		String errorStr = (String) xPath.compile(errorExp).evaluate(wrapperNode, XPathConstants.STRING);
		String surveyStr = (String) xPath.compile(surveyExp).evaluate(wrapperNode, XPathConstants.STRING);
		String vastAdTagUriStr = (String) xPath.compile(vastAdTagUriExp).evaluate(wrapperNode, XPathConstants.STRING);
		
		URI error = string2URIConverter(errorStr);
		URI survey = string2URIConverter(surveyStr);
		// The tag URI goes through the same whitespace stripping as every other URI, so a tag
		// written on its own line inside the element still converts.
		URI vastAdTagUri = string2URIConverter(vastAdTagUriStr);
		
		NodeList impressionNodes = (NodeList) xPath.compile(impressionUrlExp).evaluate(wrapperNode, XPathConstants.NODESET);
		Map<String, List<URI>> impressions = parseImpressions(impressionNodes);
		
		NodeList creativeNodes = (NodeList) xPath.compile(creativesExp).evaluate(wrapperNode, XPathConstants.NODESET);
		List<VastCreative> creatives = parseCreatives(creativeNodes);
		
		NodeList trackingEvtNodes = (NodeList) xPath.compile(trackingEvtsExp).evaluate(wrapperNode, XPathConstants.NODESET);
		// Each Tracking element here needs an event attribute; parseTrackingEvents reads it
		// without a null check.
		Map<String, List<URI>> trackingEvts = parseTrackingEvents(trackingEvtNodes);
		
		ad.setAdSystem(adSystem);
		ad.setImpressions(impressions);
		ad.setError(error);
		ad.setSurvey(survey);
		ad.setCreatives(creatives);
		ad.setVastAdTagUri(vastAdTagUri);
		ad.setTrackingEvents(trackingEvts);
		
		return ad;
		
	}
	
	/**
	 * Creatives 0:N Creative
	 * 
	 * 
	 * @param creativeNodes
	 * @return
	 * @throws XPathExpressionException 
	 */
	private List<VastCreative> parseCreatives(NodeList creativeNodes) throws XPathExpressionException, ParseException {
		List<VastCreative> creatives = new LinkedList<VastCreative>();
		
		// Creatives keep their document order; an empty node list gives an empty list, never null.
		for(int i = 0 ; i < creativeNodes.getLength() ; i++) {
			Node creativeNode = ((NodeList) creativeNodes).item(i);
			VastCreative creative = parseCreative(creativeNode);
			creatives.add(creative);
		}
		
		return creatives;
	}

	/**
	 * Creative 
	 * Creative Type : Linear, NonLinearAds, etc (taken from the first child element)
	 *   Sequence
	 *   ID
	 *   AdID
	 * Tracking Events  <- keyValues
	 * 
	 * @param creativeNode
	 * @return
	 * @throws XPathExpressionException 
	 */
	private VastCreative parseCreative(Node creativeNode) throws XPathExpressionException, ParseException {
		// Attribute paths are relative to the Creative element; a missing id or AdID gives an
		// empty string.
		String idExp = "./@id";
		String sequenceExp = "./@sequence";
		String adIdExp = "./@AdID";
		
		VastCreative creative;
		
		String childNodeName = null;
		
		// The creative type is the name of the first element child. The node-type check skips text
		// and comment nodes such as indentation whitespace. Example: a Creative whose first
		// element is Linear gives childNodeName "Linear".
		NodeList creativeChildNodes = creativeNode.getChildNodes();
		for(int i = 0 ; i < creativeChildNodes.getLength() ; i++) {
			Node creativeChildNode = creativeChildNodes.item(i);
			if(creativeChildNode.getNodeType() == Node.ELEMENT_NODE) {
				childNodeName = creativeChildNode.getNodeName();
				break;
			}
		}
		
		// Built from the child name found above, so tracking events are read the same way for
		// every creative type, including types that fall to the plain VastCreative branch.
		String trackingEvtsExp = "./"+childNodeName+"/TrackingEvents/Tracking";
		
		String id = (String) xPath.compile(idExp).evaluate(creativeNode, XPathConstants.STRING);
		
		// An XPath NUMBER result is a Double, so a missing or non-numeric sequence attribute gives
		// NaN, not 0.
		Number sequence = (Number) xPath.compile(sequenceExp).evaluate(creativeNode, XPathConstants.NUMBER);
		
		String adId = (String) xPath.compile(adIdExp).evaluate(creativeNode, XPathConstants.STRING);
		
		NodeList trackingEvtNodes = (NodeList) xPath.compile(trackingEvtsExp).evaluate(creativeNode, XPathConstants.NODESET);
		Map<String, List<URI>> trackingEvts = parseTrackingEvents(trackingEvtNodes);
				
		Vast2CreativeType type = Vast2CreativeType.getCreativeTypeByString(childNodeName);
		
		// The child element name is compared with the string form of the enum constants. Any other
		// name yields a plain VastCreative that carries only the shared fields set below.
		if(childNodeName.equals(Vast2CreativeType.Linear.toString())) {
			creative = parseLinearCreative(creativeNode);
		} else if(childNodeName.equals(Vast2CreativeType.NonLinearAds.toString())) {
			creative = parseNonLinearAdsCreative(creativeNode);
		} else {
			creative = new VastCreative();
		}
		
		// The shared fields are set here, after the subtype is built, so the subtype parsers never
		// set id, AdID, sequence, tracking events or type themselves.
		creative.setId(id);
		creative.setAdId(adId);
		creative.setSequence(sequence);
		creative.setTrackingEvents(trackingEvts);
		creative.setType(type);

		return creative;
	}

	/**
	 * Creative's children node : LinearType
	 * Linear  <- VastLinearCreative
	 * Video Clicks  
	 *   VideoClickThrough
	 *   VideoClickCallNumber : clicktocall query parameter of the click-through URL
	 *   VideoClickTracking
	 *   VideoCustomClick
	 * 
	 * @param creativeNode
	 * @return
	 * @throws XPathExpressionException 
	 */
	private VastCreative parseLinearCreative(Node creativeNode) throws XPathExpressionException, ParseException {
		
		VastLinearCreative linearCreative = new VastLinearCreative();
		
		// Every path starts from the Creative node and steps through its Linear child, for example
		// "./Linear/Duration".
		String baseExp = "./"+Vast2CreativeType.Linear.toString()+"/";
		String durationExp = baseExp + "Duration";
		String adParametersExp = baseExp + "AdParameters";
		String videoClickThroughUrlExp = baseExp + "VideoClicks/ClickThrough";
		String videoClickTrackingsExp = baseExp + "VideoClicks/ClickTracking";
		String videoCustomClicksExp = baseExp + "VideoClicks/CustomClick";
		String mediaFilesExp = baseExp + "MediaFiles/MediaFile";
		
		// The duration text is turned into milliseconds at the conversion step below; for example
		// "00:00:30" becomes 30000.
		String durationStr = (String) xPath.compile(durationExp).evaluate(creativeNode, XPathConstants.STRING);
		String adParameters = (String) xPath.compile(adParametersExp).evaluate(creativeNode, XPathConstants.STRING);
		String videoClickThroughUrl = (String) xPath.compile(videoClickThroughUrlExp).evaluate(creativeNode, XPathConstants.STRING);
		
		NodeList videoClickTrackingNodes = (NodeList) xPath.compile(videoClickTrackingsExp).evaluate(creativeNode, XPathConstants.NODESET);
		NodeList videoCustomClickNodes = (NodeList) xPath.compile(videoCustomClicksExp).evaluate(creativeNode, XPathConstants.NODESET);
		NodeList mediaFileNodes = (NodeList) xPath.compile(mediaFilesExp).evaluate(creativeNode, XPathConstants.NODESET);
		
		int duration = dateString2IntConverter(durationStr);
		URI videoClickThrough = string2URIConverter(videoClickThroughUrl);
		// The raw click-through text is passed here. string2URIConverter strips whitespace for the
		// URI on the line above, but splitUrl2Call receives the text as it was read.
		String videoClickCallNumber = splitUrl2Call(videoClickThroughUrl);  // 상호작용
		// ClickTracking and CustomClick elements each become a list of id and URI pairs, in
		// document order.
		List<VastTrackingURI> videoClickTrackings = parseLinearTrackingURIs(videoClickTrackingNodes);
		List<VastTrackingURI> videoCustomClicks = parseLinearTrackingURIs(videoCustomClickNodes);
		List<VastLinearMediaFile> mediaFiles = parseLinearMediaFiles(mediaFileNodes);
		
		linearCreative.setDuration(duration);
		linearCreative.setAdParameters(adParameters);
		linearCreative.setVideoClickThrough(videoClickThrough);
		linearCreative.setVideoClickCallNumber(videoClickCallNumber);
		linearCreative.setVideoClickTrackings(videoClickTrackings);
		linearCreative.setVideoCustomClicks(videoCustomClicks);
		linearCreative.setMediaFiles(mediaFiles);
		
		return linearCreative;
	}
	
	private List<VastLinearMediaFile> parseLinearMediaFiles(NodeList mediaFileNodes) throws XPathExpressionException {
		// Media files keep their document order; no MediaFile elements gives an empty list.
		List<VastLinearMediaFile> mediaFiles = new LinkedList<VastLinearMediaFile>();
		
		for(int i = 0 ; i < mediaFileNodes.getLength() ; i++) {
			Node mediaFileNode = mediaFileNodes.item(i);
			
			VastLinearMediaFile mediaFile = parseLinearMediaFile(mediaFileNode);
			
			mediaFiles.add(mediaFile);
		}
		
		return mediaFiles;
	}
	
	private VastLinearMediaFile parseLinearMediaFile(Node mediaFileNode) throws XPathExpressionException {
		VastLinearMediaFile mediaFile = new VastLinearMediaFile();
		
		String idExp 				= "./@id";
		String deliveryExp 			= "./@delivery";
		String typeExp 				= "./@type";
		String bitrateExp 			= "./@bitrate";
		String widthExp 			= "./@width";
		String heightExp 			= "./@height";
		String scalableExp 			= "./@scalable";
		String maintainAspectRatioExp = "./@maintainAspectRatio";
		String apiFrameworkExp 		= "./@apiFramework";
		// "." is the MediaFile element itself. Its string value is all of its text, including
		// CDATA content and surrounding whitespace, which string2URIConverter then cleans.
		String uriExp 				= "."; // type으로 구별
		
		String id; 
		String deliveryStr;
		String type;
		Number bitrate;
		int width;
		int height;
		Boolean scalable;
		Boolean maintainAspectRatio;
		String apiFramework;
		String url;
		URI uri;
		Vast2MediaFileDelivery delivery;
		
		
		id = (String) xPath.compile(idExp).evaluate(mediaFileNode, XPathConstants.STRING);
		deliveryStr = (String) xPath.compile(deliveryExp).evaluate(mediaFileNode, XPathConstants.STRING);
		type = (String) xPath.compile(typeExp).evaluate(mediaFileNode, XPathConstants.STRING);
		// A missing or non-numeric attribute evaluates to NaN, and NaN narrows to int 0; other
		// values are truncated, so width "640.7" becomes 640. Bitrate stays a Number until it is
		// stored, where the same narrowing applies.
		bitrate = (Number) xPath.compile(bitrateExp).evaluate(mediaFileNode, XPathConstants.NUMBER);
		width = ((Number) xPath.compile(widthExp).evaluate(mediaFileNode, XPathConstants.NUMBER)).intValue();
		height = ((Number) xPath.compile(heightExp).evaluate(mediaFileNode, XPathConstants.NUMBER)).intValue();
		// scalable is true only when the attribute reads "true" or "1"; a missing attribute
		// gives false. maintainAspectRatio on the next line follows the same rule.
		scalable = (Boolean) xPath.compile(scalableExp + " = 'true' or " + scalableExp + " = '1'").evaluate(mediaFileNode, XPathConstants.BOOLEAN);
		maintainAspectRatio = (Boolean) xPath.compile(maintainAspectRatioExp + " = 'true' or " + maintainAspectRatioExp + " = '1'").evaluate(mediaFileNode, XPathConstants.BOOLEAN);
		apiFramework = (String) xPath.compile(apiFrameworkExp).evaluate(mediaFileNode, XPathConstants.STRING);
		url = (String) xPath.compile(uriExp).evaluate(mediaFileNode, XPathConstants.STRING);
		
		// deliveryStr is the raw attribute text, empty when the attribute is absent.
		delivery = Vast2MediaFileDelivery.getMediaFileDeliveryByString(deliveryStr);
		uri = string2URIConverter(url);
		
		mediaFile.setId(id);
		mediaFile.setDelivery(delivery);
		mediaFile.setType(type);
		mediaFile.setBitrate(bitrate.intValue());
		mediaFile.setWidth(width);
		mediaFile.setHeight(height);
		mediaFile.setScalable(scalable);
		mediaFile.setMaintainAspectRatio(maintainAspectRatio);
		mediaFile.setApiFramework(apiFramework);
		mediaFile.setUri(uri);
		
		return mediaFile;
	}

	/**
	 * Video Clicks  
	 * 
	 * 
	 * @param trackingURINodes
	 * @return
	 * @throws XPathExpressionException 
	 */
	private List<VastTrackingURI> parseLinearTrackingURIs(NodeList trackingURINodes) throws XPathExpressionException {
		
		// Shared by ClickTracking and CustomClick lists; each node becomes one VastTrackingURI in
		// document order.
		List<VastTrackingURI> trackingURIs = new LinkedList<VastTrackingURI>();
		
		for(int i = 0 ; i < trackingURINodes.getLength() ; i++) {
			Node trackingURINode = trackingURINodes.item(i);
			trackingURIs.add(parseLinearTrackingURI(trackingURINode));
		}
		
		return trackingURIs;
	}
	
	private VastTrackingURI parseLinearTrackingURI(Node trackingURINode) throws XPathExpressionException {
		
		VastTrackingURI trackingURI = new VastTrackingURI();
		
		// The id attribute is optional and reads as an empty string when absent; the URL is the
		// element's own text.
		String idExp = "./@id";
		String urlExp = ".";
		
		String id = (String) xPath.compile(idExp).evaluate(trackingURINode, XPathConstants.STRING);
		String url = (String) xPath.compile(urlExp).evaluate(trackingURINode, XPathConstants.STRING);
		URI uri = string2URIConverter(url);
		
		trackingURI.setId(id);
		trackingURI.setUri(uri);
		
		return trackingURI;
	}

	/**
	 * Reads attributes through the DOM rather than XPath, so it declares no
	 * XPathExpressionException. Example: two Tracking elements with event "start" and one with
	 * "complete" give {"start": [u1, u2], "complete": [u3]}, with each list in document order.
	 */
	private Map<String, List<URI>> parseTrackingEvents(NodeList trackingEventNodes) {
		Map<String, List<URI>> trackingEvents = new HashMap<String, List<URI>>();
		
		for(int i = 0 ; i < trackingEventNodes.getLength() ; i++) {
			Node trackingEventNode = trackingEventNodes.item(i);
			
			// Every Tracking element must carry an event attribute, or getNamedItem returns null
			// and this line throws. URIs sharing an event name are collected in one list.
			String event = trackingEventNode.getAttributes().getNamedItem("event").getTextContent();
			String trackingUrl = trackingEventNode.getTextContent();
			URI trackingUri = string2URIConverter(trackingUrl);
			
			List<URI> trackingUriList = trackingEvents.containsKey(event) ? trackingEvents.get(event) : new LinkedList<URI>();
			trackingUriList.add(trackingUri);
			
			// For an event already seen, put stores the same list again; for a new event it stores
			// the new list.
			trackingEvents.put(event, trackingUriList);
		}
		
		return trackingEvents;
	}

	/**
	 * VAST에서 추출된 Impression 관련 정보 
	 * id값 / url
	 * 
	 * String impression 여러개일 수 있으니 Map
	 * 
	 * @param impressionNodes
	 * @return
	 * @throws XPathExpressionException
	 */
	private Map<String, List<URI>> parseImpressions(NodeList impressionNodes) throws XPathExpressionException {
		// Example: Impression elements with ids "a", "a", "b" give {"a": [u1, u2], "b": [u3]},
		// with each list in document order.
		Map<String, List<URI>> impressions = new HashMap<String, List<URI>>();
		String impressionId;
		String impressionUrl;
		
		Node impressionNode;
		
		for(int i = 0 ; i < impressionNodes.getLength() ; i++) {
			impressionNode = impressionNodes.item(i);
			// An Impression without an id attribute is stored under an empty id. Impressions
			// sharing an id are collected in one list.
			Node impressionIdNode = impressionNode.getAttributes().getNamedItem("id");
			impressionId = impressionIdNode != null ? impressionIdNode.getTextContent() : "";
			impressionUrl = impressionNode.getTextContent();
			
			URI impression = string2URIConverter(impressionUrl);
			List<URI> impressionList = impressions.containsKey(impressionId) ? impressions.get(impressionId) : new LinkedList<URI>();
			impressionList.add(impression);
			
			// For an id already seen, put stores the same list again; for a new id it stores the
			// new list.
			impressions.put(impressionId, impressionList);
		}
		
		
		return impressions;
	}

	/**
	 * Creative's children node : NonLinearAdsType
	 * NonLinearAds
	 *   NonLinear* <- VastNonLinearAdCreative list
	 *   TrackingEvents
	 * 
	 * @param creativeNode
	 * @return
	 * @throws XPathExpressionException 
	 */
	private VastCreative parseNonLinearAdsCreative(Node creativeNode) throws XPathExpressionException, ParseException {
		// Only the NonLinear children are read here. The TrackingEvents under NonLinearAds are
		// gathered by parseCreative through its generic tracking path.
		VastNonLinearAdsCreative nonLinearAdsCreative = new VastNonLinearAdsCreative();
		
		// The enum constant is joined into the string directly, so its string form supplies the
		// element name, as in parseLinearCreative.
		String exp = "./"+Vast2CreativeType.NonLinearAds+"/NonLinear";
		
		NodeList nonLinearNodes = (NodeList)xPath.compile(exp).evaluate(creativeNode, XPathConstants.NODESET);
		
		List<VastNonLinearAdCreative> nonLinears = parseNonLinears(nonLinearNodes);
		
		nonLinearAdsCreative.setNonLinears(nonLinears);
		
		return nonLinearAdsCreative;
	}
	
	/**
	 * @param nonLinearNodes
	 * @return
	 * @throws XPathExpressionException 
	 */
	private List<VastNonLinearAdCreative> parseNonLinears(NodeList nonLinearNodes) throws XPathExpressionException, ParseException {
		List<VastNonLinearAdCreative> nonLinears = new LinkedList<VastNonLinearAdCreative>();
		
		// NonLinear entries keep their document order.
		for(int i = 0 ; i < nonLinearNodes.getLength() ; i++) {
			Node nonLinearNode = nonLinearNodes.item(i);
			
			nonLinears.add(parseNonLinear(nonLinearNode));
		}
		
		return nonLinears;
	}

	private VastNonLinearAdCreative parseNonLinear(Node nonLinearNode) throws XPathExpressionException, ParseException {
		VastNonLinearAdCreative nonLinear = new VastNonLinearAdCreative();
		
		String idExp = "./@id";
		String widthExp = "./@width";
		String heightExp = "./@height";
		String expandedWidthExp = "./@expandedWidth";
		String expandedHeightExp = "./@expandedHeight";
		String scalableExp = "./@scalable";
		String maintainAspectRatioExp = "./@maintainAspectRatio";
		String minSuggestedDurationExp = "./@minSuggestedDuration";
		String apiFrameworkExp = "./@apiFramework";
		String staticResourceExp = "./StaticResource";
		String staticResourceTypeExp = "./StaticResource/@creativeType";
		String iFrameResourceExp = "./IFrameResource";
		String htmlResourceExp = "./HTMLResource";
		String clickThroughExp = "./NonLinearClickThrough";
		String adParametersExp = "./AdParameters";
		
		
		String id;
		int width;
		int height;
		int expandedWidth;
		int expandedHeight;
		Boolean scalable;
		Boolean maintainAspectRatio;
		int minSuggestedDuration;
		String apiFramework;
		URI staticResource;
		String staticResourceType;
		URI iFrameResource;
		String htmlResource;
		URI clickThrough;
		String adParameters;
		
		String minSuggestedDurationStr;
		String staticResourceStr;
		String iFrameResourceStr;
		String clickThroughStr;
		
		id = (String) xPath.compile(idExp).evaluate(nonLinearNode, XPathConstants.STRING);
		// Same numeric rule as for media files: a missing size attribute becomes 0 after NaN is
		// narrowed, so it reads the same as an explicit 0.
		width = ((Number) xPath.compile(widthExp).evaluate(nonLinearNode, XPathConstants.NUMBER)).intValue();
		height = ((Number) xPath.compile(heightExp).evaluate(nonLinearNode, XPathConstants.NUMBER)).intValue();
		expandedWidth = ((Number) xPath.compile(expandedWidthExp).evaluate(nonLinearNode, XPathConstants.NUMBER)).intValue();
		expandedHeight = ((Number) xPath.compile(expandedHeightExp).evaluate(nonLinearNode, XPathConstants.NUMBER)).intValue();
		// As for media files, scalable and maintainAspectRatio are true only when the attribute
		// reads "true" or "1".
		scalable = (Boolean) xPath.compile(scalableExp + " = 'true' or " + scalableExp + " = '1'").evaluate(nonLinearNode, XPathConstants.BOOLEAN);
		maintainAspectRatio = (Boolean) xPath.compile(maintainAspectRatioExp + " = 'true' or " + maintainAspectRatioExp + " = '1'").evaluate(nonLinearNode, XPathConstants.BOOLEAN);
		// minSuggestedDuration is HH:MM:SS text that is turned into milliseconds further down;
		// "00:00:05" gives 5000.
		minSuggestedDurationStr = (String) xPath.compile(minSuggestedDurationExp).evaluate(nonLinearNode, XPathConstants.STRING);
		apiFramework = (String) xPath.compile(apiFrameworkExp).evaluate(nonLinearNode, XPathConstants.STRING);
		// StaticResource and IFrameResource become URIs, HTMLResource stays as text, and the
		// creativeType attribute of StaticResource is kept beside its URI.
		staticResourceStr = (String) xPath.compile(staticResourceExp).evaluate(nonLinearNode, XPathConstants.STRING);
		staticResourceType = (String) xPath.compile(staticResourceTypeExp).evaluate(nonLinearNode, XPathConstants.STRING);
		iFrameResourceStr = (String) xPath.compile(iFrameResourceExp).evaluate(nonLinearNode, XPathConstants.STRING);
		htmlResource = (String) xPath.compile(htmlResourceExp).evaluate(nonLinearNode, XPathConstants.STRING);
		clickThroughStr = (String) xPath.compile(clickThroughExp).evaluate(nonLinearNode, XPathConstants.STRING);
		adParameters = (String) xPath.compile(adParametersExp).evaluate(nonLinearNode, XPathConstants.STRING);
		
		minSuggestedDuration = dateString2IntConverter(minSuggestedDurationStr);
		staticResource = string2URIConverter(staticResourceStr);
		iFrameResource = string2URIConverter(iFrameResourceStr);
		clickThrough = string2URIConverter(clickThroughStr);
		
		nonLinear.setId(id);
		nonLinear.setWidth(width);
		nonLinear.setHeight(height);
		nonLinear.setExpandedWidth(expandedWidth);
		nonLinear.setExpandedHeight(expandedHeight);
		nonLinear.setScalable(scalable);
		nonLinear.setMaintainAspectRatio(maintainAspectRatio);
		nonLinear.setMinSuggestedDuration(minSuggestedDuration);
		nonLinear.setApiFramework(apiFramework);
		nonLinear.setStaticResource(staticResource);
		nonLinear.setStaticResourceType(staticResourceType);
		nonLinear.setiFrameResource(iFrameResource);
		nonLinear.setHtmlResource(htmlResource);
		nonLinear.setClickThrough(clickThrough);
		nonLinear.setAdParameters(adParameters);
		
		return nonLinear;
	}
	
	// Converts "HH:MM:SS" into milliseconds; 0 when empty or malformed
	private int dateString2IntConverter(String dateString) {
		// Example: "00:01:30" gives (0*3600 + 1*60 + 30) * 1000 = 90000. "01:30" has two tokens
		// and gives 0. "00:00:15.5" fails parseInt and gives 0. Null input throws inside the try
		// and also gives 0. The sum is computed in int, so totals past about 596 hours wrap
		// around.
		int duration = 0;
		
		try {
			if(dateString.length() > 0) {
				String[] tokens = dateString.split(":");
				
				if(tokens.length == 3) {
					int hours = Integer.parseInt(tokens[0]);
					int minutes = Integer.parseInt(tokens[1]);
					int seconds = Integer.parseInt(tokens[2]);
					duration = (hours*60*60 + minutes*60 + seconds) * 1000;
				}
			}
		} catch (Exception e) {
		}
		
		return duration;
	}

	/**
	 * Walks only the source keys: target keys that are missing from source keep their lists
	 * unchanged. Example: target {"start": [a]} and source {"start": [b], "end": [c]} become
	 * {"start": [a, b], "end": [c]}.
	 */
	private void mergeUriLists(Map<String, List<URI>> target, Map<String, List<URI>> source) {
		for (Map.Entry<String, List<URI>> entry : source.entrySet()) {
			List<URI> merged = new LinkedList<URI>();
			// Target URIs come first, then source URIs. A fresh list is built, so neither input
			// list is changed or shared. A null source list still stores a copy of the target's
			// list.
			if (target.get(entry.getKey()) != null) {
				merged.addAll(target.get(entry.getKey()));
			}
			if (entry.getValue() != null) {
				merged.addAll(entry.getValue());
			}
			target.put(entry.getKey(), merged);
		}
	}

	public URI string2URIConverter(String uriString) {
		URI uri = null;
		
		if(uriString != null) {
			// XPath string values keep the layout whitespace around URLs written inside elements
			// or CDATA, and URI.create rejects whitespace, so tabs and line breaks are removed
			// before trimming. Where URI.create still rejects it, such as for inner spaces or the
			// brackets of [MACRO] placeholders, those characters are percent-encoded. Only null input
			// returns null.
			String trimmed = uriString.replace("\t", "").replace("\n", "").replace("\r", "").trim();
			try {
				uri = URI.create(trimmed);
			} catch (IllegalArgumentException e) {
				// Example: "a b[X]" fails URI.create because of the space, and encoding gives
				// "a%20b%5BX%5D". Only the listed characters are encoded. If the result is still
				// rejected, the second URI.create throws IllegalArgumentException to the caller.
				StringBuilder encoded = new StringBuilder();
				for (char c : trimmed.toCharArray()) {
					encoded.append(" \"<>[\\]^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
				}
				uri = URI.create(encoded.toString());
			}
		}
		
		return uri;
	}
	
	/**
	 * Returns the clicktocall query parameter through android.net.Uri; "...?clicktocall=abc" gives
	 * "abc". A URL without that substring gives an empty string. A URL containing it but lacking
	 * that parameter gives null from getQueryParameter. A null url throws inside the try, which
	 * prints the trace and returns an empty string.
	 */
	public String splitUrl2Call(String url) {
		String callNum = "";
		
		try {
			// The substring test looks at the whole URL, so the word appearing in the path also
			// passes it.
			if(url.contains("clicktocall")) {
				callNum = Uri.parse(url).getQueryParameter("clicktocall");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return callNum;
	}
	
	/**
	 * Parses a sample file from a fixed local path with a default DocumentBuilderFactory and
	 * prints the ad's VASTAdTagURI. Any failure is printed, including the NullPointerException
	 * thrown for a document without an ad.
	 */
	public static void main(String[] args) {
		File sample = new File("/Users/developer/workspace/AdPlayerLibrary/assets/ad/vast_warpper_sample.xml");
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(sample);

			Vast2AdXMLParser parser = new Vast2AdXMLParser();
			
			VastAd ad = parser.parse(doc);
			
			System.out.println("URL : "+ad.getVastAdTagUri());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
}
