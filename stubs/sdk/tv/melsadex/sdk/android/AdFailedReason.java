// Stand-in for the Melsadex in-read ad SDK, which no registry here serves.
package tv.melsadex.sdk.android;

public enum AdFailedReason {
    NO_FILL
}
