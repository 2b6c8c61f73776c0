/*
 * Stand-in for Google Cloud Messaging (push registration), which no registry serves. It is a plain
 * stand-in written for this project: register hands back a registration id made from the app's
 * package and the sender id, so the same app and sender always get the same id; no message is ever
 * delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
			throw new IOException("INVALID_SENDER");
		}
		String seed = context.getPackageName() + ":" + String.join(",", senderIds);
		return "local-" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"));
	}
}
