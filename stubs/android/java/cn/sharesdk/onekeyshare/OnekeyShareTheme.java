// Stand-in for Mob ShareSDK's OnekeyShare, which no registry serves: look of the share screen.
package cn.sharesdk.onekeyshare;

/** The Android chooser has a single look. */
public enum OnekeyShareTheme { CLASSIC }
