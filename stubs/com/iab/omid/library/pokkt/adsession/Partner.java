// A small working replacement for the Open Measurement SDK, which the app brings: the integration
// partner that measures, by name and version.
package com.iab.omid.library.pokkt.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        Checks.notBlank(name, "Name");
        Checks.notBlank(version, "Version");
        return new Partner(name, version);
    }

    @Override
    public String toString() {
        return name + " " + version;
    }
}
