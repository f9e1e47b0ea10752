// Stand-in for the ad SDK (com.google.ads): ad services are not rebuilt here.
package com.google.ads;

public interface Ad {
}
