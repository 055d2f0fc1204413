/*
 * Implements ARouter's ISyringe to copy the int type argument into MoneyInfoFragment.type; the
 * arguments must be set before inject runs.
 */
package com.brisavex.common.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MoneyInfoFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoneyInfoFragment substitute = (MoneyInfoFragment)target;
    // Bundle.getInt returns 0 when the key is absent.
    substitute.type = substitute.getArguments().getInt("type");
  }
}
