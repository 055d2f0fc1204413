/*
 * Implements ARouter's ISyringe to copy the int pageType and type arguments into
 * MoneyInfoFragmentNew; the arguments must be set before inject runs.
 */
package com.brisavex.common.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MoneyInfoFragmentNew$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoneyInfoFragmentNew substitute = (MoneyInfoFragmentNew)target;
    // A missing pageType key gives 0 from getInt, which replaces the field's -1 default.
    substitute.pageType = substitute.getArguments().getInt("pageType");
    substitute.type = substitute.getArguments().getInt("type");
  }
}
