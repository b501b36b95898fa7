/*
 * As a JPA mapped superclass, its columns land in the table of each entity that extends it, with
 * RES_ID a String id of at most 24 characters; the creator and update fields have setters only.
 */
package org.gardavan.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the platform's stored resource: id, names, ordinal, scope and life times.
 */
@MappedSuperclass
public class Resource implements Serializable {
    @Id
    @Column(name = "RES_ID", length = 24)
    protected String id;
    @Column(name = "RES_NAME", length = 128)
    protected String name;
    @Column(name = "RES_ALIAS", length = 128)
    protected String alias;
    @Column(name = "ORDINAL")
    protected int ordinal;
    @Column(name = "APP_SCOPE", length = 128)
    protected String applicationScope;
    @Column(name = "CREATOR", length = 128)
    protected String creator;
    @Column(name = "CREATE_TIME")
    protected Date createTime;
    @Column(name = "UPDATER", length = 128)
    protected String updater;
    @Column(name = "UPDATE_TIME")
    protected Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getApplicationScope() {
        return applicationScope;
    }

    public void setApplicationScope(String applicationScope) {
        this.applicationScope = applicationScope;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
