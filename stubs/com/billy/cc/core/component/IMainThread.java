// Stand-in for the CC library: a component that asks for its actions to run on the main thread.
package com.billy.cc.core.component;

public interface IMainThread {
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
