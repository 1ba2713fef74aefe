/*
 * Immutable, serializable pair of a bank's name and an int icon value, both fixed in the
 * constructor and only read afterwards.
 */
package com.rentavan.meishikuaidian.model;

import java.io.Serializable;

/**
 * @FileName Bank.java
 * @Description 开户银行：名称和图标
 */
public class Bank implements Serializable {

    /**
     * A fixed serial version keeps already serialized instances readable while the field layout
     * stays the same.
     */
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int icon;

    public Bank(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
