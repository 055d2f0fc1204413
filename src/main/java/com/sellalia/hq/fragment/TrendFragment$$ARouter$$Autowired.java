/*
 * Copies the "field" string from a TrendFragment's arguments Bundle into its public field when
 * ARouter's inject is called with that fragment, after first looking up the SerializationService;
 * the fragment's arguments must already be set.
 */
package com.sellalia.hq.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TrendFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TrendFragment substitute = (TrendFragment) target;
    substitute.field = substitute.getArguments().getString("field");
  }
}
