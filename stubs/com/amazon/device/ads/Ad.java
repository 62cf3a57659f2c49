// Stand-in for Amazon Mobile Ads' Ad: an ad that reports events.
package com.amazon.device.ads;

public interface Ad {
}
