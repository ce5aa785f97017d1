// Stand-in for the OneSignal type that the first commit names com.onesignal.e3.f.a: a cached
// outcome, as listed by com.onesignal.f3.j.a. That file only passes lists of it, so it has no
// members.
package com.onesignal.e3.f;

public class a {
}
