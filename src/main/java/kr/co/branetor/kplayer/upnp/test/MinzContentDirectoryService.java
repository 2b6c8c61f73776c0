/*
 * Answers ContentDirectory Browse requests with one fixed video item, whatever object ID, filter,
 * paging or sort is requested. The method builds a VideoItem with a single resource, serializes it
 * to DIDL-Lite and wraps it with the service's current system update ID. If any step throws, it
 * logs the error and returns null.
 */
package kr.co.branetor.kplayer.upnp.test;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class MinzContentDirectoryService extends AbstractContentDirectoryService {

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] sortCriteria) throws ContentDirectoryException {

        // Both handled flags give 1, and the count falls back to 1 for any other flag, so the
        // reported total is always 1.
        long nrOfStrings = 1;
        switch (browseFlag) {
            case METADATA:
                nrOfStrings = 1;
                break;
            case DIRECT_CHILDREN:
                nrOfStrings = 1;
        }


        // Echoes the service's system update ID as the container update ID, so clients see it
        // change only when that ID changes.
        long containerUpdateID = getSystemUpdateID().getValue();

        BrowseResult result = null;
        try {
            VideoItem vi = new VideoItem();

            // Parent "0" is the conventional root container, so the item appears as a child of the
            // root.
            vi.setParentID("0");
            vi.setId("1");
            vi.setTitle("HI Hello");

            List<Res> res = new ArrayList<Res>();
            // An empty URI, so the resource carries no fetchable address.
            URI uri = new URI("");
            ProtocolInfo protoInfo = new ProtocolInfo(MimeType.valueOf("application/x-mpegURL"));

            // Every numeric resource attribute is 1, and protection, resolution and value are
            // empty strings.
            Long size = Long.valueOf(1);
            String strTime = "100";
            Long bitrate = Long.valueOf(1);
            Long sampleFrequency = Long.valueOf(1);
            Long bitsPerSample = Long.valueOf(1);
            Long nrAudioChannels = Long.valueOf(1);
            Long colorDepth = Long.valueOf(1);
            String protection = "";
            String sResolution = "";
            String value = "";

            Res res1 = new Res(uri, protoInfo, size, strTime, bitrate, sampleFrequency, bitsPerSample, nrAudioChannels, colorDepth, protection, sResolution, value);
            res.add(res1);
            vi.setResources(res);

            DIDLContent content = new DIDLContent();
            content.addItem(vi);

            // Serializes the item to the DIDL-Lite XML string that Browse returns.
            String didl = new DIDLParser().generate(content);

            Log.e("browse", "result = " + didl);
            // Arguments are the DIDL string, number returned (1), total matches (nrOfStrings) and
            // the update ID.
            result = new BrowseResult(didl, 1L, nrOfStrings, containerUpdateID);
        } catch (Exception e) {
            Log.e("browse", e.getMessage(), e);
        }

        // Stays null if anything above threw, for example if DIDL generation failed.
        return result;
    }
}
