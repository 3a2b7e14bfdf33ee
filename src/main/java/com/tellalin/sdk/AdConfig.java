/*
 * A value for one ad request that compares by screen name and rewarded flag. Two configs built
 * separately with the same values are equal and hash alike, so a config can be matched against
 * another one. clone makes a field-by-field copy.
 */
package com.tellalin.sdk;

/**
 * What the app asks an ad for: the screen it is shown on, and whether it rewards the user.
 */
public class AdConfig implements Cloneable {

    public String screenName;

    public boolean isRewarded;

    @Override
    public AdConfig clone() {
        try {
            return (AdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdConfig)) {
            return false;
        }
        AdConfig config = (AdConfig) other;
        return isRewarded == config.isRewarded
                && (screenName == null ? config.screenName == null : screenName.equals(config.screenName));
    }

    @Override
    public int hashCode() {
        // Example: a null screen name with isRewarded true hashes to 31 * 0 + 1 = 1.
        return 31 * (screenName == null ? 0 : screenName.hashCode()) + (isRewarded ? 1 : 0);
    }
}
