package org.gardavan.sengee.dto;

import org.gardavan.sengee.domain.VersionType;

/**
 * Stand-in for the platform's graph version.
 */
public class DtoProcessGraphMemento {
    protected VersionType versionType;

    public DtoProcessGraphMemento(VersionType versionType) {
        this.versionType = versionType;
    }

    public VersionType getVersionType() {
        return versionType;
    }
}
