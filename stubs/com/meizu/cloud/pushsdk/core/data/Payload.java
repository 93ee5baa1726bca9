// Stand-in for the push SDK's Payload (the SDK is served by no registry): one event that an
// Emitter processes. The app's code only passes it along, so it has no members.
package com.meizu.cloud.pushsdk.core.data;

public class Payload {
}
