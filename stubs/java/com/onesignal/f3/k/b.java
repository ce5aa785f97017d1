// Stand-in for the OneSignal type that the first commit names com.onesignal.f3.k.b: an outcome, as
// taken and returned by com.onesignal.f3.j.a. That file only passes it, so it has no members.
package com.onesignal.f3.k;

public class b {
}
