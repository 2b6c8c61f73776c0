/*
 * Finds UPnP media renderers on the network and sends AVTransport commands to them. The
 * constructor binds the Android UPnP service; once it connects, a registry listener is attached
 * and a search starts. Device add and remove events are posted to the main looper, filtered by
 * device type and manufacturer, and kept in one list that is passed to the OnFindRendererListener.
 * stop, setAVTransportURI, play, seek and pause each wrap a Cling action callback that posts the
 * caller's runnables to the main looper. Every command needs the service to be connected first,
 * because each one dereferences upnpService.
 */
package kr.co.branetor.kplayer.upnp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;

public class KUpnpRendererFinder {
    /**
     * A renderer passes checkManufacturer when its manufacturer string contains any entry here as
     * a substring.
     */
    static final String[] SUPPORTED_MANUFACTURERS = new String[]{
            "LG"
    };

    ControlPoint mControlPoint;
    AndroidUpnpService upnpService;
    RegistryListener registryListener = new BrowseRegistryListener();
    OnFindRendererListener mListener;
    Context mContext;
    String metaData = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item id=\"d3622379a41fe6a2f2d0aacc5a97ee62\" parentID=\"36\" restricted=\"1\"><upnp:storageMedium>UNKNOWN</upnp:storageMedium><upnp:writeStatus>UNKNOWN</upnp:writeStatus><dc:title>K Player</dc:title><upnp:class>object.item.videoItem</upnp:class><dc:date>2013-03-11T19:30:00</dc:date><res protocolInfo=\"http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS_SD_EU_ISO;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=8d700000000000000000000000000000\">%s</res></item></DIDL-Lite>";


