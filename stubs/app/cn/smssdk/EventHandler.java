/*
 * Stand-in for cn.smssdk.EventHandler of MobTech's SMSSDK, which no registry here serves: what a
 * registered handler of the plain SMS code stand-in (SMSSDK) is told.
 */
package cn.smssdk;

public class EventHandler {

    /**
     * event 2 = code sent, 3 = code checked; result -1 = done, then data is a HashMap with
     * "country" and "phone"; any other result means failed, then data is a Throwable.
     * Called on the main thread, after the call that asked for it has returned.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
