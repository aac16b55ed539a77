// Stand-in for AppsFlyer's Segment integration (com.appsflyer:segment-android-integration): not
// served by the registry. Like the real one, Segment creates it when its project settings name
// "AppsFlyer"; it starts the AppsFlyer SDK with the dev key from those settings and passes the
// user id and tracked events on to it.
package com.segment.analytics.android.integrations.appsflyer;

import android.content.Context;
import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.TrackPayload;

public class AppsflyerIntegration extends Integration<AppsFlyerLib> {
    private static final String KEY = "AppsFlyer";

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            Context context = analytics.getApplication();
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            // No conversion listener is passed, so no attribution data comes back; the real
            // integration registers one.
            appsFlyer.init(settings.getString("appsFlyerDevKey"), null, context);
            return new AppsflyerIntegration(context, appsFlyer);
        }

        @Override
        public String key() { return KEY; }
    };

    private final Context context;
    private final AppsFlyerLib appsFlyer;

    AppsflyerIntegration(Context context, AppsFlyerLib appsFlyer) {
        this.context = context;
        this.appsFlyer = appsFlyer;
    }

    @Override
    public AppsFlyerLib getUnderlyingInstance() { return appsFlyer; }

    @Override
    public void identify(IdentifyPayload identify) {
        super.identify(identify);
        appsFlyer.setCustomerUserId(identify.userId());
    }

    @Override
    public void track(TrackPayload track) {
        super.track(track);
        appsFlyer.logEvent(context, track.event(), track.properties());
    }
}
