// Stand-in for com.facebook.ads.Ad (Audience Network SDK): the type every ad listener callback names.
package com.facebook.ads;

public interface Ad {
}
