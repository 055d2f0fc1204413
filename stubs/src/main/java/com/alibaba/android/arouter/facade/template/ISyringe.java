// Stand-in for ARouter's ISyringe (ARouter is replaced by a small router in stubs/, see README).
package com.alibaba.android.arouter.facade.template;

/** Implemented by the Foo$$ARouter$$Autowired classes that fill a target's fields. */
public interface ISyringe {
    void inject(Object target);
}
