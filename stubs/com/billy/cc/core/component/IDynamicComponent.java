// Stand-in for the CC library: a component registered and unregistered at run time.
package com.billy.cc.core.component;

public interface IDynamicComponent extends IComponent {
}
