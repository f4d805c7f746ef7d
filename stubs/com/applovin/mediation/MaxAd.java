// Stand-in for the AppLovin MAX ad SDK (its ad servers can't be reached here): an ad that was served.
package com.applovin.mediation;

public interface MaxAd {
}
