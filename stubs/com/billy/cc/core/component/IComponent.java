// Stand-in for the CC component-call library (not served by any registry): the members this
// program calls, working in-process.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /**
     * @return true when the result is sent later with CC.sendCCResult, false when already sent
     */
    boolean onCall(CC cc);
}
