// Stand-in for Facebook Audience Network's Ad: an ad that reports events.
package com.facebook.ads;

public interface Ad {
}
