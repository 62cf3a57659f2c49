// Stand-in for Amazon Mobile Ads' AdProperties: the properties of a loaded ad (none are read).
package com.amazon.device.ads;

public class AdProperties {
}
