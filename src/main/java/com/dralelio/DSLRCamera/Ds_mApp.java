package com.dralelio.DSLRCamera;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import unnamed.pe;
import unnamed.qe;

/**
 * pe.l(this) runs twice, once here after the base context is attached and again in onCreate.
 */
public class Ds_mApp extends qe {
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		pe.l(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pe.l(this);
		AudienceNetworkAds.initialize(this);
	}
}
