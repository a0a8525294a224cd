package com.dralelio.DSLRCamera;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

/**
 * MultiDex.install(this) runs twice, once here after the base context is attached and again in onCreate.
 */
public class Ds_mApp extends MultiDexApplication {
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		AudienceNetworkAds.initialize(this);
	}
}
