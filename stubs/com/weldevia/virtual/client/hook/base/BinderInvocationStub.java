// Stand-in for the app-virtualisation engine, not a rebuild: the type of a registered system-service
// hook. The stand-in hooks no service, so it has no members.
package com.weldevia.virtual.client.hook.base;

public class BinderInvocationStub {
}
