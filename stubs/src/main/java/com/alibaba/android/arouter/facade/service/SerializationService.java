// Stand-in for ARouter's SerializationService (ARouter is replaced by a small router in stubs/, see README).
package com.alibaba.android.arouter.facade.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/** Provider type the Autowired classes look up; none is registered here, so the lookup gives null. */
public interface SerializationService extends IProvider {
}
