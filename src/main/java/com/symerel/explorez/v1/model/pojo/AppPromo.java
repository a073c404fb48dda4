/*
 * Immutable value holder for an app listing: name, description, package id, icon and rating, each
 * set once by the constructor and read as a public field.
 */
package com.symerel.explorez.v1.model.pojo;

public final class AppPromo {

    public final String name;
    public final String description;
    public final String packageId;
    public final String icon;
    public final double rating;

    public AppPromo(String name, String description, String packageId, String icon, double rating) {
        this.name = name;
        this.description = description;
        this.packageId = packageId;
        this.icon = icon;
        this.rating = rating;
    }

}
