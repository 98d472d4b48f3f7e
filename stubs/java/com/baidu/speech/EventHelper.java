// Stand-in for the Baidu speech SDK's com.baidu.speech.EventHelper (vendor SDK, not served): sends
// an event with JSON parameters to a channel.
package com.baidu.speech;

import org.json.JSONObject;

class EventHelper {

    static void send(EventChannel channel, String name, JSONObject params, byte[] data, int offset, int length) {
        channel.sendEvent(name, params == null ? null : params.toString(), data, offset, length);
    }
}
