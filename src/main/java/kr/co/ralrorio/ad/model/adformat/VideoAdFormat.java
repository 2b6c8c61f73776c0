/*
 * Turns a parsed VAST ad into a pre-roll video description: the media URL, duration, click link
 * and call number, click tracking URLs, and one tracking URL list per playback event. convert
 * picks a Linear creative and the first media file of an allowed type. It then gathers each
 * event's URLs from both the creative and the ad itself. setPlayDataParamUrl afterwards appends
 * the play-data query string to the click link and to every URL list, so it must follow convert.
 * The skip-button fields are filled only through their setters, never by convert.
 */
package kr.co.ralrorio.ad.model.adformat;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.enums.Vast2CreativeType;
import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.HotClipPlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastAd;
import kr.co.ralrorio.ad.model.vast2.VastCreative;
import kr.co.ralrorio.ad.model.vast2.VastLinearCreative;
import kr.co.ralrorio.ad.model.vast2.VastLinearMediaFile;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyVideo;
import kr.co.ralrorio.ad.model.vast2.VastTrackingURI;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.xml.sax.SAXException;

public class VideoAdFormat extends BaseAdFormat {

    /**
     * Set only through setSkipBtnShown; isAvailableAd depends on it being non-null.
     */
    private Integer skipBtnShown;
    private Integer skipBtnCount;
    private Integer duration;

    /**
     * The lists start empty, so setPlayDataParamUrl has something to walk even before convert;
     * convert replaces each one with a fresh list.
     */
    private List<String> cpvPointUrls = new LinkedList<String>();
    private List<String> startPointUrls = new LinkedList<String>();
    private List<String> firstPointUrls = new LinkedList<String>();
    private List<String> midPointUrls = new LinkedList<String>();
    private List<String> thirdPointUrls = new LinkedList<String>();
    private List<String> endPointUrls = new LinkedList<String>();
    private List<String> skipPointUrls = new LinkedList<String>();

