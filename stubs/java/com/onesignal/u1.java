// Stand-in for the OneSignal type that the first commit names com.onesignal.u1: the response
// handler that the interfaces in com.onesignal.f3.j pass along. Those files only pass it on, so it
// has no members.
package com.onesignal;

public interface u1 {
}
