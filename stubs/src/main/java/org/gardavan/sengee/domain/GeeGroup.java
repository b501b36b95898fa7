/*
 * JPA entity on table GEE_GROUP; JPA creates instances through the no-argument constructor.
 */
package org.gardavan.sengee.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stand-in for the platform's resource group.
 */
@Entity
@Table(name = "GEE_GROUP")
public class GeeGroup implements Serializable {
    @Id
    @Column(name = "RES_ID", length = 24)
    protected String id;
    @Column(name = "RES_TYPE", length = 64)
    protected String resourceType;
    @Column(name = "RES_SPACE", length = 128)
    protected String resourceSpace;

    public GeeGroup() {
    }

    public GeeGroup(String id, String resourceType, String resourceSpace) {
        this.id = id;
        this.resourceType = resourceType;
        this.resourceSpace = resourceSpace;
    }

    public String getId() {
        return id;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceSpace() {
        return resourceSpace;
    }
}
