package com.raltelio;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The host (Robolectric) for this app, found through META-INF/services: the Apache HTTP client comes from the app's
 * own library (httpclient 4.5), not from the older copies inside android-all, whose SSLSocketFactory can't open the
 * app's HTTPS calls (it is not a SchemeSocketFactory).
 */
public class HostConfigurer extends AndroidConfigurer {

	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
