/*
 * Builds a connection manager that advertises audio sink protocols. For each listed extension, the
 * constructor looks up the MIME type through Android's MimeTypeMap and adds a ProtocolInfo to the
 * inherited sink list.
 */
package kr.co.branetor.kplayer.upnp.test;

import android.util.Log;
import android.webkit.MimeTypeMap;

import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.common.util.MimeType;

public class MinzConnectionManagerService extends ConnectionManagerService {
    /**
     * File extensions whose MIME types are offered as sink protocols.
     */
    String[] sa = {"mp3", "wav"};

    public MinzConnectionManagerService() {
        Log.i("MinzConnectionManagerService", "getDeviceCapabilities");

        // register a sink protocol for each supported file extension
        for (String extension : sa) {
            try {
                // If MimeType.valueOf rejects the looked-up type with IllegalArgumentException,
                // that extension is skipped silently.
                MimeType mimeType = MimeType.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                sinkProtocolInfo.add(new ProtocolInfo(mimeType));
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
