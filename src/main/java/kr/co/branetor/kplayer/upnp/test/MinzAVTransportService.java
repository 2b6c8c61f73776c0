/*
 * Declares an empty class with no fields or methods.
 */
package kr.co.branetor.kplayer.upnp.test;

public class MinzAVTransportService {
}
