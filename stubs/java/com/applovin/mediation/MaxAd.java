// Stand-in for AppLovin MAX (com.applovin.mediation): not the real SDK; an ad (type only).
package com.applovin.mediation;

public interface MaxAd {
}
