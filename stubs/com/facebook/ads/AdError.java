// Stand-in for com.facebook.ads.AdError (Audience Network SDK): the error type of onError.
package com.facebook.ads;

public class AdError {
}
