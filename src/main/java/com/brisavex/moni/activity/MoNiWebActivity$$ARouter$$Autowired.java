package com.brisavex.moni.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/***
template of Autowired.
Do not edit!!!
 */
public class MoNiWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoNiWebActivity substitute = (MoNiWebActivity)target;
    substitute.webtype = substitute.getIntent().getStringExtra("webtype");
  }
}
