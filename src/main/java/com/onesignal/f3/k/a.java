/*
 * Immutable pair of a name and an e3.f.b value; a() returns the value and b() the name.
 */
package com.onesignal.f3.k;

public class a {
    private String a;
    private com.onesignal.e3.f.b b;

    public a(String name, com.onesignal.e3.f.b influence) {
        this.a = name;
        this.b = influence;
    }

    public com.onesignal.e3.f.b a() {
        return b;
    }

    public String b() {
        return a;
    }
}
