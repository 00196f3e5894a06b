package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads AdRequest, which no registry here serves: an empty request.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            // This stub's builder takes no options, unlike the library's builder.
            return new AdRequest();
        }
    }
}