    public Integer getSkipBtnShown() {
        return skipBtnShown;
    }
    public void setSkipBtnShown(Integer skipBtnShown) {
        this.skipBtnShown = skipBtnShown;
    }
    public Integer getSkipBtnCount() {
        return skipBtnCount;
    }
    public void setSkipBtnCount(Integer skipBtnCount) {
        this.skipBtnCount = skipBtnCount;
    }
    public Integer getDuration() {
        return duration;
    }
    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    public List<String> getCPVPointUrls() {
        return cpvPointUrls;
    }
    public void setCPVPointUrls(List<String> cpvPointUrls) {
        this.cpvPointUrls = cpvPointUrls;
    }
    public List<String> getStartPointUrls() {
        return startPointUrls;
    }
    public void setStartPointUrls(List<String> startPointUrls) {
        this.startPointUrls = startPointUrls;
    }
    public List<String> getFirstPointUrls() {
        return firstPointUrls;
    }
    public void setFirstPointUrls(List<String> firstPointUrls) {
        this.firstPointUrls = firstPointUrls;
    }
    public List<String> getMidPointUrls() {
        return midPointUrls;
    }
    public void setMidPointUrls(List<String> midPointUrls) {
        this.midPointUrls = midPointUrls;
    }
    public List<String> getThirdPointUrls() {
        return thirdPointUrls;
    }
    public void setThirdPointUrls(List<String> thirdPointUrls) {
        this.thirdPointUrls = thirdPointUrls;
    }
    public List<String> getEndPointUrls() {
        return endPointUrls;
    }
    public void setEndPointUrls(List<String> endPointUrls) {
        this.endPointUrls = endPointUrls;
    }
    public List<String> getSkipPointUrls() {
        return skipPointUrls;
    }
    public void setSkipPointUrls(List<String> skipPointUrls) {
        this.skipPointUrls = skipPointUrls;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Collects the text of every URI stored under key, creative entries first and then wrapper
     * entries. Either map may be null or lack the key. Example: creative {start:[u1]} and wrapper
     * {start:[u2,u3]} give [u1,u2,u3]. When neither map has the key the result is an empty list,
     * never null.
     */
    private List<String> getTrackingUrl(Map<String, List<URI>> creativeTrackingEvts,
            Map<String, List<URI>> wrapperTrackingEvts,
            String key) {
        // A new list on each call, so the event fields never share a list with each other or with
        // the maps.
        List<String> url = new LinkedList<String>();
        if (creativeTrackingEvts != null && creativeTrackingEvts.containsKey(key)) {
            List<URI> evtUrls = creativeTrackingEvts.get(key);
            for (URI uri : evtUrls) {
                url.add(uri.toString());
            }
        }
        if (wrapperTrackingEvts != null && wrapperTrackingEvts.containsKey(key)) {
            List<URI> evtUrls = wrapperTrackingEvts.get(key);
            for (URI uri : evtUrls) {
                url.add(uri.toString());
            }
            return url;
        }
        return url;
    }

    /**
     * Fills this instance from vastAd and returns it for chaining. The ad is expected to hold a
     * Linear creative with at least one media file of an allowed type.
     */
    public VideoAdFormat convert(VastAd vastAd, VastPlayerPolicyVideo policyVideo) {
        // The base conversion runs first, so the assignments below take precedence for any field
        // it also sets.
        super.convert(Vast2StaticVariables.VAST_AD_POLICY, vastAd);

        // Find Linear creative
        VastLinearCreative videoCreative = null;
        // The loop has no break, so when several Linear creatives exist the last one is kept.
        for (VastCreative creative : vastAd.getCreatives()) {
            if (creative.getType() == Vast2CreativeType.Linear) {
                videoCreative = (VastLinearCreative) creative;
            }
        }

        if (videoCreative == null) {
            try {
                throw new ParseException("Couldn't find any creative.", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Find media
        boolean isFound = false;
        VastLinearMediaFile videoMedia = null;
        // File order decides, not filter order. Example: with files of types A then B and both
        // types allowed, the A file is picked. isFound carries the inner break out to the outer
        // loop.
        for (VastLinearMediaFile mediaFile : videoCreative.getMediaFiles()) {
            for (String filters : Vast2StaticVariables.ALLOWED_VIDEO_MEDIA_TYPES) {
                // Exact, case-sensitive string match; a null media type never matches.
                if (filters.equals(mediaFile.getType())) {
                    videoMedia = mediaFile;
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                break;
            }
        }

        if (videoMedia == null) {
            try {
                throw new ParseException("Couldn't find any allowed video files.", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Set resourceUrl
        this.resourceUrl = videoMedia.getUri().toString();

        // Set duration
        this.duration = videoCreative.getDuration();

        // Set click link and call
        this.clickLink = videoCreative.getVideoClickThrough().toString();
        // The call number is stored as text. Unlike clickLink, this class's setPlayDataParamUrl
        // leaves clickCall unchanged.
        this.clickCall = videoCreative.getVideoClickCallNumber().toString();

        // Click tracking event
        if (videoCreative.getVideoClickTrackings().size() > 0) {
            // Entries without a URI are skipped. The rest are added to the inherited clickUrls
            // after anything already there.
            for (VastTrackingURI url : videoCreative.getVideoClickTrackings()) {
                if (url.getUri() != null) {
                    this.clickUrls.add(url.getUri().toString());
                }
            }
        }

        // Tracking events
        Map<String, List<URI>> wrapperTrackingEvts = vastAd.getTrackingEvents();
        // Wrapper-level events come from the ad and creative-level events from the chosen
        // creative; both feed each list below.
        Map<String, List<URI>> creativeTrackingEvts = videoCreative.getTrackingEvents();

        // Keys must match the stored event names exactly; a key with no match yields an empty
        // list.
        this.cpvPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "cpv");
        this.startPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "start");
        this.firstPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "firstQuartile");
        this.midPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "midpoint");
        this.thirdPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "thirdQuartile");
        this.endPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "complete");
        this.skipPointUrls = this.getTrackingUrl(creativeTrackingEvts, wrapperTrackingEvts, "skip");

        return this;
    }

    /**
     * True only after setSkipBtnShown has stored a value, since convert leaves skipBtnShown
     * untouched.
     */
    public boolean isAvailableAd() {
        if (this.skipBtnShown != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends the play-data query string to the click link and to every URL list, using the same
     * ?/& rule as above; clickCall is not touched. Each call appends again, so run it once, after
     * convert.
     */
    @Override
    public void setPlayDataParamUrl(BasePlayDataFormat basePlayDataFormat) {
        // Play data of any other type leaves dataParam empty, and a bare separator is still
        // appended to the click link.
        String dataParam = "";
        if (basePlayDataFormat instanceof ChannelPlayDataFormat) {
            dataParam = ((ChannelPlayDataFormat) basePlayDataFormat).getPlayDataUrlParams();
        } else if (basePlayDataFormat instanceof HotClipPlayDataFormat) {
            dataParam = ((HotClipPlayDataFormat) basePlayDataFormat).getPlayDataUrlParams();
        }

        if (!TextUtils.isEmpty(this.clickLink)) {
            if (this.clickLink.contains("?")) {
                this.clickLink += "&" + dataParam;
            } else {
                this.clickLink += "?" + dataParam;
            }
        }

        if (this.impressionUrls != null) {
            this.allUrlAddParmas(this.impressionUrls, dataParam);
        }

        if (this.clickUrls != null) {
            this.allUrlAddParmas(this.clickUrls, dataParam);
        }

        // The setters can install null lists, so each list is checked before it is passed to
        // allUrlAddParmas.
        if (this.cpvPointUrls != null) {
            this.allUrlAddParmas(this.cpvPointUrls, dataParam);
        }

        if (this.startPointUrls != null) {
            this.allUrlAddParmas(this.startPointUrls, dataParam);
        }

        if (this.firstPointUrls != null) {
            this.allUrlAddParmas(this.firstPointUrls, dataParam);
        }

        if (this.midPointUrls != null) {
            this.allUrlAddParmas(this.midPointUrls, dataParam);
        }

        if (this.thirdPointUrls != null) {
            this.allUrlAddParmas(this.thirdPointUrls, dataParam);
        }

        if (this.endPointUrls != null) {
            this.allUrlAddParmas(this.endPointUrls, dataParam);
        }

        if (this.skipPointUrls != null) {
            this.allUrlAddParmas(this.skipPointUrls, dataParam);
        }
    }

    public static void main(String[] args)
    throws FileNotFoundException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, ParseException {
    }
}
