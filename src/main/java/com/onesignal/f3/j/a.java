/*
 * Declares eight methods over com.onesignal.f3.k.b values, name strings and notification id sets;
 * h also takes an int and a u1 value.
 */
package com.onesignal.f3.j;

import com.onesignal.u1;

import java.util.List;
import java.util.Set;

public interface a {

    void h(String name, int appId, com.onesignal.f3.k.b outcome, u1 responseHandler);

    List<com.onesignal.e3.f.a> b(String name, List<com.onesignal.e3.f.a> cachedOutcomes);

    List<com.onesignal.f3.k.b> c();

    Set<String> f();

    void d(Set<String> notificationIds);

    void a(com.onesignal.f3.k.b outcome);

    void e(com.onesignal.f3.k.b outcome);

    void g(com.onesignal.f3.k.b outcome);
}
