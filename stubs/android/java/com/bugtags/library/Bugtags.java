// Stand-in for the Bugtags bug-report SDK, which no registry serves; reports nothing remote.
package com.bugtags.library;

/** There is no report UI here, so the invocation event (how it would be opened) changes nothing. */
public final class Bugtags {

    private Bugtags() {
    }

    public static void setInvocationEvent(int invocationEvent) {
    }
}
