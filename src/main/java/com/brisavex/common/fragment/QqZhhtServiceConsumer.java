/*
 * Forwards each QqZhhtService it receives to the TradeOptionsFragment.MyOnClickListener given at
 * construction by calling its openWebUrl method; the listener never changes afterwards.
 */
package com.brisavex.common.fragment;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class QqZhhtServiceConsumer implements MyConsumer {

  public QqZhhtServiceConsumer(TradeOptionsFragment.MyOnClickListener listener) {
    this.listener = listener;
  }

  /**
   * Hands the service to the listener.
   *
   * @param value the service
   */
  @Override
  public final void accept(final Object value) {
    listener.openWebUrl(((QqZhhtService) (value)));
  }

  private final TradeOptionsFragment.MyOnClickListener listener;
}
