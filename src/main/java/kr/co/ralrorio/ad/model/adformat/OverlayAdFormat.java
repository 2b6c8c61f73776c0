/*
 * Turns a parsed VAST ad and the player's overlay policy into an overlay ad description: a click
 * link, an image resource, and three timing points for showing the overlay, enabling its close
 * button and hiding it. convert fills these fields from the first NonLinearAds creative and falls
 * back to policy values where the creative gives none. setPlayDataParamUrl then appends the
 * play-data query string to every outgoing link, so it must run after convert. The listener is
 * only stored here; no method in this class calls it.
 */
package kr.co.ralrorio.ad.model.adformat;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.enums.Vast2CreativeType;
import kr.co.ralrorio.ad.listener.IOverlayAdListener;
import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.HotClipPlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastAd;
import kr.co.ralrorio.ad.model.vast2.VastCreative;
import kr.co.ralrorio.ad.model.vast2.VastNonLinearAdCreative;
import kr.co.ralrorio.ad.model.vast2.VastNonLinearAdsCreative;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyOverlay;
import kr.co.ralrorio.ad.parser.Vast2AdXMLParser;
import kr.co.ralrorio.ad.parser.VastPlayerPolicyParser;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class OverlayAdFormat extends BaseAdFormat {

    /**
     * Point at which the overlay appears: the creative's start point, or the policy default. It
     * stays null until convert runs, and isAvailableAd tests exactly that.
     */
    private Integer overlayShow;
    /**
     * overlayShow plus the policy's close-button delay, in the same units as overlayShow.
     */
    private Integer closeBtnShow;
    /**
     * overlayShow plus the longer of the policy's destroy delay and the creative's minimum
     * suggested duration.
     */
    private Integer overlayHide;
    private IOverlayAdListener listener;

    public Integer getOverlayShow() {
		return overlayShow;
	}
	public void setOverlayShow(Integer overlayShow) {
		this.overlayShow = overlayShow;
	}
	public Integer getCloseBtnShow() {
		return closeBtnShow;
	}
	public void setCloseBtnShow(Integer closeBtnShow) {
		this.closeBtnShow = closeBtnShow;
	}
	public Integer getOverlayHide() {
		return overlayHide;
	}
	public void setOverlayHide(Integer overlayHide) {
		this.overlayHide = overlayHide;
	}
	public IOverlayAdListener getListener() {
		return listener;
	}
	public void setListener(IOverlayAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the text by reflection, so fields added later appear without changes to this method.
	 */
	@Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Fills this instance from the ad and the overlay policy and returns it for chaining. The ad
     * is expected to hold a NonLinearAds creative with at least one non-linear entry.
     */
    public OverlayAdFormat convert(VastAd vastAd, VastPlayerPolicyOverlay policyOverlay) {
        // The base conversion runs first, so the assignments below take precedence for any field
        // it also sets.
        super.convert(Vast2StaticVariables.VAST_AD_POLICY, vastAd);

        // Find NonLinearAds
        VastNonLinearAdsCreative rrcCreative = null;
        // Only the first NonLinearAds creative is used; any later ones are ignored.
        for (VastCreative creative : vastAd.getCreatives()) {
            if (creative.getType() == Vast2CreativeType.NonLinearAds) {
                rrcCreative = (VastNonLinearAdsCreative) creative;
                break;
            }
        }
        if (rrcCreative == null) {
            try {
                throw new ParseException("Couldn't find any creative.", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Find non-linear creative
        VastNonLinearAdCreative rrcLinear = null;
        // Takes the first non-linear entry; an empty list leaves rrcLinear null.
        if (rrcCreative.getNonLinears().size() > 0) {
            rrcLinear = rrcCreative.getNonLinears().get(0);
        }
        if (rrcLinear == null) {
            try {
                throw new ParseException("Couldn't find any non-linear ad formats.",0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Set click link
        this.clickLink = rrcLinear.getClickThrough().toString();

        // Set resource
        if (rrcLinear.getStaticResource() != null) {
            // Without a static resource, resourceUrl keeps whatever value it already had.
            this.resourceUrl = rrcLinear.getStaticResource().toString();
        }

        // Set start(when show) point, close button point, destroy
        if (rrcLinear.getStartPoint() != null) {
            // A start point from the creative overrides the policy's default show time.
            this.overlayShow = rrcLinear.getStartPoint();
        } else {
            this.overlayShow = policyOverlay.getWhenOverlayShown();
        }
        // Example: a start point of 10 and a close-button delay of 5 give a closeBtnShow of 15.
        this.closeBtnShow = this.overlayShow + policyOverlay.getWhenXButtonAvail();

        // The creative's minimum duration wins only when it is strictly longer than the policy's
        // destroy delay; on a tie the policy value is used. Example: show 10, policy 20 and
        // minimum 30 give an overlayHide of 40, while a minimum of 15 gives 30.
        if (rrcLinear.getMinSuggestedDuration() != null
                && policyOverlay.getWhenDestroy() < rrcLinear.getMinSuggestedDuration()) {
            this.overlayHide = this.overlayShow + rrcLinear.getMinSuggestedDuration();
        } else {
            this.overlayHide = this.overlayShow + policyOverlay.getWhenDestroy();
        }
        return this;
    }

    /**
     * True once convert has set overlayShow, or a setter has; a fresh instance reports false.
     */
    public boolean isAvailableAd() {
        if (this.overlayShow != null)
            return true;
        else
            return false;
    }

    /**
     * Appends the play-data query string to the click link, the click call and the impression and
     * click tracking lists. Each call appends again, so run it once per instance, after convert.
     */
    @Override
    public void setPlayDataParamUrl(BasePlayDataFormat basePlayDataFormat) {
        // Play data of any other type leaves dataParam empty, and a bare separator is still
        // appended.
        String dataParam = "";
        if (basePlayDataFormat instanceof ChannelPlayDataFormat) {
            dataParam = ((ChannelPlayDataFormat) basePlayDataFormat).getPlayDataUrlParams();
        } else if (basePlayDataFormat instanceof HotClipPlayDataFormat) {
            dataParam = ((HotClipPlayDataFormat) basePlayDataFormat).getPlayDataUrlParams();
        }

        if (!TextUtils.isEmpty(this.clickLink)) {
            // Joins with & when a query already exists and starts one with ? otherwise. Example:
            // a?x=1 becomes a?x=1&p=2, and a becomes a?p=2.
            if (this.clickLink.contains("?")) {
                this.clickLink += "&" + dataParam;
            } else {
                this.clickLink += "?" + dataParam;
            }
        }

        // clickCall follows the same rule; a null or empty value is left untouched.
        if (!TextUtils.isEmpty(this.clickCall)) {
            if (this.clickCall.contains("?")) {
                this.clickCall += "&" + dataParam;
            } else {
                this.clickCall += "?" + dataParam;
            }
        }

        // The inherited lists are only handed to allUrlAddParmas when present, with the same
        // parameter string.
        if (this.impressionUrls != null) {
            this.allUrlAddParmas(this.impressionUrls, dataParam);
        }

        if (this.clickUrls != null) {
            this.allUrlAddParmas(this.clickUrls, dataParam);
        }
    }

    public static void main(String[] args)
    throws FileNotFoundException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, ParseException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        File  xmlFile = new File("/Users/developer/Documents/workspaces/sample/OvenPlayerAndroidDstrb2/assets/vast_sample.xml");
        Document doc = db.parse(new FileInputStream(xmlFile));
        Vast2AdXMLParser parser = new Vast2AdXMLParser();
        VastAd ad = parser.parse(doc);

        File  xmlFile2 = new File("/Users/developer/Documents/workspaces/sample/AdPlayerLibrary/assets/ad/ad_policy.xml");
        VastPlayerPolicyParser parser2 = new VastPlayerPolicyParser(xmlFile2);
        VastPlayerPolicy playerPolicy = parser2.parse();

        OverlayAdFormat format = new OverlayAdFormat();
        System.out.println(format.convert(playerPolicy, ad).toString());
    }
}