    static {
        // XMLReaderFactory reads org.xml.sax.driver to choose a SAX parser, so this points it at
        // the XmlPull SAX2 driver. It runs in a static block, so the property is set before any
        // instance exists.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    ArrayList<RemoteDevice> devices = new ArrayList<RemoteDevice>();
    /**
     * Binding is asynchronous, so discovery only begins when this callback runs. The listener is
     * added before search() so that devices answering the search are reported.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            upnpService.getRegistry().addListener(registryListener);
            mControlPoint = upnpService.getControlPoint();
            mControlPoint.search();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After this, the command methods throw on upnpService until the service reconnects.
            upnpService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE starts the UPnP service if it is not already running. The call returns at
     * once, and discovery waits for onServiceConnected.
     */
    public KUpnpRendererFinder(Activity context, OnFindRendererListener listener) {
        mContext = context;
        mListener = listener;
        context.bindService(
                new Intent(context, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE
        );
    }

    /**
     * Releases the binding made in the constructor, so call it once per instance.
     */
    public void close() {
        mContext.unbindService(serviceConnection);
    }

    /**
     * Called on the main looper thread, where registry events are posted. mListener is called
     * directly on that thread.
     */
    private void deviceAdded(RemoteDevice device) {
        try {
            // getType() is the bare type name, e.g. "MediaRenderer" from
            // urn:schemas-upnp-org:device:MediaRenderer:1. The contains check stops a device from
            // being announced twice when it re-advertises.
            if (device.getType().getType().equals("MediaRenderer") && !devices.contains(device) && checkManufacturer(device)) {
                // If the details or the manufacturer details are null, this throws, and the catch
                // below logs it without adding the device.
                BaseLog.e(device.getDetails().getManufacturerDetails().getManufacturer());

                devices.add(device);
                // The listener gets the same list object that getFoundRenderer returns, and it
                // already includes the new device.
                mListener.onAddRenderer(devices, device);
            }
        } catch (Exception ex) {
            Log.e("log", ex.getMessage(), ex);
        }
    }

    private void deviceRemoved(RemoteDevice device) {
        // Uses the same three checks as deviceAdded, so only devices that were added before are
        // removed and reported.
        if (device.getType().getType().equals("MediaRenderer") && devices.contains(device) && checkManufacturer(device)) {
            devices.remove(device);
            mListener.onRemoveRenderer(devices, device);
        }
    }

    /**
     * Returns false when the manufacturer is null. Matching is case-sensitive substring: an entry
     * "AB" matches "AB Electronics Inc." but not "ab corp".
     */
    private boolean checkManufacturer(RemoteDevice device) {
        boolean result = false;
        String manufacturerName = device.getDetails().getManufacturerDetails().getManufacturer();

        for (String manufacturer : SUPPORTED_MANUFACTURERS) {
            if (manufacturerName != null && manufacturerName.contains(manufacturer)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Sends AVTransport Stop to the given service, which should come from a device in the found
     * list. The runnables are optional, and null ones are skipped.
     */
    public void stop(Service avTransService, final Runnable afterSuccess, final Runnable afterFailure) {
        ActionCallback stopDLNA = new Stop(avTransService) {
            @Override
            public void success(ActionInvocation invocation) {
                Log.e("Stop", "stop Success");
                if (afterSuccess != null) {
                    // Cling invokes success and failure on its own worker thread, so the runnable
                    // is posted to the main looper where it can touch UI.
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterSuccess);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                System.err.println(defaultMsg);
                Log.e("Stop", "stop failure");
                if (afterFailure != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterFailure);
                }
            }
        };
        // execute runs the action asynchronously, and the outcome arrives only through the
        // callbacks above.
        upnpService.getControlPoint().execute(stopDLNA);
    }

    /**
     * Tells the renderer which media to load. It is usually followed by play once afterSuccess
     * runs.
     */
    public void setAVTransportURI(Service avTransService, final String url, final DIDLContent contents, final Runnable afterSuccess, final Runnable afterFailure) {

        // A malformed url throws IllegalArgumentException here, before any request is sent.
        URI uri = URI.create(url);

        // This local, not the field of the same name, is what the request carries. If DIDL
        // generation throws, it stays null and the request is still sent.
        String metaData = null;
        try {
            metaData = new DIDLParser().generate(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(metaData);


        // uri.toString() sends the parsed form of url.
        ActionCallback setAVTransportURI = new SetAVTransportURI(avTransService, uri.toString(), metaData) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                System.err.println(defaultMsg);
                Log.e("SetAVTransportURI", "setAVTransportURI failure");
                if (afterFailure != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterFailure);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                Log.e("Play", "play Success");
                if (afterSuccess != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterSuccess);
                }
            }
        };
        upnpService.getControlPoint().execute(setAVTransportURI);
    }

    /**
     * Sends Play for the URI that setAVTransportURI has already set on that transport.
     */
    public void play(Service avTransService, final Runnable afterSuccess, final Runnable afterFailure) {
        ActionCallback playDLNA = new Play(avTransService) {
            @Override
            public void success(ActionInvocation invocation) {
                Log.e("Play", "play Success");
                if (afterSuccess != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterSuccess);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                System.err.println(defaultMsg);
                Log.e("Play", "play failure");
                Log.e("SetAVTransportURI", "setAVTransportURI failure");
                if (afterFailure != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterFailure);
                }
            }
        };
        upnpService.getControlPoint().execute(playDLNA);
    }

    /**
     * The two-argument Cling Seek uses REL_TIME mode, so timeTarget is an H:MM:SS position; for
     * example "0:01:30" seeks to ninety seconds in.
     */
    public void seek(Service avTransService, String timeTarget, final Runnable afterSuccess, final Runnable afterFailure) {
        ActionCallback seekDLNA = new Seek(avTransService, timeTarget) {

            @Override
            public void success(ActionInvocation invocation) {
                // The log line includes whatever output arguments the renderer returned.
                Log.e("Seek", "Seek Success :: " + invocation.getOutput());
                if (afterSuccess != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterSuccess);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                System.err.println(defaultMsg);
                Log.e("Seek", "Seek failure");
                if (afterFailure != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterFailure);
                }
            }
        };
        upnpService.getControlPoint().execute(seekDLNA);
    }

    /**
     * Pause follows the same callback pattern; a later play resumes playback.
     */
    public void pause(Service avTransService, final Runnable afterSuccess, final Runnable afterFailure) {
        ActionCallback pauseDLNA = new Pause(avTransService) {

            @Override
            public void success(ActionInvocation invocation) {
                Log.e("Seek", "Seek Success :: " + invocation.getOutput());
                if (afterSuccess != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterSuccess);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                System.err.println(defaultMsg);
                Log.e("Seek", "Seek failure");
                if (afterFailure != null) {
                    Handler mHandler = new Handler(mContext.getMainLooper());
                    mHandler.post(afterFailure);
                }
            }
        };
        upnpService.getControlPoint().execute(pauseDLNA);
    }

    /**
     * Returns the live list, not a copy. It changes only on the main thread, so read it there.
     */
    public List<RemoteDevice> getFoundRenderer() {
        return devices;
    }

    /**
     * Ignores discovery start and failure, and local devices. Remote add and remove hop to the
     * main looper, so the devices list is only touched on that one thread.
     */
    class BrowseRegistryListener extends DefaultRegistryListener {

        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        }

        public void localDeviceAdded(Registry registry, LocalDevice device) {
        }

        public void localDeviceRemoved(Registry registry, LocalDevice device) {
        }

        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                public void run() {
                    deviceAdded(device);
                }
            });
        }

        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                public void run() {
                    deviceRemoved(device);
                }
            });
        }
    }


    /**
     * Both callbacks run on the main thread, and they receive the list after the change together
     * with the device involved.
     */
    public interface OnFindRendererListener {
        public void onAddRenderer(List<RemoteDevice> foundDevices, RemoteDevice adddedDevice);

        public void onRemoveRenderer(List<RemoteDevice> foundDevices, RemoteDevice removeddDevice);
    }
}
