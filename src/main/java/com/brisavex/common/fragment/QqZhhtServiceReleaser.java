package com.brisavex.common.fragment;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

/**
 * Stateless, so one shared INSTANCE serves every caller. Input must be a QqZhhtService.
 */
public final class QqZhhtServiceReleaser implements MyConsumer {

  private QqZhhtServiceReleaser() {}

  /**
   * Logs the given service out.
   *
   * @param value the service
   */
  @Override
  public final void accept(final Object value) {
    ((QqZhhtService) (value)).logoutZhht();
  }

  public static final QqZhhtServiceReleaser INSTANCE = new QqZhhtServiceReleaser();
}
