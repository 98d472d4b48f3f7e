// Stand-in for the Baidu speech SDK's com.baidu.speech.ResultTypes (vendor SDK, not served): the
// kinds of result ResultParser reads from a recognition server reply.
package com.baidu.speech;

import java.util.ArrayList;

class ResultTypes {

    static class ParseResult {
        final ArrayList<String> words = new ArrayList<String>();
    }

    /** The reply to the last audio packet. */
    static class FinalResult extends ParseResult {
    }

    /** A reply with text before the last packet. */
    static class PartialResult extends ParseResult {
    }
}
