// Stand-in for the Facebook Audience Network Ad: what an AdListener hears about.
package com.facebook.ads;

public interface Ad {
}
